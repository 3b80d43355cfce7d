/*
 * Runs the map home screen: a map controller shows nearby bikes around the map centre, and the
 * screen switches among layouts keyed by an integer order state (0 and 6 browsing, 1 holding a
 * BGReserveBean, 2, 3 holding a BGUseBikeBean, anything else a retry tip). setState stores the
 * bean, calls switchState for visibility and then runs per-state side effects before it records
 * currentState, so those side effects still see the previous state. Location and camera callbacks
 * from the map drive loading of nearby bikes, ads, messages and the update check, and marker taps
 * fetch an address and a route into two caches. Local broadcasts re-sync state from
 * OrderStateManager and show messages. Dialog activities report back through onActivityResult with
 * request codes that lead to the reserve, cancel, pay and end-ride calls.
 */
package com.jallelor.bluegogo.module.main.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallelor.bluegogo.ApplicationCn;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.base.BaseActivity;
import com.jallelor.bluegogo.businessservice.BGUserInfoBean;
import com.jallelor.bluegogo.businessservice.advertisement.AdvertisementManager;
import com.jallelor.bluegogo.businessservice.authenticate.AuthManager;
import com.jallelor.bluegogo.businessservice.login.ReceiverHolder;
import com.jallelor.bluegogo.businessservice.message.BGMessageBean;
import com.jallelor.bluegogo.businessservice.message.MessageManager;
import com.jallelor.bluegogo.businessservice.openurl.UrlOpener;
import com.jallelor.bluegogo.businessservice.update.UpdateChecker;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.bean.BGBillingModelBean;
import com.jallelor.bluegogo.libcommon.manager.config.ConfigManager;
import com.jallelor.bluegogo.libcommon.manager.order.OrderQueryTask;
import com.jallelor.bluegogo.libcommon.manager.order.OrderStateManager;
import com.jallelor.bluegogo.libcommon.manager.user.UserManager;
import com.jallelor.bluegogo.libcommon.net.ApiConfig;
import com.jallelor.bluegogo.libcommon.net.request.RequestManager;
import com.jallelor.bluegogo.libcommon.net.request.ResponseCallback;
import com.jallelor.bluegogo.libcommon.utils.NetworkUtils;
import com.jallelor.bluegogo.libcommon.utils.DeviceUtils;
import com.jallelor.bluegogo.libcommon.utils.PrefsUtil;
import com.jallelor.bluegogo.libcommon.utils.StringUtils;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.map.LocationManager;
import com.jallelor.bluegogo.map.LocationManager.LatLng;
import com.jallelor.bluegogo.map.LocationManager.MarkerCallback;
import com.jallelor.bluegogo.map.LocationManager.MarkerInfo;
import com.jallelor.bluegogo.map.MapViewController;
import com.jallelor.bluegogo.map.MapViewController.BikeMarker;
import com.jallelor.bluegogo.map.MapViewController.MapReadyCallback;
import com.jallelor.bluegogo.module.main.bean.BGActivityBean;
import com.jallelor.bluegogo.module.main.bean.BGAdInfoBean;
import com.jallelor.bluegogo.module.main.bean.BGBikeBean;
import com.jallelor.bluegogo.module.main.bean.BGBikeListBean;
import com.jallelor.bluegogo.module.main.bean.BGReserveBean;
import com.jallelor.bluegogo.module.main.bean.BGUseBikeBean;
import com.jallelor.bluegogo.module.main.fragment.BikeInfoFragment;
import com.jallelor.bluegogo.module.main.fragment.FindBikeFragment;
import com.jallelor.bluegogo.module.main.fragment.LeftFragment;
import com.jallelor.bluegogo.module.main.fragment.UseBikeFragment;
import com.jallelor.bluegogo.module.main.request.ActivityListRequest;
import com.jallelor.bluegogo.module.main.request.BikeListRequest;
import com.jallelor.bluegogo.module.main.request.CancelReserveRequest;
import com.jallelor.bluegogo.module.main.request.EndUseRequest;
import com.jallelor.bluegogo.module.main.request.ReserveRequest;
import com.jallelor.bluegogo.module.main.request.RingRequest;
import com.jallelor.bluegogo.module.other.activity.BGDebugConfigActivity;
import com.jallelor.bluegogo.module.other.activity.BGUserFreezeDialogActivity;
import com.jallelor.bluegogo.module.other.activity.BGWebPageActivity;
import com.jallelor.bluegogo.module.user.credit.activity.BGCreditListActivity;
import com.jallelor.bluegogo.module.user.feedback.activity.BGFeedbackActivity;
import com.jallelor.bluegogo.module.user.info.activity.BGUserInfoActivity;
import com.jallelor.bluegogo.module.user.order.activity.BGOrderDetailActivity;
import com.jallelor.bluegogo.module.user.order.activity.BGOrderListActivity;
import com.jallelor.bluegogo.module.user.order.activity.BGOrderUnpayActivity;
import com.jallelor.bluegogo.module.user.order.bean.BGOrderBean;
import com.jallelor.bluegogo.module.user.setting.activity.BGSettingActivity;
import com.jallelor.bluegogo.module.user.wallet.activity.BGWalletActivity;
import com.jallelor.bluegogo.module.user.wallet.activity.BGWalletCardActivity;
import com.jallelor.bluegogo.widget.BGCountDownView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 首页
 */
