/*
 * Fetches the first activity entry for a city at most once per day unless forced, prefetches its
 * image into Fresco's disk cache, and hands the bean to the caller only after the image has
 * loaded. Control runs from fetchActivity to AdInfoRequest, then onMapResultWithMeta, then
 * prefetchImage, then the image listener's success or failure. Two static flags are shared by all
 * instances: prefetching blocks overlapping fetches, and activityChecked stops unforced repeats
 * once the server has answered. The time of the last successful prefetch, saved under
 * "activity_time", drives the daily gate.
 */
package com.jallelor.bluegogo.businessservice.ad;

import android.net.Uri;
import android.util.Log;
import android.webkit.URLUtil;

import com.jallelor.bluegogo.account.request.AdInfoRequest;
import com.jallelor.bluegogo.bean.BGAdInfoBean;
import com.jallelor.bluegogo.libcommon.CommonApplication;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.utils.DayRangeUtil;
import com.jallelor.bluegogo.libcommon.utils.PrefsUtil;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.List;
import java.util.Map;

public class AdManager {
  /**
   * Set just before the API request and cleared on each terminal path: null bean, invalid URL,
   * image success or failure, API error, empty list, or caught exception.
   */
  private static boolean prefetching = false;
  /**
   * Set as soon as the server returns a list and never cleared here, so for the rest of the
   * process only forceRequest can send another request.
   */
  private static boolean activityChecked = false;
  /**
   * Read later by the image listener; because fetchActivity returns early while a fetch is
   * running, an in-flight fetch keeps the callback it started with.
   */
  private AdCallback callback;

  private void prefetchImage(final BGAdInfoBean activity, final boolean showToast) {
    if (activity == null) {
      prefetching = false;
      return;
    }

    // URLUtil.isValidUrl rejects null, empty and non-URL strings, so no image request is made and
    // the guard flag is released.
    if (!URLUtil.isValidUrl(activity.getImage())) {
      Log.w("BGADManager", "prefetchImage error!");
      prefetching = false;
      return;
    }

    Uri uri = Uri.parse(activity.getImage());
    // FULL_FETCH lets the pipeline go to the network when the image is not already cached.
    ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
        .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
        .setRequestListener(new AdImageListener() {
          @Override public void onRequestSuccess(ImageRequest request, String callerContext, boolean isSet) {
            try {
              super.onRequestSuccess(request, callerContext, isSet);
              prefetching = false;
              if (callback != null) {
                callback.onAdResult(activity);
              }
              // The timestamp is written only after the image has loaded, so a failed prefetch
              // leaves the daily gate open. Within the same process, activityChecked still blocks
              // an unforced retry.
              PrefsUtil.putLong(CommonApplication.getInstance(), "activity_time",
                  System.currentTimeMillis());
            } catch (Exception ignored) {
              prefetching = false;
            }
          }

          @Override
          public void onRequestFailure(ImageRequest request, String callerContext, Throwable throwable, boolean isSet) {
            try {
              super.onRequestFailure(request, callerContext, throwable, isSet);
              prefetching = false;
              if (callback != null) {
                callback.onAdResult(null);
              }
              // showToast carries forceRequest, so only forced refreshes show a failure toast.
              if (showToast) {
                ToastUtils.show("获取活动失败");
              }
            } catch (Exception ignored) {
              prefetching = false;
            }
          }
        }).build();

    // There is no caller context; the outcome reaches AdManager only through the listener above.
    Fresco.getImagePipeline().prefetchToDiskCache(imageRequest, null);
  }

  public void fetchActivity(final AdCallback listener, String cityCode,
      final boolean forceRequest) {
    // Returns without calling back, and the new listener is dropped.
    if (prefetching) {
      return;
    }
    callback = listener;

    long activityTime = PrefsUtil.getLong(CommonApplication.getInstance(), "activity_time",
        -1L);
    // && binds tighter than ||, so this means forceRequest || (not today && not checked). For
    // example, with no stored time the default is -1, and if activityChecked is false the request
    // is sent. When neither side holds, the callback is stored but never invoked.
    if (forceRequest || !DayRangeUtil.isWithinToday(activityTime) && !activityChecked) {
      AdInfoRequest request = new AdInfoRequest(cityCode);
      request.setCallback(new ApiCallback() {
        @Override public void onError(int code, String errorMessage) {
          prefetching = false;
        }

        @Override public void onMapResultWithMeta(Map<String, ?> modelMap, Map<String, ?> meta) {
          try {
            activityChecked = true;
            // If the key is absent, get returns null and isEmpty throws. The catch below then
            // clears prefetching without calling back.
            List<BGAdInfoBean> bgAdInfoBeans = (List<BGAdInfoBean>) modelMap.get("activityList");
            if (!bgAdInfoBeans.isEmpty()) {
              // Only the first entry is used; any others are ignored.
              BGAdInfoBean adInfoBean = bgAdInfoBeans.get(0);
              prefetchImage(adInfoBean, forceRequest);
            } else {
              prefetching = false;
              if (listener != null) {
                listener.onAdResult(null);
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
            prefetching = false;
          }
        }
      });
      prefetching = true;
      ApiRequest.request(request);
    }
  }

  /**
   * Receives the bean once its image is in the disk cache, or null for an empty list or a failed
   * image load. API errors and caught exceptions produce no call.
   */
  public interface AdCallback {
    void onAdResult(BGAdInfoBean adInfo);
  }
}
