/*
 * Shows a raffle image as a dialog-style screen and opens a link when the image is tapped. The
 * static launcher passes the image address and the target link as intent extras, which onCreate
 * reads back after inflating the layout. Tapping the image and closing the screen each record an
 * analytics event.
 */
package com.jallelor.bluegogo.module.user.order.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.businessservice.openurl.UrlOpener;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 抽奖
 */
public class BGOrderRaffleDialogActivity extends LoadingActivity {

    private SimpleDraweeView raffleImageView;
    private ImageView closeButton;

    /**
     * The extra keys must match the ones read in loadRaffleImage and in the image click listener.
     */
    public static void launch(Context openActivity, String imgUrl, String openUrl) {
        Intent intent = new Intent(openActivity, BGOrderRaffleDialogActivity.class);
        intent.putExtra("raffleImage", imgUrl);
        intent.putExtra("raffleUrl", openUrl);
        openActivity.startActivity(intent);
    }
    
    private void initViews() {
        raffleImageView = (SimpleDraweeView) findViewById(R.id.sdv_image);
        closeButton = (ImageView) findViewById(R.id.iv_close);
    }
    
    private void loadRaffleImage() {
        // A null or empty image extra skips loading, so the view keeps whatever the layout gives
        // it.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("raffleImage"))) {
            raffleImageView.setImageURI(Uri.parse(getIntent().getStringExtra("raffleImage")));
        }
    }

    private void bindListeners() {
        raffleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen stays open after the link is opened; only the close button calls
                // finish here.
                UrlOpener.open(getIntent().getStringExtra("raffleUrl"), BGOrderRaffleDialogActivity.this);
                EventTracker.trackEvent("行程详情页面抽奖弹窗", "点击抽奖弹窗");
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_order_raffle);
        // This must run first, because the next two calls use the fields it sets.
        initViews();
        loadRaffleImage();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs on any destruction, such as the back key or a configuration change, not only
        // the close button.
        EventTracker.trackEvent("行程详情页面抽奖弹窗", "关闭抽奖弹窗");
    }
}