public class BGMainActivity extends BaseActivity implements BikeInfoFragment.BikeInfoListener,
        FindBikeFragment.FindBikeListener, LeftFragment.LeftListener {

    /**
     * 消息收起
     */
    public static boolean messageShrunk = false;

    /**
     * Static, so it outlives this activity instance within the process; setState case 6 compares
     * against it so the unpaid-order dialog appears once per order id, not on every re-sync of the
     * same order.
     */
    public static String lastUnpaidOrderId = "";

    /**
     * Starts at -1, which no branch tests for, so map callbacks that arrive before the first
     * setState (from onStart) take none of the state-specific paths.
     */
    private int currentState = -1;
    /**
     * Bean from the last setState call; its runtime type (BGReserveBean, BGUseBikeBean,
     * BGOrderBean) decides what feedback, ringing, ending a ride and the dialog results do.
     */
    private BGBaseBean currentBean = null;

    /**
     * 广播接收器
     */
    private UseStateReceiver useStateReceiver = new UseStateReceiver();
    /**
     * The use-state and message receivers are registered in onStart and removed in onStop; the
     * login and debug receivers live from onCreate to onDestroy.
     */
    private MessageReceiver messageReceiver = new MessageReceiver();
    private LoginStateReceiver loginReceiver = new LoginStateReceiver();
    private DebugLocationReceiver debugLocationReceiver = new DebugLocationReceiver();

    /**
     * 控件定义
     */
    private DrawerLayout drawerLayout = null;
    private RelativeLayout topBar = null;
    private ImageView drawerButton = null;
    private ImageView logoView = null;
    private LinearLayout guideLayout = null;
    private LinearLayout messageLayout = null;
    private TextView messageText = null;
    /**
     * Replaced each time showMessage receives a message with an id; the message click handler
     * removes the latest one so a tapped message is not collapsed again by the timer.
     */
    private Runnable messageTimeoutTask;
    private RelativeLayout findTopLayout = null;
    private TextView findNumberText = null;
    private BGCountDownView findCountDown = null;
    private TextView findCancelText = null;
    private FrameLayout centerPinLayout = null;
    private ImageView centerPinImage = null;
    private ProgressBar centerPinProgress = null;
    private TextView centerTipText = null;
    private TextView centerTipStatus = null;
    private RelativeLayout bottomLayout = null;
    private RelativeLayout buttonLayout = null;
    private FrameLayout feedbackLayout = null;
    private FrameLayout positionRefreshLayout = null;
    private ImageView positionRefreshImage = null;
    private ProgressBar positionRefreshProgress = null;
    private FrameLayout position3DLayout = null;
    private ImageView position3DImage = null;
    private FrameLayout positionUseLayout = null;
    private LinearLayout scanLayout = null;
    private TextView finishUseText = null;
    private FrameLayout activityLayout = null;
    private CardView activityCard = null;
    private ImageView activityHeadImage = null;
    private LinearLayout activityHeadLayout = null;
    private SimpleDraweeView adIconView = null;
    private TextView adTitleText = null;
    private ImageView adArrowImage = null;
    private SimpleDraweeView adImageView = null;
    private FrameLayout bikeInfoContainer = null;
    private FrameLayout findBikeContainer = null;
    private FrameLayout useBikeContainer = null;
    private LinearLayout unlockingLayout = null;

    /**
     * Fragment定义
     */
    private LeftFragment leftFragment = null;
    private BikeInfoFragment bikeInfoFragment = null;
    private FindBikeFragment findBikeFragment = null;
    private UseBikeFragment useBikeFragment = null;

    /**
     * 动画定义
     */
    private Animation centerPinAnimation = null;
    /**
     * Kept in sync by the jump animation's listener; onCameraChangeFinish checks it so small
     * camera moves do not restart a jump that is still playing.
     */
    private boolean centerPinAnimating = false;
    private Animation scanShowAnimation = null;
    private Animation scanDismissAnimation = null;
    private Animation topInAnimation = null;
    private Animation topOutAnimation = null;

    /**
     * 日期格式化
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * 点击返回键的时间标记
     */
    private long lastBackPressTime = 0;

    /**
     * 上次请求附近车辆时的位置
     */
    private LatLng lastRequestLatLng;

    /**
     * 广告信息
     */
    private BGAdInfoBean adInfo;

    /**
     * 按车辆编号缓存的位置查询结果
     */
    private Map<String, String> bikeIconUrlCache = new HashMap<>();

    /**
     * 路线查询结果缓存
     */
    private Map<String, MarkerInfo> bikeMarkerCache = new HashMap<>();
    /**
     * Id of the newest address lookup from showBikeIcon; results carrying an older id are still
     * cached but not shown, so a slow reply for a previous bike cannot overwrite the current one.
     */
    private String bikeInfoRequestId;
    /**
     * Id of the newest route lookup; onMapClick sets it to "" so a route reply that arrives after
     * the panel was closed no longer matches and is not drawn.
     */
    private String pinRequestId;

    /**
     * 路线起点
     */
    private LatLng pinLatLng;

    /**
     * 附近车辆
     */
    private Map<String, BGBikeBean> nearbyBikes = new HashMap<>();

    /**
     * 选择的车辆
     */
    private BGBikeBean selectedBike;

    /**
     * 一次性加载广告
     */
    private boolean adLoaded = false;

    /**
     * Receives map events and is also passed to addMarkers; onLocationUpdate runs a series of
     * independent checks on every position fix, so each block below has its own guard and may fire
     * on many updates until its flag changes.
     */
    private MapReadyCallback mapEventListener = new MapReadyCallback() {
        @Override
        public void onLocationUpdate(LatLng location) {
            // Deep link from startForUnlock: with both extras present the unlock screen opens on
            // the first position fix, and setIntent(null) makes getIntent() return null afterwards
            // so later fixes skip this block.
            if ((getIntent() != null) && (!TextUtils.isEmpty(getIntent().getStringExtra("bikeNo")))
                    && (!TextUtils.isEmpty(getIntent().getStringExtra("channel")))) {
                BGMapUnlockActivity.start(BGMainActivity.this,
                        getIntent().getStringExtra("bikeNo"),
                        getIntent().getStringExtra("channel"));
                setIntent(null);
            }

            // The update check runs at most once per activity instance because checkUpdate sets
            // updateChecked before checking.
            if (((currentState == 0)
                    || (currentState == 6)) && (!updateChecked)) {
                checkUpdate();
            }

            /** 加载广告 **/
            if (((currentState == 0)
                    || (currentState == 6))
                    && (!adRequested) && (!adRequesting) && (!TextUtils
                    .isEmpty(LocationManager.getInstance().getCity()))) {
                // Needs a known city. adRequesting blocks duplicate requests while one is in
                // flight; a failure clears it so a later fix retries, while a reply sets
                // adRequested and stops further loads.
                loadAd();
            }
            // Independent one-time fetch guarded by adLoaded, also waiting until the city is
            // known.
            if (!adLoaded && !TextUtils.isEmpty(LocationManager.getInstance().getCity())) {
                adLoaded = true;
                AdvertisementManager.getInstance().fetch();
            }

            // Runs once the ad reply has arrived and its image has finished loading (that is when
            // adRequesting goes false again).
            if (((currentState == 0)
                    || (currentState == 6))
                    && (adRequested) && (adInfo != null) && (!adRequesting)) {
                if (bikeInfoContainer.getMeasuredHeight() == 0) {
                    // The preference holds the activity id followed by the eight-digit yyyyMMdd
                    // day of the last expansion; e.g. id "12" expanded earlier today gives the
                    // same string, so only the small bar is shown, while a new id or a new day
                    // expands the full panel.
                    if ((adInfo.getActivityId() + dateFormat.format(System.currentTimeMillis()))
                            .equals(PrefsUtil.getString(BGMainActivity.this,
                                    "lastExtendAdIdAndDate", null))) {
                        showAdBar();
                    } else {
                        expandAdPanel();
                    }
                }
            }

            /** 加载信息 **/
            if ((currentState == 0)
                || (currentState == 6)) {
                // Asks the message manager for messages on every fix while browsing; new ones come
                // back through MessageReceiver.
                MessageManager.getInstance()
                        .requestMessage(false);
            }

            /**
             * Home状态刷新
             * Find状态刷新
             */
            if (((currentState == 0)
                    || (currentState == 6))
                && (bikeInfoContainer.getMeasuredHeight() == 0) && (refreshPending)) {
                // refreshPending is raised by login, logout and leaving states 1 or 3; consuming
                // it here reloads bikes around the user's fix once, with the bike panel closed.
                setScanTopMargin(location.getLongitude(), location.getLatitude());
                refreshPending = false;
            }
            // pinLatLng is null until showBikePin picks a route start, so after entering state 1
            // without a fix this retries address and route on the next update; both read
            // nearbyBikes, which setState filled with the reserved bike.
            if ((currentState == 1) && (pinLatLng == null)) {
                showBikeIcon(((BGReserveBean) currentBean).getBike().getNo());
                showBikePin(((BGReserveBean) currentBean).getBike().getNo());
            }

            if (currentState == 1) {
                // Distance from the user to the reserved bike, pushed to the find panel on every
                // fix.
                LatLng bikeLatLng = new LatLng(((BGReserveBean) currentBean).getBike().getLongitude(),
                        ((BGReserveBean) currentBean).getBike().getLatitude());
                double distance = LocationManager.getInstance().getDistance(location, bikeLatLng);
                findBikeFragment.setDistance(distance);
            }

            // When the map centre is more than 200 (in getDistance's units) from the user, both
            // buttons switch to the position icon, matching their click handlers, which then
            // recentre instead of reloading.
            if ((LocationManager.getInstance().getLocation() != null) && (mapController.getCenter() != null)) {
                double distance = LocationManager.getInstance().getDistance(mapController.getCenter(),
                        LocationManager.getInstance().getLocation());
                if (distance > 200) {
                    positionRefreshImage.setImageResource(R.drawable.map_circle_position);
                    position3DImage.setImageResource(R.drawable.map_circle_position);
                }
            }
        }

        @Override
        public void onMarkerClick(String bikeNo) {
            if ((currentState == 0)
                    || (currentState == 6)) {
                selectedBike = nearbyBikes.get(bikeNo);
                bikeInfoFragment.show();
                findBikeFragment.reset();
                // An activity id of 0 means no activity; the activity card is used only if that
                // activity is cached from a bike-list reply.
                if ((selectedBike.getActivityId() != 0)
                        && (activityCache
                        .containsKey(String.valueOf(selectedBike.getActivityId())))) {
                    bikeInfoFragment.setBikeInfo(activityCache
                                    .get(String.valueOf(selectedBike.getActivityId())),
                            ConfigManager.getInstance().getBillingModel(
                                    String.valueOf(selectedBike.getBillingId())));
                    EventTracker.trackEvent("首页", "点击活动车标");
                } else {
                    bikeInfoFragment.setBikeInfo(
                            ConfigManager.getInstance().getBillingModel(
                                    String.valueOf(selectedBike.getBillingId())));
                }
                hideAdBar();
                // Measured height reflects the last layout pass, so this checks whether the panel
                // was closed before this tap; switching from one marker to another does not replay
                // the dismiss animation.
                if ((bikeInfoContainer.getMeasuredHeight() == 0)) {
                    scanLayout.setVisibility(View.GONE);
                    scanLayout.startAnimation(scanDismissAnimation);
                }
                // The refresh button is disabled while a bike is selected; onMapClick and
                // switchState re-enable it.
                positionRefreshLayout.setClickable(false);
                showBikeIcon(bikeNo);
                showBikePin(bikeNo);
            }
        }

        @Override
        public void onMapClick() {
            // Acts only when the bike panel is open: restores pin, scan button and ad bar, moves
            // the camera back to the route start and clears it so the next tap picks a fresh start
            // from the new centre.
            if ((bikeInfoContainer.getMeasuredHeight() != 0)) {
                pinRequestId = "";
                centerPinLayout.setVisibility(View.VISIBLE);
                scanLayout.setVisibility(View.VISIBLE);
                scanLayout.startAnimation(scanShowAnimation);
                bikeInfoFragment.hide();
                showAdBar();
                positionRefreshLayout.setClickable(true);
                if (pinLatLng != null) {
                    mapController.moveTo(pinLatLng, true);
                    positionRefreshImage.setImageResource(R.drawable.map_circle_refresh);
                    pinLatLng = null;
                }
                mapController.clearRoute();
            }
        }

        @Override
        public void onCameraChangeFinish(LatLng center) {
            // Reloads bikes when the camera settles at least 200 from the last request point (or
            // on the first settle); e.g. a move of 250 reloads, a move of 150 only makes the pin
            // jump.
            boolean isMoved = false;

            if ((bikeInfoContainer.getMeasuredHeight() == 0
                    && ((currentState == 0)
                    || (currentState == 6)))) {
                if ((lastRequestLatLng == null
                        || !(LocationManager.getInstance().getDistance(lastRequestLatLng, center) < 200))) {
                    lastRequestLatLng = center;
                    setScanTopMargin(lastRequestLatLng.getLongitude(),
                            lastRequestLatLng.getLatitude());
                    isMoved = true;
                }
            }

            // isMoved is tested before the distance so getDistance is not called with a null
            // lastRequestLatLng: whenever it was null, the block above just set it and set
            // isMoved. Moves of 6 or less do nothing.
            if (((bikeInfoContainer.getMeasuredHeight() == 0) &&
                    ((currentState == 0) ||
                            (currentState == 6))) &&
                    (!isMoved) && (!centerPinAnimating) &&
                    (LocationManager.getInstance().getDistance(lastRequestLatLng, center) > 6)) {
                centerPinLayout.startAnimation(centerPinAnimation);
            }

            // Same icon switch as in onLocationUpdate, here after a camera move.
            if ((LocationManager.getInstance().getLocation() != null)) {
                double distance = LocationManager.getInstance().getDistance(mapController.getCenter(),
                        LocationManager.getInstance().getLocation());
                if (distance > 200) {
                    positionRefreshImage.setImageResource(R.drawable.map_circle_position);
                    position3DImage.setImageResource(R.drawable.map_circle_position);
                }
            }
        }
    };

    /**
     * 附近车辆请求ID
     */
    private String bikeListRequestId = "";

    /**
     * 活动缓存
     */
    private Map<String, BGActivityBean> activityCache = new LinkedHashMap<>(16, 0.75f, true);

    /**
     * 一次性检查更新标志
     */
    private boolean updateChecked = false;

    /**
     * 广告位相关变量
     */
    private boolean adRequested = false;

    private boolean adRequesting = false;

    private boolean adExpanding = false;

    /**
     * 消息展开自动收起
     */
    private Runnable messageAutoHideTask = new Runnable() {
        @Override
        public void run() {
            // Passing null marks nothing as read; collapseMessage then makes the collapsed bar
            // expand again on tap.
            collapseMessage(null);
        }
    };

    /**
     * 消息动画中标志
     */
    private boolean messageAnimating = false;

    /**
     * 加载附近车辆
     *
     * @param lng
     * @param lat
     */
    private void setScanTopMargin(double lng, double lat) {
        // Requests the bikes around lng/lat and redraws the markers. Cached activity ids are
        // joined with commas, e.g. keys "3" and "7" give "3,7", an empty cache gives "". The cache
        // is access-ordered, so the order follows recent access.
        String activityIdString = "";

        /** 获取活动ID **/
        if (!activityCache.isEmpty()) {
            for (String activityId : activityCache.keySet()) {
                if (TextUtils.isEmpty(activityIdString)) {
                    activityIdString += activityId;
                } else {
                    activityIdString += "," + activityId;
                }
            }
        }

        BikeListRequest request = new BikeListRequest(lng, lat, activityIdString);
        request.setCallback(new ResponseCallback() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // Spinners from the refresh button and the centre pin are swapped back to icons
                // whether the request failed or succeeded.
                positionRefreshProgress.setVisibility(View.GONE);
                positionRefreshImage.setVisibility(View.VISIBLE);
                centerPinProgress.setVisibility(View.GONE);
                centerPinImage.setVisibility(View.VISIBLE);

                if ((currentState == 0)
                        || (currentState == 6)) {
                    // On failure while a bike is selected, the pin and scan button come back and
                    // the route is dropped, since all markers are cleared next.
                    if (bikeInfoContainer.getVisibility() == View.VISIBLE) {
                        centerPinLayout.setVisibility(View.VISIBLE);
                        scanLayout.setVisibility(View.VISIBLE);
                        pinLatLng = null;
                        mapController.clearRoute();
                    }

                    nearbyBikes.clear();
                    mapController.clearMarkers();
                    centerTipText.setText("网络不给力，请点击重试");
                    centerTipText.setVisibility(View.VISIBLE);
                    centerTipText.setTextColor(getResources().getColor(R.color.common_blue_0090FF));
                    // The tip becomes a retry button that requests again at the current map
                    // centre.
                    centerTipText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mapController.getCenter() != null) {
                                setScanTopMargin(mapController.getCenter().getLongitude(),
                                        mapController.getCenter().getLatitude());
                            }
                        }
                    });
                }
            }

            @Override
            public void onSuccess(BGBaseBean bean, Map<String, ?> extra) {
                positionRefreshProgress.setVisibility(View.GONE);
                positionRefreshImage.setVisibility(View.VISIBLE);
                centerPinProgress.setVisibility(View.GONE);
                centerPinImage.setVisibility(View.VISIBLE);

                // A successful load makes the centre pin jump.
                centerPinLayout.startAnimation(centerPinAnimation);

                // Activities in the reply are merged into the cache by id, so later requests carry
                // their ids and markers can use their images.
                if (extra.containsKey("activities")) {
                    for (BGActivityBean activityBean : (List<BGActivityBean>) extra.get("activities")) {
                        activityCache.put(activityBean.getId(), activityBean);
                    }
                }

                if (((BGBikeListBean) bean).getBikes().size() == 0) {
                    centerTipText.setText("附近暂未发现车辆");
                    centerTipText.setTextColor(getResources().getColor(R.color.common_black_222222));
                    centerTipText.setVisibility(View.VISIBLE);
                    // The listener is cleared so a retry handler left by an earlier failure does
                    // not stay on the "no bikes nearby" tip.
                    centerTipText.setOnClickListener(null);
                } else {
                    centerTipText.setVisibility(View.GONE);
                }

                // Diffs against the markers already shown rather than redrawing them all.
                updateBikeMarkers(((BGBikeListBean) bean).getBikes());
            }
        });
        // Cancels the previous bike-list request so an older reply cannot overwrite results for
        // the newer position; the pin shows a spinner until a callback restores it.
        RequestManager.cancel(bikeListRequestId);
        centerPinProgress.setVisibility(View.VISIBLE);
        centerPinImage.setVisibility(View.GONE);
        bikeListRequestId = RequestManager.execute(request);
    }

    /**
     * 跳转首页并打开指定车辆的解锁页面
     *
     * @param context
     * @param bikeNo
     * @param channel
     */
    public static void startForUnlock(Service context, String bikeNo, String channel) {
        // Starting an activity from a Service requires FLAG_ACTIVITY_NEW_TASK; the extras are used
        // by onLocationUpdate on the first position fix.
        Intent intent = new Intent(context, BGMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("bikeNo", bikeNo);
        intent.putExtra("channel", channel);
        context.startActivity(intent);
    }

    /**
     * 跳转首页
     *
     * @param context
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, BGMainActivity.class);
        context.startActivity(intent);
    }

    /**
     * 跳转首页withFlag
     *
     * @param context
     */
    public static void startWithFlags(Context context, int flags) {
        Intent intent = new Intent(context, BGMainActivity.class);
        intent.addFlags(flags);
        context.startActivity(intent);
    }

    /**
     * 跳转首页with 弹窗
     *
     * @param context
     */
    public static void startWithWindow(Context context, String windowType) {
        Intent intent = new Intent(context, BGMainActivity.class);
        // The "showWindow" extra is read by handleIntent in onCreate and onNewIntent.
        intent.putExtra("showWindow", windowType);
        context.startActivity(intent);
    }

    /**
     * 跳转首页with 弹窗和flag
     *
     * @param context
     */
    public static void startWithWindowFlags(Context context, String windowType, int flags) {
        Intent intent = new Intent(context, BGMainActivity.class);
        intent.putExtra("showWindow", windowType);
        intent.addFlags(flags);
        context.startActivity(intent);
    }

    private void handleIntent(Intent intent) {
        // Unknown or missing window types do nothing. The finish and unlock windows appear only if
        // OrderStateManager currently holds an in-use bean.
        if (intent == null) {
            return;
        }
        if (TextUtils.isEmpty(intent.getStringExtra("showWindow"))) {
            return;
        }

        if (intent.getStringExtra("showWindow").equals("SHOW_FINISH_WINDOW")) {
            if (OrderStateManager.getInstance().getBean() instanceof BGUseBikeBean) {
                useBikeFragment.showFinishWindow();
            }
        } else if (intent.getStringExtra("showWindow").equals("SHOW_UNLOCK_WINDOW")) {
            if (OrderStateManager.getInstance().getBean() instanceof BGUseBikeBean) {
                BGBikeBean bikeBean = ((BGUseBikeBean) OrderStateManager.getInstance().getBean()).getBike();
                useBikeFragment.showUnlockWindow(bikeBean.getUnlockCode());
            }
        } else if (intent.getStringExtra("showWindow").equals("SHOW_FREEZE_WINDOW")) {
            BGUserFreezeDialogActivity.start((Context) this);
        } else if (intent.getStringExtra("showWindow").equals("SHOW_LOGIN_WINDOW")) {
            ReceiverHolder.getInstance().showLogin(this);
        }
    }

    /**
     * 初始化Views
     *
     * @param savedInstanceState
     */
    private void initViews(Bundle savedInstanceState) {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer starts locked closed, so it cannot be swiped open; the drawer button opens
        // it, and the drawer listener unlocks or relocks it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        mapController = MapViewController.getInstance(this);
        if ("yingyongbao".equals("defaultFlavor")) {
            mapController.setDebugLocation(PrefsUtil.getString(this, "DEBUG_LOCATION"));
        }
        // mapEventListener is handed over here, so map callbacks can arrive once init runs; views
        // found below are used by those callbacks.
        mapController.init(savedInstanceState,
                (FrameLayout) findViewById(R.id.mapview_container), mapEventListener, true);

        topBar = (RelativeLayout) findViewById(R.id.rl_top_none_stop);
        drawerButton = (ImageView) findViewById(R.id.iv_top_drawer);
        logoView = (ImageView) findViewById(R.id.iv_top_logo);
        guideLayout = (LinearLayout) findViewById(R.id.ll_guide);
        // The how-to-use guide is shown only when no login token is stored; login and logout
        // broadcasts toggle it later.
        if (TextUtils.isEmpty(UserManager.getInstance().getUserInfo().getToken())) {
            guideLayout.setVisibility(View.VISIBLE);
        }
        messageLayout = (LinearLayout) findViewById(R.id.ll_message);
        messageText = (TextView) findViewById(R.id.tv_message);
        findTopLayout = (RelativeLayout) findViewById(R.id.rl_top_find);
        findNumberText = (TextView) findViewById(R.id.tv_find_no);
        findCountDown = (BGCountDownView) findViewById(R.id.tv_find_countdown);
        findCancelText = (TextView) findViewById(R.id.tv_find_cancel);

        centerPinLayout = (FrameLayout) findViewById(R.id.fl_center_pin);
        centerPinImage = (ImageView) findViewById(R.id.iv_center_pin_normal);
        centerPinProgress = (ProgressBar) findViewById(R.id.pb_center_pin_refresh);
        centerTipText = (TextView) findViewById(R.id.tv_center_tip);
        centerTipStatus = (TextView) findViewById(R.id.tv_center_tip_status);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
        buttonLayout = (RelativeLayout) findViewById(R.id.rl_button);
        feedbackLayout = (FrameLayout) findViewById(R.id.fl_feedback);
        positionRefreshLayout = (FrameLayout) findViewById(R.id.fl_position_refresh);
        positionRefreshImage = (ImageView) findViewById(R.id.iv_position_refresh);
        positionRefreshProgress = (ProgressBar) findViewById(R.id.pb_position_refresh);
        position3DLayout = (FrameLayout) findViewById(R.id.fl_position_3D);
        position3DImage = (ImageView) findViewById(R.id.iv_position_3D);
        positionUseLayout = (FrameLayout) findViewById(R.id.fl_position_use);
        scanLayout = (LinearLayout) findViewById(R.id.ll_scan);
        finishUseText = (TextView) findViewById(R.id.tv_finish_use);
        activityLayout = (FrameLayout) findViewById(R.id.fl_activity);
        activityCard = (CardView) findViewById(R.id.cv_activity);
        activityHeadImage = (ImageView) findViewById(R.id.iv_activity_head);
        activityHeadLayout = (LinearLayout) findViewById(R.id.ll_activity_head);
        adIconView = (SimpleDraweeView) findViewById(R.id.sdv_ad_icon);
        adTitleText = (TextView) findViewById(R.id.tv_ad_title);
        adArrowImage = (ImageView) findViewById(R.id.iv_ad_arrow);
        adImageView = (SimpleDraweeView) findViewById(R.id.sdv_ad_image);
        bikeInfoContainer = (FrameLayout) findViewById(R.id.bikeinfo_fragment_container);
        findBikeContainer = (FrameLayout) findViewById(R.id.findbike_fragment_container);
        useBikeContainer = (FrameLayout) findViewById(R.id.usebike_fragment_container);
        unlockingLayout = (LinearLayout) findViewById(R.id.ll_unlocking);

        leftFragment = new LeftFragment();
        bikeInfoFragment = new BikeInfoFragment();
        findBikeFragment = new FindBikeFragment();
        useBikeFragment = new UseBikeFragment();

        // Fresh fragments replace whatever the containers hold, one transaction per container.
        getFragmentManager().beginTransaction()
                .replace(R.id.left_fragment_container, leftFragment).commit();
        getFragmentManager().beginTransaction()
                .replace(R.id.bikeinfo_fragment_container, bikeInfoFragment).commit();
        getFragmentManager().beginTransaction()
                .replace(R.id.findbike_fragment_container, findBikeFragment).commit();
        getFragmentManager().beginTransaction()
                .replace(R.id.usebike_fragment_container, useBikeFragment).commit();

        centerPinAnimation = AnimationUtils
                .loadAnimation(this, R.anim.map_center_pin_jump);
        // Keeps centerPinAnimating true only while the jump plays, which onCameraChangeFinish
        // reads.
        centerPinAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                centerPinAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                centerPinAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        scanShowAnimation = AnimationUtils
                .loadAnimation(this, R.anim.map_round_scale_show);
        scanDismissAnimation = AnimationUtils
                .loadAnimation(this, R.anim.map_round_scale_dismiss);
        topInAnimation = AnimationUtils
                .loadAnimation(this, R.anim.map_top_in);
        topOutAnimation = AnimationUtils
                .loadAnimation(this, R.anim.map_top_out);
    }

    /**
     * 广播接收者（使用状态改变）
     */
    private final class UseStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores the intent contents and re-reads state and bean from OrderStateManager, so
            // the screen follows the shared manager.
            setState(OrderStateManager.getInstance().getState(),
                    OrderStateManager.getInstance().getBean());
        }
    }

    /**
     * 广播接收者（信息）
     */
    private final class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            showMessage(MessageManager.getInstance().getMessage());
        }
    }

    /**
     * 显示消息
     *
     * @param bean
     */
    private void showMessage(final BGMessageBean bean) {
        // Null messages and empty texts are ignored, so an earlier message stays on screen.
        if ((bean == null) || (TextUtils.isEmpty(bean.getMessage()))) {
            return;
        }

        guideLayout.setVisibility(View.GONE);
        messageLayout.setVisibility(View.VISIBLE);
        GradientDrawable drawable = (GradientDrawable) messageLayout.getBackground();
        try {
            // Prefixes alpha E6 to the colour without its first character, e.g. "#1A2B3C" becomes
            // "#E61A2B3C"; any exception, including a null or malformed colour, falls back to the
            // fixed dark colour.
            drawable.setColor(Color.parseColor("#E6" + bean.getColor().substring(1)));
        } catch (Exception e) {
            drawable.setColor(Color.parseColor("#E6071F3E"));
        }


        // A width equal to message_height is the collapsed size collapseMessage ends at, so the
        // bar expands with the new text; a message with an id whose text is already shown only has
        // its width reset to fit that text.
        if (((RelativeLayout.LayoutParams) messageLayout.getLayoutParams()).width ==
                getResources().getDimensionPixelSize(R.dimen.message_height)) {
            messageText.setText(" " + bean.getMessage());
            expandMessage();
        } else if ((!TextUtils.isEmpty(bean.getId()))
                && ((" " + bean.getMessage()).equals(messageText.getText()))) {
            RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) messageLayout
                    .getLayoutParams());
            layoutParams.width = getResources()
                    .getDimensionPixelSize(R.dimen.message_height) +
                    (int) (messageText.getPaint()
                            .measureText(" " + bean.getMessage()));
            messageLayout.setLayoutParams(layoutParams);
        }
        messageText.setText(" " + bean.getMessage());

        // Messages with an id collapse after 5000 ms and are marked read when the collapse ends;
        // messages without an id stay expanded.
        if (!TextUtils.isEmpty(bean.getId())) {
            messageTimeoutTask = new Runnable() {
                @Override
                public void run() {
                    collapseMessage(bean.getId());
                }
            };
            messageText.postDelayed(messageTimeoutTask, 5000);
        }

        // 点击消息
        messageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> extra = new HashMap<>();
                extra.put("url", bean.getUrl());
                EventTracker.trackEvent("消息", "点击", extra);
                // For id-less messages with shrink set to 1, the static flag makes onResume
                // schedule an automatic collapse after 10 seconds on return from the opened page;
                // for messages with an id the timer is cancelled and the message marked read
                // immediately.
                if (TextUtils.isEmpty(bean.getId())) {
                    if (bean.getShrink() == 1) {
                        messageShrunk = true;
                    }
                } else {
                    messageText.removeCallbacks(messageTimeoutTask);
                    MessageManager.getInstance().markRead(bean.getId());
                }
                UrlOpener.open(bean.getUrl(), BGMainActivity.this);
            }
        });
    }

    /**
     * 添加小车
     *
     * @param bikeBean
     */
    private void addBikeMarker(BGBikeBean bikeBean) {
        // Replaces all markers with the single reserved bike, and nearbyBikes with just that bike,
        // so showBikeIcon and showBikePin can find it.
        nearbyBikes.clear();
        mapController.clearMarkers();

        BikeMarker bikeMarker = new BikeMarker();
        bikeMarker.setId(bikeBean.getNo());
        Bitmap bikeBitmap = null;
        BGBillingModelBean billingModelBean = ConfigManager
                .getInstance()
                .getBillingModel(String.valueOf(bikeBean.getBillingId()));
        bikeBitmap = billingModelBean != null ? billingModelBean.getLoadedImg() : null;
        // Uses the activity image when the bike's activity is cached and its image has loaded;
        // otherwise the billing model image, which is null when no billing model is found.
        bikeMarker.setIcon((bikeBean.getActivityId() != 0)
                    && ((activityCache
                    .containsKey(String.valueOf(bikeBean.getActivityId()))) && (activityCache
                    .get(String.valueOf(bikeBean.getActivityId())).getLoadedImg() != null)) ? activityCache
                .get(String.valueOf(bikeBean.getActivityId())).getLoadedImg() : bikeBitmap);

        bikeMarker.setPosition(new LatLng(
                bikeBean.getLongitude(), bikeBean.getLatitude()));
        mapController.addMarker(bikeMarker, null);
        nearbyBikes.put(bikeBean.getNo(), bikeBean);
    }

    /**
     * The first bike in the reply is handed to the map controller as its first marker before the
     * diff.
     */
    private void updateBikeMarkers(List<BGBikeBean> bikes) {
        if ((bikes != null) && (bikes.size() != 0)) {
            mapController.setFirstMarker(bikes.get(0).getNo());
        }

        List<BikeMarker> pins = new ArrayList<>();
        for (BGBikeBean bikeBean : bikes) {
            // A bike already on the map with the same billing id keeps its marker and is taken out
            // of nearbyBikes; anything else gets a new marker. Whatever remains in nearbyBikes
            // afterwards is no longer listed (or changed billing) and is removed below.
            if ((nearbyBikes.containsKey(bikeBean.getNo()))
                    && (nearbyBikes.get(bikeBean.getNo()).getBillingId() == bikeBean.getBillingId())) {
                nearbyBikes.remove(bikeBean.getNo());
            } else {
                BikeMarker bikeMarker = new BikeMarker();
                bikeMarker.setId(bikeBean.getNo());
                int billingId = bikeBean.getBillingId();
                BGBillingModelBean billingModelBean = ConfigManager
                        .getInstance()
                        .getBillingModel(String.valueOf(billingId));
                Bitmap bikeBitmap = null;
                Bitmap bikeBitmap2 = null;
                if (billingModelBean != null) {
                    bikeBitmap = billingModelBean.getLoadedImg();
                    bikeBitmap2 = billingModelBean.getSelectedImg();
                }

                bikeMarker.setIcon((bikeBean.getActivityId() != 0)
                        && (activityCache.containsKey(String.valueOf(bikeBean.getActivityId())))
                        && (activityCache.get(String.valueOf(bikeBean.getActivityId()))
                        .getLoadedImg() != null) ?
                        activityCache.get(String.valueOf(bikeBean.getActivityId())).getLoadedImg() : bikeBitmap);
                // The selected icon also comes from the activity only if its normal image has
                // loaded; otherwise the billing model's selected image is used.
                bikeMarker.setSelectedIcon((bikeBean.getActivityId() != 0)
                        && (activityCache.containsKey(String.valueOf(bikeBean.getActivityId())))
                        && (activityCache.get(String.valueOf(bikeBean.getActivityId()))
                        .getLoadedImg() != null) ?
                        activityCache.get(String.valueOf(bikeBean.getActivityId())).getSelectedImg() : bikeBitmap2);

                bikeMarker.setPosition(new LatLng(
                        bikeBean.getLongitude(), bikeBean.getLatitude()));
                pins.add(bikeMarker);
            }
        }
        // Removal runs before adding, so a bike whose billing id changed loses its old marker
        // before the new one with the same id is added. E.g. shown A,B and reply A,C: B is
        // removed, C added, A kept.
        for (String bikeNo : nearbyBikes.keySet()) {
            mapController.removeMarker(bikeNo);
        }
        mapController.addMarkers(pins, mapEventListener);
        nearbyBikes.clear();
        // nearbyBikes is rebuilt from the full reply so marker taps can find every listed bike.
        for (BGBikeBean bikeBean : bikes) {
            nearbyBikes.put(bikeBean.getNo(), bikeBean);
        }
    }

    /**
     * 设置扫码按钮的位置
     *
     * @param find
     */
    private void setScanTopMargin(boolean find) {
        // With find=true the scan button slides from the find margin to the normal margin over 300
        // ms and the end listener snaps to the exact value; false sets the normal margin at once.
        // cancelReserve uses the animated form after state 1.
        if (find) {
            ValueAnimator animator = ValueAnimator.ofInt(getResources()
                            .getDimensionPixelSize(R.dimen.map_scan_top_margin_find),
                    getResources().getDimensionPixelSize(R.dimen.map_scan_top_margin));
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scanLayout
                            .getLayoutParams();
                    params.topMargin = (Integer) (animation.getAnimatedValue());
                    scanLayout.setLayoutParams(params);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scanLayout
                            .getLayoutParams();
                    params.topMargin = getResources()
                            .getDimensionPixelSize(R.dimen.map_scan_top_margin);
                    scanLayout.setLayoutParams(params);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scanLayout
                    .getLayoutParams();
            params.topMargin = getResources()
                    .getDimensionPixelSize(R.dimen.map_scan_top_margin);
            scanLayout.setLayoutParams(params);
        }
    }

    /**
     * 预约
     */
    private void reserveBike(int confirmed) {
        // Position defaults to 0,0 without a fix. confirmed is 0 on a first try and 1 when
        // repeated after the dialog with request code 4 returns result 1.
        double lng = 0;
        double lat = 0;
        if (!TextUtils.isEmpty(UserManager.getInstance().getUserInfo().getToken())) {
            EventTracker.trackEvent("登录状态首页", "立即预约");
            if (LocationManager.getInstance().getLocation() != null) {
                lng = LocationManager.getInstance().getLocation().getLongitude();
                lat = LocationManager.getInstance().getLocation().getLatitude();
            }

            ReserveRequest request = new ReserveRequest(selectedBike.getNo(), lng, lat, confirmed);
            request.setCallback(new ResponseCallback() {
                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    dismissLoading();
                    // These codes send the user to authentication; 1035 loads the pending order
                    // instead, and 1001 and 5 are ignored silently.
                    if ((errorCode == 1002)
                            || (errorCode == 1003)
                            || (errorCode == 1025)
                            || (errorCode == 1026)
                            || (errorCode == 1027)) {
                        AuthManager.getInstance().authenticate(BGMainActivity.this, null);
                    }

                    else if (errorCode == 1035) {
                        OrderQueryTask orderQueryTask = new OrderQueryTask();
                        orderQueryTask.setCallback(new ResponseCallback() {
                            @Override
                            public void onFailure(int errorCode, String errorMessage) {
                                dismissLoading();
                            }

                            @Override
                            public void onResult(Map<String, ?> extra) {
                                dismissLoading();
                                // Only a numeric "type" of 6 with a non-null "info" is acted on;
                                // other types just dismiss the loading dialog.
                                if ((extra.containsKey("type")) && (extra.get("type") instanceof Number)) {
                                    switch (((Number) extra.get("type")).intValue()) {
                                        case 6:
                                            if ((extra.containsKey("info")) && (extra.get("info") != null)) {
                                                Gson gson = new Gson();
                                                // The order is written to OrderStateManager as well
                                                // as applied locally, so later re-syncs from the
                                                // manager (onStart, UseStateReceiver) keep state 6.
                                                OrderStateManager.getInstance().setState(6);
                                                OrderStateManager.getInstance().setBean(
                                                        gson.a(gson.a(extra.get("info")),
                                                                BGOrderBean.class));
                                                setState(6,
                                                        gson.a(gson.a(extra.get("info")),
                                                                BGOrderBean.class));
                                                // Request code 2 comes back to onActivityResult,
                                                // where result 2 opens the unpaid-order page.
                                                BGCommonDialogActivity.start(BGMainActivity.this,
                                                        null, "您有未支付订单，支付完成后才能继续使用",
                                                        "稍后支付", "立即支付", false,
                                                        2);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        });
                        showLoading(BGMainActivity.this, "正在加载订单");
                        RequestManager.execute(orderQueryTask);
                    }

                    else if ((errorCode != 1001) && (errorCode != 5)) {
                        if (errorCode == 1048) {
                            // Request code 4 repeats the reservation with confirmed=1 when the
                            // dialog returns result 1; the first three characters of the bike
                            // number are passed, so the number needs at least three characters.
                            BGEnclosureDialogActivity.start(BGMainActivity.this,
                                    StringUtils.format(errorMessage, 14),
                                    selectedBike.getNo().substring(0, 3), "取消", "继续预约",
                                    4);
                        }

                        // 其他情况
                        else {
                            ToastUtils.show(errorMessage);
                        }
                    }
                }

                @Override
                public void onSuccess(BGBaseBean bean) {
                    dismissLoading();
                    // setState must run before findBikeFragment.show so currentBean already holds
                    // the reservation.
                    setState(1, bean);
                    findBikeFragment.show(true);

                    findTopLayout.startAnimation(topInAnimation);
                    topBar.startAnimation(topOutAnimation);

                    // Schedules a wake-up broadcast 720000 ms (12 minutes) after now in elapsed
                    // time; request code 0 and the same action let cancelReserve build a matching
                    // PendingIntent to cancel it.
                    Intent intent = new Intent("com.jallelor.bluegogo.findbike.countdown");
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(BGMainActivity.this,
                            0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 720000, pendingIntent);

                    // The manager is updated and refreshed after the local switch so other
                    // listeners get the reservation too.
                    OrderStateManager.getInstance().setState(1);
                    OrderStateManager.getInstance().setBean(bean);
                    OrderStateManager.getInstance().refresh();
                }
            });
            showLoading(this, "正在预约");
            // Tagged with this activity's hash code, as the other order requests here are.
            RequestManager.executeWithTag(request, String.valueOf(hashCode()));
        } else {
            ReceiverHolder.getInstance().showLogin(this);
        }
    }

    /**
     * 取消预约
     */
    private void cancelReserve(int confirmed) {
        // Does nothing unless the current bean is a reservation. confirmed becomes 1 when the
        // confirm dialog (request code 1) returns result 2.
        if (currentBean instanceof BGReserveBean) {
            CancelReserveRequest request = new CancelReserveRequest(
                    ((BGReserveBean) currentBean).getReserveId(), confirmed);
            request.setCallback(new ResponseCallback() {
                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    super.onFailure(errorCode, errorMessage);

                    // 1022 asks for confirmation through a dialog with request code 1; 1023
                    // re-syncs order state before the message is shown; other errors only show
                    // their message.
                    if (errorCode == 1022) {
                        BGCommonDialogActivity.start(BGMainActivity.this, "确定取消订单?",
                                StringUtils.format(errorMessage, 14),
                                "再想想", "确定", false,
                                1);
                    } else if (errorCode == 1023) {
                        OrderStateManager.getInstance().refresh();
                        if (!TextUtils.isEmpty(errorMessage)) {
                            ToastUtils.show(StringUtils.format(errorMessage, 14).toString());
                        }
                    } else {
                        if (!TextUtils.isEmpty(errorMessage)) {
                            ToastUtils.show(StringUtils.format(errorMessage, 14).toString());
                        }
                    }
                }

                @Override
                public void onSuccess(BGBaseBean bean) {
                    ToastUtils.show("取消预约成功");
                    // Returns to state 0 locally, hides the find panel with animation and slides
                    // the scan button back from the find margin.
                    setState(0, null);
                    findBikeFragment.hide(true);
                    setScanTopMargin(true);

                    topBar.startAnimation(topInAnimation);
                    findTopLayout.startAnimation(topOutAnimation);

                    Intent intent = new Intent("com.jallelor.bluegogo.findbike.countdown");
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(BGMainActivity.this,
                            0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    // Cancels the countdown alarm set in reserveBike; it matches because action
                    // and request code are the same.
                    manager.cancel(pendingIntent);

                    // The manager is cleared and refreshed so re-syncs do not restore the
                    // cancelled reservation.
                    OrderStateManager.getInstance().setState(0);
                    OrderStateManager.getInstance().setBean((BGBaseBean) null);
                    OrderStateManager.getInstance().refresh();
                }
            });
            RequestManager.executeWithTag(request, String.valueOf(hashCode()));
        }
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        /**
         * DrawLayout监听器
         */
        drawerLayout.a(new DrawerLayout.f() {
            @Override
            public void a(int i) {
            }

            @Override
            public void a(View view) {
                // User info is refreshed here and the drawer unlocked; the next callback relocks
                // it closed, as initViews set it.
                UserManager.getInstance().refreshUserInfo();
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void b(View view) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void a(View drawerView, float slideOffset) {
            }
        });


        /**
         * 打开左栏
         */
        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only logged-in users can open the drawer; others get the login screen.
                if (!TextUtils.isEmpty(UserManager.getInstance().getUserInfo().getToken())) {
                    EventTracker.trackEvent("登录状态首页", "个人中心");
                    drawerLayout.e(Gravity.LEFT);
                } else {
                    EventTracker.trackEvent("未登录", "个人中心");
                    ReceiverHolder.getInstance().showLogin(BGMainActivity.this);
                }
            }
        });

        /**
         * logo
         */
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("yingyongbao".equals("defaultFlavor")) {
                    BGDebugConfigActivity.start((Context) BGMainActivity.this);
                }
            }
        });

        /**
         * 指导
         */
        guideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BGWebPageActivity
                        .open(BGMainActivity.this,
                                ApiConfig.WEB_BASE_URL + "/howToUse.html", false);
                EventTracker.trackEvent("未登录", "如何使用小蓝单车");
            }
        });

        /**
         * 取消预约
         */
        findCancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackEvent("取车中", "取消预约");
                cancelReserve(0);
            }
        });

        /**
         * 反馈
         */
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 用车中
                if (currentBean instanceof BGUseBikeBean) {
                    BGUseBikeBean useBikeBean = (BGUseBikeBean) currentBean;
                    if (useBikeBean.getBike().getType() == 0) {
                        BGFeedbackActivity.start(BGMainActivity.this,
                                useBikeBean.getBike().getNo(), useBikeBean.getOrderId(),
                                "3");
                    } else {
                        BGFeedbackActivity.start(BGMainActivity.this,
                                useBikeBean.getBike().getNo(), useBikeBean.getOrderId(),
                                "7");
                    }
                    EventTracker.trackEvent("问题反馈", "用车中");
                }

                // 取车中反馈
                else if (currentBean instanceof BGReserveBean) {
                    EventTracker.trackEvent("问题反馈", "取车中");
                    BGFeedbackActivity.start(BGMainActivity.this,
                            ((BGReserveBean) currentBean).getBike().getNo(), null,
                            "2");
                }

                else {
                    if (TextUtils.isEmpty(((BGUserInfoBean) UserManager.getInstance().getUserInfo())
                            .getMobile())) {
                        EventTracker.trackEvent("问题反馈", "未登录");
                    } else {
                        EventTracker.trackEvent("问题反馈", "登录状态首页");
                    }
                    BGFeedbackActivity.start(BGMainActivity.this, null, null,
                            "1");
                }
            }
        });

        /**
         * 刷新位置
         */
        positionRefreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is tracked by login state; without a position fix nothing else
                // happens.
                if (TextUtils.isEmpty(UserManager.getInstance().getUserInfo().getToken())) {
                    EventTracker.trackEvent("未登录", "定位");
                } else {
                    EventTracker.trackEvent("登录状态首页", "定位");
                }
                if (LocationManager.getInstance().getLocation() != null) {
                    // Far from the user (over 200) the map recentres and the icon changes back to
                    // refresh; near, bikes are reloaded around the centre, with the spinner
                    // cleared by the request callbacks.
                    if (LocationManager.getInstance()
                            .getDistance(mapController.getCenter(), LocationManager.getInstance().getLocation()) > 200) {
                        mapController.moveTo(LocationManager.getInstance().getLocation(), true);
                        positionRefreshImage.setImageResource(R.drawable.map_circle_refresh);
                    } else {
                        positionRefreshImage.setVisibility(View.GONE);
                        positionRefreshProgress.setVisibility(View.VISIBLE);
                        setScanTopMargin(mapController.getCenter().getLongitude(),
                                mapController.getCenter().getLatitude());
                    }
                }
            }
        });

        /**
         * 3D按钮
         */
        position3DLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackEvent("取车中", "定位");
                if (LocationManager.getInstance().getLocation() != null) {
                    // Recentres only when over 200 from the user, then picks the icon from map
                    // mode 1 or 0; other modes keep the current icon.
                    if (LocationManager.getInstance()
                            .getDistance(mapController.getCenter(), LocationManager.getInstance().getLocation()) > 200) {
                        mapController.moveTo(LocationManager.getInstance().getLocation(), true);
                        if (mapController.getMapMode() == 1) {
                            position3DImage.setImageResource(R.drawable.map_circle_position_3d);
                        } else if (mapController.getMapMode() == 0) {
                            position3DImage.setImageResource(R.drawable.map_circle_position);
                        }
                    }
                }
            }
        });

        /**
         * 定位按钮
         */
        positionUseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentBean instanceof BGUseBikeBean) {
                    if (((BGUseBikeBean) currentBean).getBike().getType() == 0) {
                        EventTracker.trackEvent("用车中", "定位");
                    } else {
                        EventTracker.trackEvent("用车中－简骑版", "定位");
                    }
                }
                if (LocationManager.getInstance().getLocation() != null) {
                    mapController.moveTo(LocationManager.getInstance().getLocation(), true);
                }
            }
        });

        /**
         * 扫码
         */
        scanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(UserManager.getInstance().getUserInfo().getToken())) {
                    EventTracker.trackEvent("扫码解锁", "登录状态首页");
                    // Unlocking goes straight ahead when both auth status and deposit status are
                    // 1; otherwise authentication runs first and unlocking follows only on
                    // "STATUS_SUCCESS".
                    if ((UserManager.getInstance().getUserInfo().getAuthStatus() == 1)
                            && (UserManager.getInstance().getUserInfo().getDepositStatus() == 1)) {
                        BGMapUnlockActivity.startBare(BGMainActivity.this);
                    } else {
                        AuthManager.getInstance().authenticate(BGMainActivity.this, new AuthManager.AuthenticateCallback() {
                            @Override
                            public void onResult(String errorCode) {
                                if ("STATUS_SUCCESS".equals(errorCode)) {
                                    BGMapUnlockActivity.startBare(BGMainActivity.this);
                                }
                            }
                        });
                    }
                } else {
                    EventTracker.trackEvent("扫码解锁", "未登录");
                    ReceiverHolder.getInstance().showLogin(BGMainActivity.this);
                }
            }
        });

        /**
         * 结束用车
         */
        finishUseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackEvent("用车中－简骑版", "结束用车");
                double lng = 0;
                double lat = 0;
                // Same checks as endUseBike: no network shows a toast, a 0,0 position asks for GPS
                // (request code 7), otherwise a confirm dialog with request code 5 leads to
                // endUseBike(0).
                if (LocationManager.getInstance().getLocation() != null) {
                    lng = LocationManager.getInstance().getLocation().getLongitude();
                    lat = LocationManager.getInstance().getLocation().getLatitude();
                }
                if (!NetworkUtils.isNetworkAvailable(ApplicationCn.getInstance())) {
                    ToastUtils.show(R.string.tv_net_network_connection_failure);
                } else if ((lng == 0) && (lat == 0)) {
                    BGCommonDialogActivity.start(BGMainActivity.this, null,
                            "请在设置中打开GPS定位后重试结束用车", "取消", "去设置", false, 7);
                } else {
                    BGCommonDialogActivity.start(BGMainActivity.this, null,
                            "确认已手动落锁并已操作复位密码？", "取消", "已手动落锁", true, 5);
                }
            }
        });

        activityHeadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taller than ad_full means expanded, so it collapses; exactly ad_normal expands;
                // any other height, such as 0 or mid-animation, is ignored.
                if (activityLayout.getMeasuredHeight() > getResources()
                        .getDimensionPixelSize(R.dimen.ad_full)) {
                    collapseAdPanel();
                } else if (activityLayout.getMeasuredHeight() == getResources()
                        .getDimensionPixelSize(R.dimen.ad_normal)) {
                    expandAdPanel();
                }
            }
        });

        // The fragments report user actions back through onHomeAction, onFindAction and
        // onMenuAction.
        bikeInfoFragment.setListener(this);
        findBikeFragment.setListener(this);
        leftFragment.setListener(this);
    }

    /**
     * 广播接收者（登录状态改变）
     */
    private final class LoginStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Login refreshes order state and marks nearby bikes for reload on the next fix.
            // Logout also closes the drawer on next resume, hides the message, and restarts this
            // activity through the application context (so FLAG_ACTIVITY_NEW_TASK is required),
            // asking for the login window after a token timeout or when requested.
            if (intent.getAction().equals("com.jallelor.bluegogo.loginsuccess")) {
                refreshPending = true;
                OrderStateManager.getInstance().refresh();
                guideLayout.setVisibility(View.GONE);
            } else if (intent.getAction().equals("com.jallelor.bluegogo.logout")) {
                drawerResetPending = true;
                refreshPending = true;
                OrderStateManager.getInstance().refresh();
                guideLayout.setVisibility(View.VISIBLE);
                messageLayout.setVisibility(View.GONE);
                if ((intent.getBooleanExtra("token_timeout", false))
                        || (intent.getBooleanExtra("showLoginWindow", false))) {
                    startWithWindowFlags(ApplicationCn.getInstance(), "SHOW_LOGIN_WINDOW", Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    startWithFlags(ApplicationCn.getInstance(), Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            } else if (intent.getAction().equals("com.jallelor.bluegogo.user.freeze")) {
                // A freeze broadcast restarts this activity with the freeze window, which
                // handleIntent opens.
                startWithWindowFlags(ApplicationCn.getInstance(), "SHOW_FREEZE_WINDOW", Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
    }

    /**
     * 广播接收者（调试位置）
     */
    private final class DebugLocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_DEBUG_LOCATION")) {
                if ("yingyongbao".equals("defaultFlavor")) {
                    mapController.setDebugLocation(PrefsUtil.getString(BGMainActivity.this, "DEBUG_LOCATION"));
                }
            }
        }
    }

    /**
     * 按状态切换界面
     */
    public void switchState(int stateInt) {
        // Only sets visibility and layout; per-state data work happens in setState. States 0 and 6
        // share one layout, and an open bike panel keeps pin and scan button hidden there.
        switch (stateInt) {
            case 0:
                topBar.setVisibility(View.VISIBLE);
                findTopLayout.setVisibility(View.GONE);
                centerTipStatus.setVisibility(View.GONE);
                centerPinLayout.setVisibility(View.VISIBLE);
                positionRefreshLayout.setVisibility(View.VISIBLE);
                position3DLayout.setVisibility(View.GONE);
                positionUseLayout.setVisibility(View.GONE);
                scanLayout.setVisibility(View.VISIBLE);
                setScanTopMargin(false);
                if (bikeInfoContainer.getMeasuredHeight() != 0) {
                    centerPinLayout.setVisibility(View.GONE);
                    scanLayout.setVisibility(View.GONE);
                }
                finishUseText.setVisibility(View.GONE);
                activityLayout.setVisibility(View.VISIBLE);
                findBikeFragment.hide(false);
                useBikeContainer.setVisibility(View.GONE);
                unlockingLayout.setVisibility(View.GONE);
                // Map mode 1 is switched back to 0 when leaving state 1; it is not reset in state
                // 2 or in unknown states.
                if (mapController.getMapMode() == 1) {
                    mapController.setMapMode(0);
                }
                break;
            case 1:
                topBar.setVisibility(View.GONE);
                findTopLayout.setVisibility(View.VISIBLE);
                centerTipStatus.setVisibility(View.GONE);
                centerTipText.setVisibility(View.GONE);
                centerPinLayout.setVisibility(View.GONE);
                positionRefreshLayout.setVisibility(View.GONE);
                position3DLayout.setVisibility(View.VISIBLE);
                positionUseLayout.setVisibility(View.GONE);
                scanLayout.setVisibility(View.VISIBLE);
                // The find margin is set without animation; cancelReserve later animates it back.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scanLayout
                        .getLayoutParams();
                params.topMargin = getResources()
                        .getDimensionPixelSize(R.dimen.map_scan_top_margin_find);
                scanLayout.setLayoutParams(params);
                // If a reservation starts while the bike panel is open, the panel is hidden and
                // the scan button shown again.
                if (bikeInfoContainer.getMeasuredHeight() != 0) {
                    positionRefreshLayout.setClickable(true);
                    scanLayout.startAnimation(scanShowAnimation);
                    bikeInfoFragment.hide();
                }
                finishUseText.setVisibility(View.GONE);
                activityLayout.setVisibility(View.GONE);
                findBikeFragment.show(false);
                useBikeContainer.setVisibility(View.GONE);
                unlockingLayout.setVisibility(View.GONE);
                break;
            case 3:
                topBar.setVisibility(View.GONE);
                findTopLayout.setVisibility(View.GONE);
                centerTipStatus.setVisibility(View.GONE);
                centerTipText.setVisibility(View.GONE);
                centerPinLayout.setVisibility(View.GONE);
                positionRefreshLayout.setVisibility(View.GONE);
                position3DLayout.setVisibility(View.GONE);
                positionUseLayout.setVisibility(View.VISIBLE);
                scanLayout.setVisibility(View.GONE);
                setScanTopMargin(false);
                // The finish-ride button appears only for in-use bikes whose type is not 0; with
                // any other bean it keeps its current visibility.
                if (currentBean instanceof BGUseBikeBean) {
                    if (((BGUseBikeBean) currentBean).getBike().getType() == 0) {
                        finishUseText.setVisibility(View.GONE);
                    } else {
                        finishUseText.setVisibility(View.VISIBLE);
                    }
                }
                activityLayout.setVisibility(View.GONE);
                findBikeFragment.hide(false);
                useBikeContainer.setVisibility(View.VISIBLE);
                unlockingLayout.setVisibility(View.GONE);
                if (mapController.getMapMode() == 1) {
                    mapController.setMapMode(0);
                }
                break;
            case 2:
                topBar.setVisibility(View.GONE);
                findTopLayout.setVisibility(View.GONE);
                centerTipStatus.setVisibility(View.GONE);
                centerTipText.setVisibility(View.GONE);
                centerPinLayout.setVisibility(View.GONE);
                positionRefreshLayout.setVisibility(View.GONE);
                position3DLayout.setVisibility(View.GONE);
                positionUseLayout.setVisibility(View.GONE);
                scanLayout.setVisibility(View.GONE);
                setScanTopMargin(false);
                finishUseText.setVisibility(View.GONE);
                activityLayout.setVisibility(View.GONE);
                findBikeFragment.hide(false);
                useBikeContainer.setVisibility(View.GONE);
                unlockingLayout.setVisibility(View.VISIBLE);
                break;
            case 6:
                topBar.setVisibility(View.VISIBLE);
                findTopLayout.setVisibility(View.GONE);
                centerTipStatus.setVisibility(View.GONE);
                centerPinLayout.setVisibility(View.VISIBLE);
                positionRefreshLayout.setVisibility(View.VISIBLE);
                position3DLayout.setVisibility(View.GONE);
                positionUseLayout.setVisibility(View.GONE);
                scanLayout.setVisibility(View.VISIBLE);
                setScanTopMargin(false);
                if (bikeInfoContainer.getMeasuredHeight() != 0) {
                    centerPinLayout.setVisibility(View.GONE);
                    scanLayout.setVisibility(View.GONE);
                }
                finishUseText.setVisibility(View.GONE);
                activityLayout.setVisibility(View.VISIBLE);
                findBikeFragment.hide(false);
                useBikeContainer.setVisibility(View.GONE);
                unlockingLayout.setVisibility(View.GONE);
                if (mapController.getMapMode() == 1) {
                    mapController.setMapMode(0);
                }
                break;
            default:
                if (!"yingyongbao".equals("defaultFlavor")) {
                    topBar.setVisibility(View.GONE);
                }
                findTopLayout.setVisibility(View.GONE);
                // Unknown states, including the initial -1 value, show a retry tip that re-syncs
                // order state from the manager.
                centerTipStatus.setVisibility(View.VISIBLE);
                centerTipStatus.setText("网络不给力，请点击重试");
                centerTipStatus.setTextColor(getResources().getColor(R.color.common_blue_0090FF));
                centerTipStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderStateManager.getInstance().refresh();
                    }
                });
                centerPinLayout.setVisibility(View.VISIBLE);
                positionRefreshLayout.setVisibility(View.GONE);
                position3DLayout.setVisibility(View.GONE);
                positionUseLayout.setVisibility(View.GONE);
                scanLayout.setVisibility(View.GONE);
                setScanTopMargin(false);
                finishUseText.setVisibility(View.GONE);
                activityLayout.setVisibility(View.GONE);
                findBikeFragment.hide(false);
                useBikeContainer.setVisibility(View.GONE);
                unlockingLayout.setVisibility(View.GONE);

                break;
        }
    }

    /**
     * 设置状态
     *
     * @param stateInt
     * @param bean
     */
    public synchronized void setState(int stateInt, BGBaseBean bean) {
        // currentBean is set before switchState because state 3 reads it there for the bike type;
        // currentState is set last so the cases below compare against the previous state.
        currentBean = bean;
        switchState(stateInt);

        switch (stateInt) {
            case 0:
                // Leaving state 3 or 1 for state 0 queues a bike reload on the next fix; leaving 1
                // also drops the reserved bike's marker and route.
                if (currentState == 3) {
                    refreshPending = true;
                }
                if (currentState == 1) {
                    refreshPending = true;
                    nearbyBikes.clear();
                    mapController.clearMarkers();
                    mapController.clearRoute();
                }
                // An order bean in state 0 opens its detail page once: the manager's bean is
                // cleared so the next re-sync passes no order.
                if ((bean != null) && (bean instanceof BGOrderBean)) {
                    BGOrderDetailActivity.launch(BGMainActivity.this, (BGOrderBean) currentBean);
                    OrderStateManager.getInstance().setBean((BGBaseBean) null);
                }
                break;
            case 1:
                BGReserveBean reserveBean = (BGReserveBean) currentBean;
                // The map then shows only the reserved bike, which showBikeIcon and showBikePin
                // look up in nearbyBikes.
                addBikeMarker(reserveBean.getBike());

                // The deadline is multiplied by 1000 before the countdown starts, e.g. 900 becomes
                // 900000.
                findCountDown.start((long) reserveBean.getDeadline() * 1000);
                findNumberText.setText("NO." + reserveBean.getBike().getNo());
                showBikeIcon(reserveBean.getBike().getNo());
                showBikePin(reserveBean.getBike().getNo());

                break;
            case 3:
                // A ride clears bike markers and route and recentres on the user when a fix
                // exists.
                nearbyBikes.clear();
                mapController.clearMarkers();
                mapController.clearRoute();
                if (LocationManager.getInstance().getLocation() != null) {
                    mapController.moveTo(LocationManager.getInstance().getLocation(), true);
                }
                useBikeFragment.setUseBike((BGUseBikeBean) currentBean);
                break;
            case 6:
                BGOrderBean orderBean = (BGOrderBean) currentBean;
                // Coming from state 3, the unpaid page opens directly; otherwise the dialog
                // (request code 2) appears once per order id, e.g. repeated re-syncs for order "A"
                // show it once, and a new order "B" shows it again.
                if (currentState == 3) {
                    refreshPending = true;
                    lastUnpaidOrderId = orderBean.getOrderId();
                    BGOrderUnpayActivity.start(this, orderBean);
                } else if (!orderBean.getOrderId().equals(lastUnpaidOrderId)) {
                    lastUnpaidOrderId = orderBean.getOrderId();
                    BGCommonDialogActivity.start(BGMainActivity.this, null,
                            "您有未支付订单，支付完成后才能继续使用",
                            "稍后支付", "立即支付", false,
                            2);
                }
                break;
            default:
                break;
        }
        currentState = stateInt;
    }

    /**
     * 显示车辆位置信息
     *
     * @param bikeNo
     */
    private void showBikeIcon(final String bikeNo) {
        // The cache maps bike numbers to address strings. Showing depends on state: bike panel in
        // states 0 and 6, find panel in state 1. A miss needs the bike in nearbyBikes for its
        // coordinates.
        if (bikeIconUrlCache.get(bikeNo) != null) {
            // 显示车辆信息
            if ((currentState == 0)
                    || (currentState == 6)) {
                bikeInfoFragment.setAddress(bikeIconUrlCache.get(bikeNo));
            } else if (currentState == 1) {
                findBikeFragment.setAddress(bikeIconUrlCache.get(bikeNo));
            }
        } else {
            // 查询车辆位置信息
            bikeInfoRequestId = UUID.randomUUID().toString();
            LocationManager.getInstance().searchAddress(this, bikeInfoRequestId,
                    new LatLng(
                            nearbyBikes.get(bikeNo).getLongitude(),
                            nearbyBikes.get(bikeNo).getLatitude()),
                    new MarkerCallback() {
                        @Override
                        public void onAddressResult(String requestId, String responseString) {
                            // Every reply is cached, but only the newest request updates the
                            // panel.
                            bikeIconUrlCache.put(bikeNo, responseString);
                            if (requestId.equals(bikeInfoRequestId)) {
                                // 显示车辆信息
                                if (currentState == 1) {
                                    findBikeFragment.setAddress(responseString);
                                } else if ((currentState == 0)
                                        || (currentState == 6)) {
                                    bikeInfoFragment.setAddress(responseString);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 显示到车辆的路线
     *
     * @param bikeNo
     */
    private void showBikePin(final String bikeNo) {
        // The route start is fixed at the first tap (map centre, else user fix) and kept until
        // onMapClick clears it; with neither available no route is drawn.
        mapController.clearRoute();

        // 确定路线起点
        if (pinLatLng == null) {
            if (mapController.getCenter() != null) {
                pinLatLng = mapController.getCenter();
            } else {
                if (LocationManager.getInstance().getLocation() == null) {
                    return;
                } else {
                    pinLatLng = LocationManager.getInstance().getLocation();
                }
            }
        }

        // 查询路线
        final String driveCacheKey = pinLatLng.getLatitude() + "_" + pinLatLng.getLongitude() + "_" +
                nearbyBikes.get(bikeNo).getLatitude() + "_" +
                nearbyBikes.get(bikeNo).getLongitude();
        if (bikeMarkerCache.get(driveCacheKey) != null) {
            if ((currentState == 0)
                    || (currentState == 6)) {
                bikeInfoFragment.setRoute(bikeMarkerCache.get(driveCacheKey));
            } else if (currentState == 1) {
                findBikeFragment.setRoute(bikeMarkerCache.get(driveCacheKey));
            }
            // Hiding the centre pin while a route is drawn avoids a second marker over the pin
            // bitmap that drawRoute places.
            centerPinLayout.setVisibility(View.INVISIBLE);
            mapController.drawRoute(bikeMarkerCache.get(driveCacheKey).getRoutePoints(),
                    BitmapFactory.decodeResource(getResources(), R.drawable.map_pin));
        } else {
            pinRequestId = UUID.randomUUID().toString();
            LocationManager.getInstance().searchRoute(this, pinRequestId, pinLatLng,
                    new LatLng(
                            nearbyBikes.get(bikeNo).getLongitude(),
                            nearbyBikes.get(bikeNo).getLatitude()),
                    new MarkerCallback() {
                        @Override
                        public void onRouteResult(String requestId,
                                      MarkerInfo info) {
                            bikeMarkerCache.put(driveCacheKey, info);
                            if (requestId.equals(pinRequestId)) {
                                // 显示车辆信息
                                if ((currentState == 0)
                                        || (currentState == 6)) {
                                    bikeInfoFragment.setRoute(info);
                                } else if (currentState == 1) {
                                    findBikeFragment.setRoute(info);
                                }

                                centerPinLayout.setVisibility(View.INVISIBLE);
                                mapController.drawRoute(info.getRoutePoints(),
                                        BitmapFactory.decodeResource(getResources(),
                                                R.drawable.map_pin));
                            }
                        }
                    });
        }
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        UpdateChecker checker = new UpdateChecker(this, false);
        // The flag is set before the check, so a failed check is not retried on later fixes.
        updateChecked = true;
        checker.check();
    }

    /**
     * 加载广告
     */
    private void loadAd() {
        ActivityListRequest request = new ActivityListRequest(
                LocationManager.getInstance().getCity());
        request.setCallback(new ResponseCallback() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // Clearing the flag on failure lets the next position fix request again.
                adRequesting = false;
            }

            @Override
            public void onResult(Map<String, ?> extra, Map<String, ?> params) {
                // Only the first entry of the list is used; with an empty list adInfo stays null,
                // so the ad bar and panel methods do nothing.
                adRequested = true;
                List<BGAdInfoBean> bikeList = (List<BGAdInfoBean>) extra.get("activityList");
                if (!bikeList.isEmpty()) {
                    adInfo = bikeList.get(0);
                    adTitleText.setText(adInfo.getTitle());
                    if (!TextUtils.isEmpty(adInfo.getIcon())) {
                        adIconView.setImageURI(Uri.parse(adInfo.getIcon()));
                    }

                    BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void a(String id, Throwable throwable) {
                        }

                        @Override
                        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                        }

                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                            // adRequesting is cleared only once the final image is set, so the bar
                            // and panel wait until the picture is ready.
                            if (imageInfo != null) {
                                adRequesting = false;
                            }
                        }
                    };
                    AbstractDraweeController controller = Fresco.a().setControllerListener(listener)
                            .setUri(Uri.parse(adInfo.getImage())).k();
                    adImageView.setController(controller);
                    adImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clicks with an empty URL do nothing; otherwise the URL opens and
                            // city and activity id are tracked.
                            if (!TextUtils.isEmpty(adInfo.getUrl())) {
                                UrlOpener.open(adInfo.getUrl(), BGMainActivity.this);

                                HashMap<String, String> exParam = new HashMap<>();
                                exParam.put("city", LocationManager.getInstance().getCity());
                                exParam.put("activityId", adInfo.getActivityId());
                                EventTracker.trackEvent("活动弹窗", "点击", exParam);
                            }
                        }
                    });
                }

            }
        });
        // Set before executing so position fixes arriving during the request do not start another
        // one.
        adRequesting = true;
        RequestManager.execute(request);
    }

    /**
     * 收起消息
     */
    private void collapseMessage(final String messageId) {
        // Shrinks the bar from its current width to message_height over 300 ms; a call made while
        // another message animation runs is dropped. At the end a message id is marked read, and
        // without one the collapsed bar expands again on tap.
        if (!messageAnimating) {
            ValueAnimator animator = ValueAnimator.ofInt(
                    messageLayout.getMeasuredWidth(), getResources()
                            .getDimensionPixelSize(R.dimen.message_height));
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageLayout
                            .getLayoutParams();
                    params.width = (Integer) (animation.getAnimatedValue());
                    messageLayout.setLayoutParams(params);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    messageAnimating = false;
                    messageShrunk = false;

                    if (!TextUtils.isEmpty(messageId)) {
                        MessageManager.getInstance().markRead(messageId);
                    } else {
                        messageLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                expandMessage();
                            }
                        });
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            messageAnimating = true;
            animator.start();
        }
    }

    /**
     * 展开广告面板
     */
    private void expandAdPanel() {
        if ((adInfo != null) && (adRequested) && (!adRequesting) && (!adExpanding)) {
            // Target is halfway between ad_full and the bottom area's height, e.g. bottom 1000 and
            // ad_full 400 give (1000-400)/2+400 = 700.
            final int targetHeight = (bottomLayout.getMeasuredHeight() -
                            getResources().getDimensionPixelSize(R.dimen.ad_full)) / 2
                     + getResources().getDimensionPixelSize(R.dimen.ad_full);
            ValueAnimator animator = ValueAnimator.ofInt(
                    activityLayout.getMeasuredHeight(), targetHeight);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activityLayout
                            .getLayoutParams();
                    params.height = (Integer) (animation.getAnimatedValue());
                    // The top margin shrinks from fl_activity_margin_top to 0 while the buttons
                    // scale down, the alpha formula reaches 0 at half progress, and the backdrop
                    // darkens up to alpha 178.
                    params.topMargin = (int) (
                            (1 - animation.getAnimatedFraction()) * getResources()
                                    .getDimensionPixelSize(R.dimen.fl_activity_margin_top));
                    activityLayout.setLayoutParams(params);

                    activityCard.setCardBackgroundColor(0xFFFFFFFF);
                    activityHeadImage.setVisibility(View.GONE);

                    buttonLayout.setScaleX(1 - animation.getAnimatedFraction());
                    buttonLayout.setScaleY(1 - animation.getAnimatedFraction());
                    buttonLayout.setAlpha(1 - 2 * animation.getAnimatedFraction());
                    // At full progress the buttons hide and tapping the darkened area collapses
                    // the panel.
                    if (animation.getAnimatedFraction() == 1) {
                        buttonLayout.setVisibility(View.INVISIBLE);
                        bottomLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                collapseAdPanel();
                            }
                        });
                    }
                    bottomLayout.setClickable(true);
                    bottomLayout.setBackgroundColor(Color.argb(
                            (int) (178 * animation.getAnimatedFraction()), 0, 0, 0));

                    adArrowImage.setRotationX(180 * animation.getAnimatedFraction());
                    bikeInfoContainer.setVisibility(View.GONE);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    bikeInfoContainer.setVisibility(View.GONE);
                    adExpanding = false;
                    // Records activity id plus day so later position fixes the same day only show
                    // the small bar.
                    PrefsUtil.putString(BGMainActivity.this, "lastExtendAdIdAndDate",
                            adInfo.getActivityId() + dateFormat.format(System.currentTimeMillis()));
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            adExpanding = true;
            animator.start();
        }
    }

    /**
     * 收起广告
     */
    private void collapseAdPanel() {
        // Reverses expandAdPanel back to ad_normal; alpha 2(f-0.5) reaches 0 at half progress, so
        // the buttons reappear in the second half. At the end the bike panel, card transparency
        // and head image come back.
        if ((adInfo != null) && (adRequested) && (!adRequesting)) {
            final int targetHeight = getResources()
                    .getDimensionPixelSize(R.dimen.ad_normal);
            ValueAnimator animator = ValueAnimator
                    .ofInt(activityLayout.getMeasuredHeight(), targetHeight);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activityLayout
                            .getLayoutParams();
                    params.height = (Integer) (animation.getAnimatedValue());
                    params.topMargin = (int) (animation.getAnimatedFraction() * getResources()
                            .getDimensionPixelSize(R.dimen.fl_activity_margin_top));
                    activityLayout.setLayoutParams(params);

                    buttonLayout.setScaleX(animation.getAnimatedFraction());
                    buttonLayout.setScaleY(animation.getAnimatedFraction());
                    buttonLayout.setAlpha(2 * (animation.getAnimatedFraction() - 0.5f));
                    buttonLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setOnClickListener(null);
                    if (animation.getAnimatedFraction() == 1) {
                        bottomLayout.setClickable(false);
                        bikeInfoContainer.setVisibility(View.VISIBLE);
                        activityCard.setCardBackgroundColor(0x00000000);
                        activityHeadImage.setVisibility(View.VISIBLE);
                    }
                    bottomLayout.setBackgroundColor(Color.argb(
                            (int) (178 * (1 - animation.getAnimatedFraction())), 0, 0, 0));

                    adArrowImage.setRotationX(180 * (1 - animation.getAnimatedFraction()));
                }
            });
            animator.start();
        }
    }

    /**
     * 显示广告条
     */
    private void showAdBar() {
        // Grows from height 0 to ad_normal, so it does nothing if the bar is already showing or
        // expanded.
        if ((adInfo != null) && (adRequested) && (!adRequesting) &&
                (activityLayout.getMeasuredHeight() == 0)) {
            final int targetHeight = getResources()
                    .getDimensionPixelSize(R.dimen.ad_normal);
            ValueAnimator animator = ValueAnimator.ofInt(
                    0, targetHeight);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activityLayout
                            .getLayoutParams();
                    params.height = (Integer) (animation.getAnimatedValue());
                    activityLayout.setLayoutParams(params);
                }
            });
            animator.start();

            EventTracker.trackEvent("活动弹窗", "打开");
        }
    }

    /**
     * 隐藏广告条
     */
    private void hideAdBar() {
        // Acts only at exactly ad_normal, so an expanded panel is left alone when a marker is
        // tapped.
        if ((adInfo != null) && (adRequested) && (!adRequesting) &&
                (activityLayout.getMeasuredHeight() == getResources()
                        .getDimensionPixelSize(R.dimen.ad_normal))) {
            ValueAnimator animator = ValueAnimator
                    .ofInt(getResources().getDimensionPixelSize(R.dimen.ad_normal), 0);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activityLayout
                            .getLayoutParams();
                    params.height = (Integer) (animation.getAnimatedValue());
                    activityLayout.setLayoutParams(params);
                }
            });
            animator.start();

            EventTracker.trackEvent("活动弹窗", "关闭");
        }
    }

    /**
     * 展开消息
     */
    private void expandMessage() {
        if (!messageAnimating) {
            // Widens the bar from message_height by the measured width of the current text, e.g.
            // 40 plus 200 gives 240.
            ValueAnimator animator = ValueAnimator.ofInt(getResources()
                            .getDimensionPixelSize(R.dimen.message_height),
                    getResources()
                            .getDimensionPixelSize(R.dimen.message_height) + (int) (messageText
                            .getPaint().measureText(messageText.getText().toString())));
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The collapsed bar's tap-to-expand listener is removed as soon as expansion
                    // runs.
                    messageLayout.setOnClickListener(null);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageLayout
                            .getLayoutParams();
                    params.width = (Integer) (animation.getAnimatedValue());
                    messageLayout.setLayoutParams(params);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    messageAnimating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            messageAnimating = true;
            animator.start();
        }
    }

    /**
     * 当点击HOME时
     *
     * @param widgetName
     */
    @Override
    public void onHomeAction(String widgetName) {
        switch (widgetName) {
            case "AC_RESERVE":
                reserveBike(0);

                // The activity-bike event is tracked right after the request is sent, whatever its
                // outcome.
                if ((selectedBike != null) && (selectedBike.getActivityId() != 0)) {
                    EventTracker.trackEvent("首页", "预约活动车");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 当点击FIND时
     *
     * @param widgetName
     */
    @Override
    public void onFindAction(String widgetName) {
        switch (widgetName) {
            case "AC_HELP":
                EventTracker.trackEvent("取车中", "取车帮助");
                BGMapHelpDialogActivity.start(this, 1);
                break;
            case "AC_RING":
                // Ringing needs a current reservation. The button stays disabled until failure, or
                // until minRingInterval seconds after success, e.g. "30" gives 30000 ms.
                if (currentBean instanceof BGReserveBean) {
                    EventTracker.trackEvent("取车中", "响铃");
                    double lng = 0;
                    double lat = 0;
                    if (LocationManager.getInstance().getLocation() != null) {
                        lng = LocationManager.getInstance().getLocation().getLongitude();
                        lat = LocationManager.getInstance().getLocation().getLatitude();
                    }
                    RingRequest request = new RingRequest(
                            ((BGReserveBean) currentBean).getBike().getNo(), lng, lat);
                    request.setCallback(new ResponseCallback() {
                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                            dismissLoading();
                            findBikeFragment.setRingEnabled(true);
                        }

                        @Override
                        public void onSuccess(Map<String, String> bean) {
                            dismissLoading();

                            showProgress(BGMainActivity.this);
                            findBikeContainer.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                    findBikeFragment.setRingEnabled(true);
                                }
                            }, 1000L *
                                    Long.parseLong((String) ConfigManager.getInstance().getConfig("minRingInterval")
                                            .get("value")));
                        }
                    });
                    showLoading(this, "正在加载");
                    findBikeFragment.setRingEnabled(false);
                    RequestManager.executeWithTag(request, String.valueOf(hashCode()));
                }
                break;
            default:
                break;
        }
    }

    public void confirmExit() {
        // A second press within 2000 ms exits and ends the process; e.g. presses 1500 ms apart
        // exit, 2500 ms apart show the toast again.
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            ToastUtils.show("再按一次退出程序");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
    }

    /**
     * 当点击Menu时
     *
     * @param widgetName
     */
    @Override
    public void onMenuAction(String widgetName) {
        // Unknown widget names are ignored.
        switch (widgetName) {
            case "AC_USER":
                BGUserInfoActivity.start((Context) this);
                break;
            case "AC_AUTH":
                AuthManager.getInstance().authenticate(this, null);
                break;
            case "AC_ORDER":
                BGOrderListActivity.launch((Context) this);
                break;
            case "AC_WALLET":
                BGWalletActivity.start((Context) this);
                break;
            case "AC_CREDIT":
                BGCreditListActivity.start((Context) this);
                break;
            case "AC_INVITE":
                BGWebPageActivity
                        .open(this, ApiConfig.WEB_BASE_URL + "/inviteFriend.html", false);
                break;
            case "AC_SETTING":
                BGSettingActivity.start((Context) this);
                break;
            case "AC_CARD":
                BGWalletCardActivity.start(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes match the dialogs started in this class: 1 cancel confirm, 2 unpaid order,
        // 4 reserve area dialog, 5 finish confirm, 6 end-ride area dialog, 7 GPS prompt.
        switch (requestCode) {
            case 1:
                if (resultCode == 2) {
                    cancelReserve(1);
                }
                break;
            case 2:
                if (resultCode == 2) {
                    BGOrderUnpayActivity.start(this, (BGOrderBean) currentBean);
                }
                break;
            case 4:
                if (resultCode == 1) {
                    reserveBike(1);
                }
            case 5:
                if ((resultCode == 2) && (currentBean instanceof BGUseBikeBean)) {
                    endUseBike(0);
                }
                break;
            case 6:
                if ((resultCode == 2) && (currentBean instanceof BGUseBikeBean)) {
                    endUseBike(1);
                }
                break;
            case 7:
                if (resultCode == 2) {
                    DeviceUtils.openGpsSettings(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 结束用车
     *
     * @param confirmed
     */
    private void endUseBike(int confirmed) {
        // A position of exactly 0,0 counts as no fix. Callers check for an in-use bean before
        // calling.
        double lng = 0;
        double lat = 0;
        if (LocationManager.getInstance().getLocation() != null) {
            lng = LocationManager.getInstance().getLocation().getLongitude();
            lat = LocationManager.getInstance().getLocation().getLatitude();
        }
        if (!NetworkUtils.isNetworkAvailable(ApplicationCn.getInstance())) {
            ToastUtils.show(R.string.tv_net_network_connection_failure);
        } else if ((lng == 0) && (lat == 0)) {
            BGCommonDialogActivity.start(BGMainActivity.this, null,
                    "请在设置中打开GPS定位后重试结束用车", "取消", "去设置", false, 7);
        } else {
            final BGUseBikeBean useBikeBean = ((BGUseBikeBean) currentBean);
            EndUseRequest request = new EndUseRequest(lng, lat, confirmed);
            request.setCallback(new ResponseCallback() {
                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    dismissLoading();
                    // 1011 opens an area dialog with request code 6, whose result 2 retries with
                    // confirmed=1; other failures only dismiss loading.
                    if (errorCode == 1011) {
                        BGEnclosureDialogActivity.start(BGMainActivity.this,
                                StringUtils.format(errorMessage, 14),
                                useBikeBean.getBike().getNo().substring(0, 3),
                                "继续停车", "先不停了",
                                6);
                    }
                }

                @Override
                public void onSuccess(BGBaseBean bean) {
                    dismissLoading();
                    // A finished order with status 0 opens its detail page; order state is
                    // refreshed in both branches.
                    if ((bean instanceof BGOrderBean)
                            && (((BGOrderBean) bean).getStatus() == 0)) {
                        BGOrderDetailActivity.launch(BGMainActivity.this, (BGOrderBean) bean);
                        OrderStateManager.getInstance().refresh();
                    } else {
                        OrderStateManager.getInstance().refresh();
                    }
                }
            });
            showLoading(this, "正在结束用车");
            RequestManager.executeWithTag(request, String.valueOf(hashCode()));
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the double-press exit instead of the default finish.
        confirmExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Init views
        initViews(savedInstanceState);

        // Bind listeners
        bindListeners();

        // Register receiver
        LocalBroadcastManager
                .getInstance(this).registerReceiver(loginReceiver, new IntentFilter("com.jallelor.bluegogo.loginsuccess"));
        // The same receiver is registered once per action; unregistering it in onDestroy removes
        // all three registrations.
        LocalBroadcastManager
                .getInstance(this).registerReceiver(loginReceiver, new IntentFilter("com.jallelor.bluegogo.logout"));
        LocalBroadcastManager
                .getInstance(this).registerReceiver(loginReceiver, new IntentFilter("com.jallelor.bluegogo.user.freeze"));
        LocalBroadcastManager
                .getInstance(this).registerReceiver(debugLocationReceiver, new IntentFilter("ACTION_DEBUG_LOCATION"));

        // Handle intent
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregister receiver
        LocalBroadcastManager
                .getInstance(this).unregisterReceiver(debugLocationReceiver);
        LocalBroadcastManager
                .getInstance(this).unregisterReceiver(loginReceiver);

        // The process ends when this activity is destroyed.
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent lets onLocationUpdate see bikeNo and channel extras from
        // startForUnlock while this activity already exists.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 下次恢复时关闭抽屉
     */
    public static boolean drawerResetPending = false;

    /**
     * 下次定位时刷新附近车辆
     */
    public static boolean refreshPending = false;

    @Override
    protected void onResume() {
        super.onResume();

        if (drawerLayout.f(Gravity.LEFT)) {
            UserManager.getInstance().refreshUserInfo();
        }
        // Set on logout so the drawer is closed without animation on the next resume.
        if (drawerResetPending) {
            drawerLayout.b(Gravity.LEFT, false);
            drawerResetPending = false;
        }
        if (messageShrunk) {
            // Any earlier post is removed first so one 10-second collapse is pending.
            messageLayout.removeCallbacks(messageAutoHideTask);
            messageLayout.postDelayed(messageAutoHideTask, 10000);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Receivers exist only while started, so broadcasts sent while stopped are missed; pulling
        // state and message here catches up on them.
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(useStateReceiver, new IntentFilter("com.jallelor.bluegogo.businessservice.usestate"));
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(messageReceiver, new IntentFilter("com.jallelor.bluegogo.businessservice.message"));
        setState(OrderStateManager.getInstance().getState(),
                OrderStateManager.getInstance().getBean());
        showMessage(MessageManager.getInstance().getMessage());
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unregistered in onStop so state and message updates are not applied while the screen is
        // hidden; onStart re-syncs.
        LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(messageReceiver);
        LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(useStateReceiver);
    }
}
