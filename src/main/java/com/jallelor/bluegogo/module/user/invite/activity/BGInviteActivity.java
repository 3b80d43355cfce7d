/*
 * Shows the friend-invite screen, with the voucher reward read from the "inviteShareVoucher"
 * config and three share buttons. onCreate finds the views, fills in the reward text, then wires
 * up the back item and the share buttons. Each share tap hands off to ShareManager for WeChat
 * friends, WeChat Moments or Weibo, and logs an EventTracker event with the matching label.
 */
package com.jallelor.bluegogo.module.user.invite.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallelor.bluegogo.ApplicationCn;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.businessservice.ShareManager;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.libcommon.billing.BillingReceiver;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;

import java.util.Map;

public class BGInviteActivity extends LoadingActivity implements View.OnClickListener,BGTitleBar.OnTitleItemActionListener{
    private BGTitleBar titleBar = null;
    private TextView inviteButton = null;
    private TextView inviteAmountView = null;
    private ImageView friendButton = null;
    private ImageView momentsButton = null;
    private ImageView weiboButton = null;
    private LinearLayout inviteNumberLayout;
    private TextView inviteNumberView = null;

    /**
     * 初始化控件
     */
    private void initViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "好友邀请", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.drawable.common_titlebar_back);
        inviteNumberLayout = (LinearLayout) findViewById(R.id.ll_invite_number);
        inviteAmountView = (TextView) findViewById(R.id.tv_invite_amount);
        // The reward text, the invite button and the invite count text all use the typeface from
        // ApplicationCn.
        inviteAmountView.setTypeface(ApplicationCn.getTypeface());
        inviteButton = (TextView) findViewById(R.id.tv_invite);
        inviteButton.setTypeface(ApplicationCn.getTypeface());
        inviteNumberView = (TextView) findViewById(R.id.tv_invite_number);
        inviteNumberView.setTypeface(ApplicationCn.getTypeface());
        friendButton = (ImageView) findViewById(R.id.iv_friend);
        momentsButton = (ImageView) findViewById(R.id.iv_moments);
        weiboButton = (ImageView) findViewById(R.id.iv_weibo);
    }

    /**
     * 显示邀请的金额
     */
    private void showInviteAmount() {
        // Relies on getConfigMap returning a map. Only its "amount" entry is read.
        Map<String, String> attachment = BillingReceiver.getInstance().getConfigMap("inviteShareVoucher");
        int amount = 0;
        // A missing amount leaves 0, shown as "0元优惠券奖励". A non-numeric value makes parseInt throw.
        if(attachment.get("amount") != null) {
            amount = Integer.parseInt(attachment.get("amount"));
        }
        // The amount is divided by 100 for display: 500 shows as a whole "5元优惠券奖励", while 250
        // falls to float division and shows "2.5元优惠券奖励".
        if((amount % 100) == 0) {
            inviteAmountView.setText(amount/100 + "元优惠券奖励");
        } else {
            inviteAmountView.setText(amount/100f+ "元优惠券奖励");
        }
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        titleBar.setOnTitleItemActionListener(this);
        friendButton.setOnClickListener(this);
        momentsButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
    }

    /**
     * 处理titleBar事件
     */
    @Override
    public void onTitleItemAction(View view, String key, String action, String arg) {
        // Only the back item is handled, and it closes the screen.
        switch (action) {
            case "ID_LEFT_BTN_1":
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.iv_friend:
                // The friend and Moments buttons call the same WeChat share method, with 1 and 0
                // respectively. Weibo sharing needs this activity passed in.
                ShareManager.getInstance().shareInviteToWx(1);
                EventTracker.trackEvent("好友邀请","微信");
                break;
            case R.id.iv_moments:
                ShareManager.getInstance().shareInviteToWx(0);
                EventTracker.trackEvent("好友邀请","朋友圈");
                break;
            case R.id.iv_weibo:
                ShareManager.getInstance().shareInviteToWeibo(this);
                EventTracker.trackEvent("好友邀请","微博");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_invite);
        // showInviteAmount must come after initViews because it writes to inviteAmountView.
        initViews();
        showInviteAmount();
        bindListeners();
    }

    /**
     * Adds nothing beyond the base class behaviour.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
