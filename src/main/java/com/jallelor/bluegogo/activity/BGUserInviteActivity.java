/*
 * Shows the invite-friends screen with the invite reward amount and three share icons. onCreate
 * inflates the layout and then calls initViews, showInviteAmount and bindListeners in that order.
 * initViews must run first because the other two use the fields it assigns. Back taps finish the
 * activity. Each share tap hands off to ShareManager with its target and records an analytics
 * event.
 */
package com.jallelor.bluegogo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.businessservice.ShareManager;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.libcommon.billing.BillingReceiver;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;

import java.util.Map;

/**
 * 用户 -- 邀请好友
 */
public class BGUserInviteActivity extends LoadingActivity implements View.OnClickListener, BGTitleBar.OnTitleItemActionListener{
    private BGTitleBar titleBar = null;
    private TextView amountView = null; // 赠送金额textView
    private ImageView friendButton = null; // 微信好友
    private ImageView momentsButton = null; // 微信朋友圈
    private ImageView weiboButton = null; // 微博

    /**
     * init layout views after setContentView invoked
     */
    private void initViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.mipmap.common_back);

        amountView = (TextView) findViewById(R.id.tv_invite_amount);

        friendButton = (ImageView) findViewById(R.id.iv_friend);
        momentsButton = (ImageView) findViewById(R.id.iv_moments);
        weiboButton = (ImageView) findViewById(R.id.iv_weibo);
    }

    /**
     * Launches this screen from any context with no extras, so nothing here depends on intent
     * data.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, BGUserInviteActivity.class);
        context.startActivity(intent);
    }

    /**
     * 初始化数据：显示邀请有礼金额
     */
    private void showInviteAmount() {
        // The amount comes from the "inviteShareVoucher" config map, and the map returned by
        // getConfigMap is dereferenced without a null check. If "amount" is missing, value stays 0
        // and "0" is shown. A non-numeric amount makes parseInt throw NumberFormatException.
        Map<String,String> inviteMap = BillingReceiver.getInstance().getConfigMap("inviteShareVoucher");
        int value = 0;
        if (inviteMap.get("amount") != null) {
            value = Integer.parseInt(inviteMap.get("amount"));
        }
        // The amount is treated as hundredths of the shown unit. Exact multiples print as an
        // integer (500 gives "5"), and others print as a float (250 gives "2.5").
        if (value%100 == 0) {
            amountView.setText(value/100 + "");
        } else {
            amountView.setText(value/100f + "");
        }
    }

    /**
     * bind listeners to views
     */
    private void bindListeners() {
        titleBar.setOnTitleItemActionListener(this);

        friendButton.setOnClickListener(this);
        momentsButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
    }

    @Override
    public void onTitleItemAction(View view, String action, String itemId, String extra) {
        switch (itemId) {
            case "ID_LEFT_BTN_1":
                // back action
                finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_friend: // share to wx_friend
                // The int argument selects the WeChat target: 1 is passed for the friend icon and
                // 0 for the moments icon.
                ShareManager.getInstance().shareInviteToWx(1);
                EventTracker.trackEvent("","");
                break;
            case R.id.iv_moments: // share to wx_moments
                ShareManager.getInstance().shareInviteToWx(0);
                EventTracker.trackEvent("","");
                break;
            case R.id.iv_weibo: // share to weibo
                // The Weibo share is the only one that receives this activity as its context.
                ShareManager.getInstance().shareInviteToWeibo(this);
                EventTracker.trackEvent("","");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_invite);

        // The amount is filled before the listeners are bound, so the value is on screen before
        // any share tap can arrive.
        initViews();
        showInviteAmount();
        bindListeners();
    }
}
