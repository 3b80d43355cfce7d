/*
 * Shows a full-screen launch screen that then opens the main activity, choosing between two ad
 * paths in onCreate. When AdvertisementManager supplies an ad bean, its image is loaded with
 * Fresco under a five-second countdown that the skip area can cut short, and tapping the image
 * opens its URL. Otherwise a SplashAD fills the container and reports its own ticks and dismissal.
 * The canJump flag, shared by tryJumpToMain, onPause and onResume, keeps the jump to the main
 * screen from happening while the activity is in the background.
 */
package com.jallelor.bluegogo.module.other.activity;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.BGMainActivity;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.businessservice.advertisement.AdvertisementManager;
import com.jallelor.bluegogo.businessservice.advertisement.BGAdvertisementBean;
import com.jallelor.bluegogo.businessservice.openurl.UrlOpener;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * 启动页
 */

public class BGSplashActivity extends LoadingActivity {
    private View splashView;
    private RelativeLayout advertisementLayout;
    private FrameLayout adContainer;
    private SimpleDraweeView advertisementView;
    private FrameLayout skipLayout;
    private TextView skipText;

    private SplashAD splashAD;

    /**
     * Set by onResume and cleared by onPause; tryJumpToMain navigates only when it is already
     * true, otherwise it just records that a jump is pending.
     */
    private boolean canJump = false;

    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        splashView = (View) findViewById(R.id.v_splash);

        advertisementLayout = (RelativeLayout) findViewById(R.id.rl_advertisement);
        adContainer = (FrameLayout) findViewById(R.id.fl_container);
        advertisementView = (SimpleDraweeView) findViewById(R.id.sdv_advertisement);
        skipLayout = (FrameLayout) findViewById(R.id.fl_skip);
        skipText = (TextView) findViewById(R.id.tv_skip);

        BGAdvertisementBean advertisementBean = AdvertisementManager.getInstance().getAdvertisement();
        if (advertisementBean != null) {
            //有广告
            countDownTimer = new CountDownTimer(5000, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Rounds to whole seconds: 4560 ms left gives 4.56, shown as "5S", and 400 ms
                    // left gives "0S".
                    skipText.setText(String.valueOf(Math.round(millisUntilFinished / 1000f)) + "S");
                }

                @Override
                public void onFinish() {
                    tryJumpToMain();
                }
            };
            countDownTimer.start();

            // Cancelling first stops onFinish from calling tryJumpToMain again after the skip
            // already did.
            skipLayout.setOnClickListener(v -> {
                countDownTimer.cancel();
                tryJumpToMain();
            });

            BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

                }

                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                    // The splash cover is hidden only once a final image is set, so on a failed
                    // load it stays in place until the countdown ends.
                    if (imageInfo != null) {
                        splashView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(String id, Throwable throwable) {

                }
            };

            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(controllerListener)
                    .setUri(Uri.parse(advertisementBean.getImage()))
                    .build();
            advertisementView.setController(controller);

            if (!TextUtils.isEmpty(advertisementBean.getUrl())) {
                // The click handler is attached only when the ad has a URL; the timer is cancelled
                // so onFinish cannot navigate a second time, and the main activity is started
                // before the URL is opened.
                advertisementView.setOnClickListener(view -> {
                    countDownTimer.cancel();
                    BGMainActivity.start(this);
                    UrlOpener.open(advertisementBean.getUrl(), this, advertisementBean.isSharable());
                    finish();
                });
            }
        } else {
            //没有广告
            splashAD = new SplashAD(this, adContainer, skipLayout, "YOUR_GDT_APP_ID", "YOUR_SPLASH_POS_ID", new SplashADListener() {
                @Override
                public void onADDismissed() {
                    tryJumpToMain();
                }

                @Override
                public void onNoAD(AdError adError) {
                    // Unlike dismissal, a missing ad goes straight to the main activity without
                    // checking canJump.
                    BGMainActivity.start(BGSplashActivity.this);
                    finish();
                }

                @Override
                public void onADPresent() {
                    splashView.setVisibility(View.GONE);
                }

                @Override
                public void onADClicked() {

                }

                @Override
                public void onADTick(long l) {
                    skipText.setText(String.valueOf(Math.round(l / 1000f)) + "S");
                }
            }, 0);
        }
    }

    /**
     * Trace: after onResume canJump is true, so the first call navigates; if the countdown ends
     * while paused, the call only sets canJump to true, and the next onResume sees it and
     * navigates then.
     */
    private void tryJumpToMain() {
        if (canJump) {
            BGMainActivity.start(this);
            finish();
        } else {
            canJump = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for the back and home key codes keeps the default handling from running,
        // so the screen waits for its own countdown or ad.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        canJump = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A jump requested while paused is carried out here; setting canJump afterwards lets the
        // next tryJumpToMain navigate at once.
        if (canJump) {
            tryJumpToMain();
        }
        canJump = true;
    }
}
