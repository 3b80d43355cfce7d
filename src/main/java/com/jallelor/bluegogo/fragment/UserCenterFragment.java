/*
 * Shows the user's profile page: avatar, nickname, verification state, distance and spending
 * totals, and entries for orders, wallet, credit, invite, feedback and settings. Taps on these
 * turn into action strings passed to a host UserCenterListener; the fragment itself opens nothing.
 * The page refreshes from UserInfoManager each time it becomes visible. It also refreshes when a
 * local broadcast with action com.jallelor.bluegogo.userinfo.update arrives while it is visible.
 * The receiver is registered in onCreateView and unregistered in onDestroyView, one pair per view.
 */
package com.jallelor.bluegogo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.base.BaseFragment;
import com.jallelor.bluegogo.libcommon.bean.BGUserInfoBean;
import com.jallelor.bluegogo.libcommon.billing.BillingReceiver;
import com.jallelor.bluegogo.libcommon.business.user.UserInfoManager;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.facebook.drawee.view.SimpleDraweeView;

import java.math.BigDecimal;

public class UserCenterFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Implemented by the host; receives one of the AC_ strings from onClick and acts on it.
     */
    public interface UserCenterListener{
        void onAction(String action);
    }

    /**
     * Broadcasts that arrive while the page is hidden are dropped; setUserVisibleHint brings the
     * page up to date when it is shown again.
     */
    private class UserInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (UserCenterFragment.this.isVisible()) {
                updateUserInfo();
            }
        }
    }

    private UserCenterListener listener;
    /**
     * One receiver instance is reused for every register and unregister pair.
     */
    private UserInfoReceiver receiver = new UserInfoReceiver();

    private SimpleDraweeView avatarView = null;
    private TextView nickView = null;
    private TextView authView = null;

    private LinearLayout distanceConsumeLayout = null;
    private TextView distanceView = null;
    private TextView consumeView = null;
    private LinearLayout orderLayout = null;
    private LinearLayout walletLayout = null;
    private LinearLayout creditLayout = null;
    private LinearLayout inviteLayout = null;
    private LinearLayout feedbackLayout = null;
    private LinearLayout settingLayout = null;
    public void setListener(UserCenterListener listener) {
        this.listener = listener;
    }
    @Override
    public void onClick(View v) {
        // Without a listener every tap is ignored, including the auth button, which then stays
        // enabled.
        if(listener == null)
        {
            return;
        }
        switch(v.getId())
        {
            case R.id.sdv_avatar:
                listener.onAction("AC_USER");
                EventTracker.trackEvent("", "");
                break;
            case R.id.tv_auth:
                // Disabling the button before handing off stops repeated taps from sending AC_AUTH
                // again; setUserVisibleHint(true) re-enables it.
                authView.setEnabled(false);
                listener.onAction("AC_AUTH");
                break;
            case R.id.ll_order:
                listener.onAction("AC_ORDER");
                EventTracker.trackEvent("", "");
                break;
            case R.id.ll_wallet:
                listener.onAction("AC_WALLET");
                EventTracker.trackEvent("", "");
                break;
            case R.id.ll_credit:
                listener.onAction("AC_CREDIT");
                EventTracker.trackEvent("", "");
                break;
            case R.id.ll_invite:
                listener.onAction("AC_INVITE");
                EventTracker.trackEvent("", "");
                break;
            case R.id.ll_feedback:
                // Feedback and auth taps send no tracking event, unlike the other entries.
                listener.onAction("AC_FEEDBACK");
                break;
            case R.id.ll_setting:
                listener.onAction("AC_SETTING");
                EventTracker.trackEvent("", "");
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user_center, null);


        bindViews(v);
        bindClickListeners();

        // Paired with unregisterReceiver in onDestroyView, so the receiver listens only while this
        // view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("com.jallelor.bluegogo.userinfo.update"));
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Replays the visibility hint on every resume, so a page that is showing refreshes its
        // data each time it returns to the foreground.
        setUserVisibleHint(isVisible());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A refresh is requested on every call, shown or not. The views are filled only when
        // visible, and they show what UserInfoManager holds at this moment.
        UserInfoManager.getInstance().refresh();
        if (isVisibleToUser) {
            updateUserInfo();
            // Re-enables the auth button that a tap on it disabled.
            authView.setEnabled(true);
        }
    }

    /**
     * Must run before bindClickListeners and updateUserInfo, which both use these fields.
     */
    private void bindViews(View v)
    {
        avatarView = (SimpleDraweeView)v.findViewById(R.id.sdv_avatar);
        nickView = (TextView)v.findViewById(R.id.tv_nick);
        authView = (TextView)v.findViewById(R.id.tv_auth);

        distanceConsumeLayout = (LinearLayout)v.findViewById(R.id.ll_distance_consume);
        distanceView = (TextView)v.findViewById(R.id.tv_distance);
        consumeView = (TextView)v.findViewById(R.id.tv_consume);
        orderLayout = (LinearLayout)v.findViewById(R.id.ll_order);
        walletLayout = (LinearLayout)v.findViewById(R.id.ll_wallet);
        creditLayout = (LinearLayout)v.findViewById(R.id.ll_credit);
        inviteLayout = (LinearLayout)v.findViewById(R.id.ll_invite);
        feedbackLayout = (LinearLayout)v.findViewById(R.id.ll_feedback);
        settingLayout = (LinearLayout)v.findViewById(R.id.ll_setting);
    }

    private void bindClickListeners()
    {
        avatarView.setOnClickListener(this);
        authView.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        creditLayout.setOnClickListener(this);
        inviteLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
    }

    /**
     * Fills the bound views from the cached user info, so bindViews must have run first.
     */
    private void updateUserInfo() {

        BGUserInfoBean userInfo = UserInfoManager.getInstance().getUserInfo();
        // Uri.parse throws NullPointerException on a null string, so the avatar URL must be
        // non-null.
        Uri uri = Uri.parse(userInfo.getAvatarImg());
        avatarView.setImageURI(uri);
        // Falls back to the mobile number when the nickname is null or empty.
        if (!TextUtils.isEmpty(userInfo.getNick())) {
            nickView.setText(userInfo.getNick());
        } else {
            nickView.setText(userInfo.getMobile());
        }
        // Auth status 1 shows the totals and hides the auth button; any other value does the
        // reverse.
        if (userInfo.getAuthStatus() == 1) {
            distanceConsumeLayout.setVisibility(View.VISIBLE);
            authView.setVisibility(View.GONE);
            // Values of 10000 or more are divided by 1000 and rounded up to a whole number: 12345
            // gives "13". Dividing by 1000 always yields an exact decimal, so divide needs no
            // rounding mode.
            if (userInfo.getDistance() >= 10000) {
                distanceView.setText(new BigDecimal(userInfo.getDistance()).divide(new BigDecimal(1000)).setScale(0, BigDecimal.ROUND_UP).toString());
            } else {
                // Zero is special-cased to show "0" instead of the "0.00" the two-decimal path
                // would give.
                if (userInfo.getDistance() == 0) {
                    distanceView.setText("0");
                } else {
                    // Smaller non-zero values keep two decimals, rounded up: 1234 gives "1.24" and
                    // 50 gives "0.05".
                    distanceView.setText(new BigDecimal(userInfo.getDistance()).divide(new BigDecimal(1000)).setScale(2, BigDecimal.ROUND_UP).toString());
                }
            }

            // Consumption uses the same thresholds and rounding as distance: 10000 gives "10",
            // 2500 gives "2.50".
            if (userInfo.getConsume() >= 10000) {
                consumeView.setText(new BigDecimal(userInfo.getConsume()).divide(new BigDecimal(1000)).setScale(0, BigDecimal.ROUND_UP).toString());
            } else {
                if (userInfo.getConsume() == 0) {
                    consumeView.setText("0");
                } else {
                    consumeView.setText(new BigDecimal(userInfo.getConsume()).divide(new BigDecimal(1000)).setScale(2, BigDecimal.ROUND_UP).toString());
                }
            }
        } else {
            distanceConsumeLayout.setVisibility(View.GONE);
            authView.setVisibility(View.VISIBLE);
        }

        // The invite entry shows only when all three config maps are non-empty; it hides if any
        // one of them is empty.
        if (BillingReceiver.getInstance().getConfigMap("inviteShareVoucher").size() == 0
                || BillingReceiver.getInstance().getConfigMap("weiboInviteShare").size() == 0
                || BillingReceiver.getInstance().getConfigMap("weixinInviteShare").size() == 0) {
            inviteLayout.setVisibility(View.GONE);
        } else {
            inviteLayout.setVisibility(View.VISIBLE);
        }
    }
}
