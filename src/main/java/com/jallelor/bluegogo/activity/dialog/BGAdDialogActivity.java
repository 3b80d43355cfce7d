/*
 * Shows an advertisement image from the bean passed in the intent, and closes itself when the bean
 * or its image address is missing. Before Fresco loads the image, it looks the image up in
 * Fresco's main disk cache; if the image is there, it reads only the dimensions from the cached
 * file. Tapping the image opens the ad's web page when it has one, and the close button closes the
 * dialog; both record an analytics event.
 */
package com.jallelor.bluegogo.activity.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.BGWebPageActivity;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.bean.BGAdInfoBean;
import com.jallelor.bluegogo.libcommon.business.user.UserInfoManager;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;

public class BGAdDialogActivity extends LoadingActivity implements View.OnClickListener {
    private BGAdInfoBean adInfo;
    private SimpleDraweeView adImage;

    private View container;

    private void setupViews() {

        // Needs setContentView done and adInfo read first, as onCreate does; the return after
        // finish keeps the view lookups from running on an empty ad.
        if (adInfo == null || TextUtils.isEmpty(adInfo.getImage())) {
            finish();
            return;
        }

        container = findViewById(R.id.ll_container);
        findViewById(R.id.iv_ad_btn_close).setOnClickListener(this);
        adImage = (SimpleDraweeView) findViewById(R.id.sdv_ad_image);
        adImage.setOnClickListener(this);

        ImageRequest imageRequest = ImageRequest.fromUri(adInfo.getImage());
        Fresco.getImagePipeline().isInDiskCacheSync(imageRequest);

        // Built the way Fresco keys encoded images for this request, so the lookup below finds the
        // file the pipeline stored.
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, null);

        if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
            File imagePath = ((FileBinaryResource) ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey)).getFile();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile only fills the options' width and height and
            // allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath.getAbsolutePath(), options);
            options.inJustDecodeBounds = false;
        } else {
            Log.e("BGAdPopWindow", "path = null");
        }

        adImage.setImageURI(Uri.parse(adInfo.getImage()));
        adImage.setOnClickListener(this);
    }

    public static void start(Context context, BGAdInfoBean adInfo) {
        Intent starter = new Intent(context, BGAdDialogActivity.class);
        // The key "BGAdInfoBean" must match the one onCreate reads; the bean travels as a
        // Serializable extra.
        starter.putExtra("BGAdInfoBean", adInfo);
        context.startActivity(starter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sdv_ad_image://弹窗
                if (!TextUtils.isEmpty(adInfo.getUrl())) {
                    // finish only marks the activity to close, so it can still serve as the
                    // context for starting the web page next.
                    finish();
                    BGWebPageActivity.start(BGAdDialogActivity.this, adInfo.getUrl(), adInfo.getTitle(), false);
                }

                // Branches on whether the current user info holds an empty token.
                if (TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().getToken())) {
                    EventTracker.trackEvent("", "");
                } else {
                    EventTracker.trackEvent("", "");
                }
                break;
            default:
                // Reached by the close button, the only other view given this listener.
                finish();
                EventTracker.trackEvent("", "");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_ad);
        adInfo = (BGAdInfoBean) getIntent().getSerializableExtra("BGAdInfoBean");
        setupViews();
    }
}
