/*
 * Screen shown while the user walks to a reserved bike. It starts route navigation between the
 * coordinates given to start, draws the turn arrow and the remaining distance and time from each
 * navigation update, and runs a countdown to the reservation deadline. Whether the screen stays
 * open depends on the shared use state: onStart and a local broadcast receiver both re-read it,
 * start the countdown for state 1, and otherwise stop navigation and finish. Menu items and
 * buttons send cancel-reservation and ring-bike requests, and dialog results return through
 * onActivityResult to confirm a cancel or end navigation. Lifecycle callbacks are forwarded to the
 * navigation manager.
 */
package com.jallelor.bluegogo.module.main.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallelor.bluegogo.ApplicationCn;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.base.BaseActivity;
import com.jallelor.bluegogo.businessservice.navi.BGNaviManager;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.businessservice.config.BGConfigManager;
import com.jallelor.bluegogo.libcommon.businessservice.usestate.BGUseStateManager;
import com.jallelor.bluegogo.libcommon.net.request.BGRequestCallback;
import com.jallelor.bluegogo.libcommon.net.request.BGRequestManager;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.libcommon.utils.StringUtils;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.module.main.bean.BGReserveBean;
import com.jallelor.bluegogo.module.main.request.BGCancelReserveRequest;
import com.jallelor.bluegogo.module.main.request.BGRingBikeRequest;
import com.jallelor.bluegogo.module.user.feedback.activity.BGFeedbackActivity;
import com.jallelor.bluegogo.popup.BGMorePopupWindow;
import com.jallelor.bluegogo.widget.BGCountDownView;

import java.math.BigDecimal;
import java.util.Map;

public class BGMapNaviActivity extends BaseActivity implements View.OnClickListener,
        BGMorePopupWindow.OnMenuItemClickListener, BGTitleBar.OnTitleItemActionListener {
    private TextView noText;
    private TextView addressText;
    private BGCountDownView countDownView;
    private ImageView naviIndicator;
    private TextView naviInfoText;
    private TextView naviTimeText;
    private LinearLayout finishLayout;
    private FrameLayout naviViewContainer;
    private BGTitleBar titleBar;
    /**
     * Holds the latest onCreate bundle in a static field, so it can be read without a reference to
     * this activity. Each onCreate overwrites it.
     */
    public static Bundle savedState;

    private UseStateReceiver useStateReceiver = new UseStateReceiver();
    /**
     * Assigned only in startCountDown, so it stays null until onStart or the receiver sees use
     * state 1. The request paths test it with instanceof, which is false for null.
     */
    private BGReserveBean reserveBean;
    private BGMorePopupWindow moreMenu = null;
    private LinearLayout ringLayout = null;
    private LinearLayout scanLayout = null;

    /**
     * These extra keys must match the ones onCreate reads, including "adress". A missing
     * coordinate is read there as 0.0.
     */
    public static void start(Context context, String no, CharSequence address, double startLongitude,
                             double startLatitude, double endLongitude, double endLatitude) {
        Intent starter = new Intent(context, BGMapNaviActivity.class);
        starter.putExtra("no", no);
        starter.putExtra("adress", address);
        starter.putExtra("startLongitude", startLongitude);
        starter.putExtra("startLatitude", startLatitude);
        starter.putExtra("endLongitude", endLongitude);
        starter.putExtra("endLatitude", endLatitude);
        context.startActivity(starter);
    }


    private synchronized void startCountDown(BGReserveBean reserveBean) {
        this.reserveBean = reserveBean;
        // The (long) cast comes before the multiply, so the seconds-to-milliseconds product is
        // done in long arithmetic: a deadline of 2000000000 gives 2000000000000 instead of
        // wrapping as an int.
        countDownView.start((long) reserveBean.getDeadline() * 1000L, reserveBean.getTimespan());
    }

    /**
     * Must run before initListeners, which dereferences these views and moreMenu. onCreate calls
     * initMapView before this method, and attachNaviView here places the navigation view into its
     * container.
     */
    private void initViews() {
        setContentView(R.layout.activity_navi);
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setDividerVisible(true);
        moreMenu = new BGMorePopupWindow(this);
        noText = (TextView) findViewById(R.id.tv_no);
        addressText = (TextView) findViewById(R.id.tv_adress);
        countDownView = (BGCountDownView) findViewById(R.id.count_down_view);
        naviIndicator = (ImageView) findViewById(R.id.iv_navi_indicator);
        naviInfoText = (TextView) findViewById(R.id.tv_navi_info);
        naviTimeText = (TextView) findViewById(R.id.tv_navi_time);
        finishLayout = (LinearLayout) findViewById(R.id.ll_navi_finish);
        naviViewContainer = (FrameLayout) findViewById(R.id.naviview_container);
        BGNaviManager.getInstance().attachNaviView(naviViewContainer, 0);
        scanLayout = (LinearLayout) findViewById(R.id.ll_scan);
        ringLayout = (LinearLayout) findViewById(R.id.ll_ring);

    }

    /**
     * Menu item taps on moreMenu are routed to onMenuItemClick, and taps on the scan and ring
     * buttons to onClick.
     */
    private void initListeners() {
        titleBar.setOnTitleItemActionListener(this);
        finishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables the button for 1500 ms so quick repeated taps cannot open several
                // confirmation dialogs. The posted runnable re-enables it.
                finishLayout.setClickable(false);
                finishLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishLayout.setClickable(true);
                    }
                },1500);
                // The trailing 2 pairs with case 2 in onActivityResult, which stops navigation and
                // finishes on result code 2.
                BGCommonDialogActivity.start(BGMapNaviActivity.this, null, "确定结束导航？",
                        "取消", "确定", false, 2);
            }
        });
        moreMenu.setOnMenuItemClickListener(this);
        scanLayout.setOnClickListener(this);
        ringLayout.setOnClickListener(this);
    }


    @Override
    public void onTitleItemAction(View v, String title, String tag, String target) {
        // Only the more button's tag is handled. Any other tag passes through the switch with no
        // effect.
        switch (tag) {
            case "ID_RIGHT_BTN_1": {
                moreMenu.showAsDropDown(v);
                break;
            }
        }
    }

    @Override
    public void onMenuItemClick(String tag) {
        switch (tag) {
            case "ID_FEEDBACK": {
                moreMenu.dismiss();
                // The bike number comes from the reservation stored by startCountDown.
                BGFeedbackActivity.start(BGMapNaviActivity.this, reserveBean.getBike().getNo(), null, "2");
                EventTracker.trackEvent("问题反馈", "取车中");
                break;
            }
            case "ID_HELP": {
                moreMenu.dismiss();
                BGMapHelpDialogActivity.start(BGMapNaviActivity.this, 1);
                break;
            }
            case "ID_CANCEL": {
                EventTracker.trackEvent("取车中", "取消预约");
                moreMenu.dismiss();
                // Sends the cancel with 0 as its second argument. Server code 1022 opens a
                // confirmation dialog instead, and confirming it resends the cancel from case 1 of
                // onActivityResult with 1.
                if (reserveBean instanceof BGReserveBean) {
                    BGCancelReserveRequest request = new BGCancelReserveRequest(reserveBean.getReserveId(),
                            0);
                    request.setCallback(new BGRequestCallback() {
                        @Override
                        public void onFailure(int code, String msg) {
                            super.onFailure(code, msg);
                            // The dialog's trailing 1 pairs with case 1 in onActivityResult. Any
                            // other failure shows the message, formatted by StringUtils.format
                            // with 14, but only when it is non-empty.
                            if (code == 1022) {
                                BGCommonDialogActivity.start(BGMapNaviActivity.this, "确定取消订单?", StringUtils.format(msg, 14), "再想想", "确定",
                                        false, 1);
                            } else {
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastUtils.show(StringUtils.format(msg, 14).toString());
                                }
                            }
                        }

                        @Override
                        public void onSuccess(BGBaseBean baseBean) {
                            super.onSuccess(baseBean);
                            Intent intent = new Intent("com.jallelor.bluegogo.findbike.countdown");
                            // Built with the same action and request code 0, so
                            // AlarmManager.cancel removes any pending alarm whose intent equals
                            // this one. Clearing the shared use state afterwards is what lets the
                            // use-state broadcast and onStart close screens waiting on state 1.
                            PendingIntent pi = PendingIntent.getBroadcast(BGMapNaviActivity.this, 0, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                            alarmManager.cancel(pi);
                            BGUseStateManager.getInstance().clearUseState();
                            ToastUtils.show("取消预约成功");
                        }
                    });
                    // Tagging with this activity's hash code puts all of its requests under one
                    // tag.
                    BGRequestManager.add(request, String.valueOf(BGMapNaviActivity.this.hashCode()));
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1: {
                // Runs only for result code 2 with a stored reservation. It repeats the cancel
                // with 1 as the second argument and handles success the same way as the first
                // attempt.
                if (resultCode == 2 && reserveBean instanceof BGReserveBean) {
                    BGCancelReserveRequest request = new BGCancelReserveRequest(reserveBean.getReserveId(),
                            1);
                    request.setCallback(new BGRequestCallback() {
                        @Override
                        public void onFailure(int code, String msg) {
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.show(StringUtils.format(msg, 14).toString());
                            }
                        }

                        @Override
                        public void onSuccess(BGBaseBean baseBean) {
                            Intent intent = new Intent("com.jallelor.bluegogo.findbike.countdown");
                            PendingIntent pi = PendingIntent.getBroadcast(BGMapNaviActivity.this, 0, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                            alarmManager.cancel(pi);
                            BGUseStateManager.getInstance().clearUseState();
                            ToastUtils.show("取消预约成功");
                        }
                    });
                    BGRequestManager.add(request, String.valueOf(BGMapNaviActivity.this.hashCode()));
                }
                break;
            }
            case 2: {
                // Any other result leaves navigation running and the screen open.
                if (resultCode == 2) {
                    BGNaviManager.getInstance().stopNavi();
                    finish();
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Stops navigation explicitly before closing, instead of using the default back handling.
        BGNaviManager.getInstance().stopNavi();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_scan: {

                BGMapUnlockActivity.startScan(this);
                break;
            }
            case R.id.ll_ring: {
                EventTracker.trackEvent("取车中","响铃");
                if (reserveBean instanceof BGReserveBean) {
                    // Coordinates stay 0 when the navigation manager has no current location, and
                    // the ring request is still sent.
                    double lat = 0;
                    double lng = 0;
                    if (BGNaviManager.getInstance().getCurrentLocation() != null) {
                        lat = BGNaviManager.getInstance().getCurrentLocation().getLatitude();
                        lng = BGNaviManager.getInstance().getCurrentLocation().getLongitude();
                    }
                    BGRingBikeRequest ringRequest =
                            new BGRingBikeRequest(reserveBean.getBike().getNo(), lat, lng);

                    ringRequest.setCallback(new BGRequestCallback() {
                        @Override
                        public void onFailure(int code, String msg) {
                            // On failure the button is re-enabled at once, so the user can retry.
                            dismissLoading();
                            ringLayout.setClickable(true);
                        }

                        @Override
                        public void onResponse(Map<String, String> baseBean) {
                            dismissLoading();
                            showRingTip(BGMapNaviActivity.this);
                            // After a successful ring the button stays disabled for the configured
                            // minRingInterval. That value is read as a string of seconds and
                            // turned into milliseconds: "30" gives 30000 ms before the ring button
                            // works again.
                            ringLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                    ringLayout.setClickable(true);
                                }
                            }, (Long.parseLong((String) BGConfigManager.getInstance().getConfig("minRingInterval").get("value")) * 1000L));
                        }
                    });
                    // The loading view is shown and the button disabled before the request is
                    // queued, so a second tap cannot send a duplicate while this one is pending.
                    showLoading(this, "正在加载");
                    ringLayout.setClickable(false);
                    BGRequestManager.add(ringRequest, String.valueOf(BGMapNaviActivity.this.hashCode()));
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        // The map view is initialised here, before initViews attaches the navigation view to its
        // container.
        BGNaviManager.getInstance().initMapView(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT), this);
        initViews();
        initListeners();
        titleBar.setItem("ID_TITLE", View.VISIBLE,"取车中", -1);
        titleBar.setItem("ID_RIGHT_BTN_1", View.VISIBLE, null, R.drawable.common_titlebar_more);
        noText.setText("NO." + getIntent().getStringExtra("no"));
        noText.setTypeface(ApplicationCn.getTypeface());
        addressText.setText(getIntent().getCharSequenceExtra("adress"));
        // Each NaviPoint receives longitude first and then latitude, in the order start stored
        // them. A missing extra becomes 0.0.
        BGNaviManager.getInstance().startNavi(new BGNaviManager.NaviPoint(
                        getIntent().getDoubleExtra("startLongitude", 0.0),
                        getIntent().getDoubleExtra("startLatitude", 0.0)),
                new BGNaviManager.NaviPoint(
                        getIntent().getDoubleExtra("endLongitude", 0.0),
                        getIntent().getDoubleExtra("endLatitude", 0.0)),
                new BGNaviManager.NaviListener() {
                    @Override
                    public void onRouteInfo(BGNaviManager.RouteInfo bean) {

                    }

                    @Override
                    public void onNaviInfoUpdate(BGNaviManager.NaviInfo info) {
                        // choose the turn arrow by the icon type of the current step
                        switch (info.getIconType()) {
                            // Icon types 0, 1 and 9, and any unlisted value, all show the straight
                            // arrow.
                            case 0: {
                                naviIndicator.setImageResource(R.drawable.navi_straight);
                                break;
                            }
                            case 1: {
                                naviIndicator.setImageResource(R.drawable.navi_straight);
                                break;
                            }
                            case 2: {
                                naviIndicator.setImageResource(R.drawable.navi_left);
                                break;
                            }
                            case 3: {
                                naviIndicator.setImageResource(R.drawable.navi_right);
                                break;
                            }
                            case 4: {
                                naviIndicator.setImageResource(R.drawable.navi_left_front);
                                break;
                            }
                            case 5: {
                                naviIndicator.setImageResource(R.drawable.navi_right_front);
                                break;
                            }
                            case 6: {
                                naviIndicator.setImageResource(R.drawable.navi_left_back);
                                break;
                            }
                            case 7: {
                                naviIndicator.setImageResource(R.drawable.navi_right_back);
                                break;
                            }
                            case 8: {
                                naviIndicator.setImageResource(R.drawable.navi_left_and_around);
                                break;
                            }
                            case 9: {
                                naviIndicator.setImageResource(R.drawable.navi_straight);
                                break;
                            }
                            case 10: {
                                naviIndicator.setImageResource(R.drawable.navi_arrived_way_point);
                                break;
                            }
                            case 11: {
                                naviIndicator.setImageResource(R.drawable.navi_enter_round_about);
                                break;
                            }
                            case 12: {
                                naviIndicator.setImageResource(R.drawable.navi_out_round_about);
                                break;
                            }
                            case 13: {
                                naviIndicator.setImageResource(R.drawable.navi_arrived_service_area);
                                break;
                            }
                            case 14: {
                                naviIndicator.setImageResource(R.drawable.navi_arrived_toll_gate);
                                break;
                            }
                            case 15: {
                                naviIndicator.setImageResource(R.drawable.navi_arrived_destination);
                                break;
                            }
                            case 16: {
                                naviIndicator.setImageResource(R.drawable.navi_arrived_tunnel);
                                break;
                            }
                            case 17: {
                                naviIndicator.setImageResource(R.drawable.navi_cross_walk);
                                break;
                            }
                            case 18: {
                                naviIndicator.setImageResource(R.drawable.navi_flyover);
                                break;
                            }
                            case 19: {
                                naviIndicator.setImageResource(R.drawable.navi_underpass);
                                break;
                            }
                            default: {
                                naviIndicator.setImageResource(R.drawable.navi_straight);
                                break;
                            }

                        }
                        // setText resets the line on every update, and the appends below build the
                        // rest, for example "全程剩余12.3千米 1小时3分钟".
                        naviTimeText.setText("全程剩余");
                        // From 10000 m up, the distance is shown in kilometres: it is divided by
                        // 1000 to one decimal with rounding mode 4 (ROUND_HALF_UP), so 12345
                        // becomes 12.3 and 12350 becomes 12.4. Below 10000 it is shown in whole
                        // metres, for example 9999米.
                        if (info.getRemainDistance() >= 10000) {
                            naviTimeText.append(new BigDecimal(info.getRemainDistance()).divide(new BigDecimal(1000), 1, 4).toString());
                            naviTimeText.append("千米 ");
                        } else {
                            naviTimeText.append(String.valueOf(info.getRemainDistance()));
                            naviTimeText.append("米 ");
                        }

                        // The remaining time is treated as seconds, and any leftover part of a
                        // minute rounds up. For 3725: 1 hour, then 125 s left; 125/60 is 2 with
                        // remainder 5, so 3 minutes. Exactly 7200 gives 2小时0分钟.
                        if (info.getRemainTime() / 3600 >= 1) {
                            naviTimeText.append(String.valueOf(info.getRemainTime() / 3600));
                            naviTimeText.append("小时");
                            naviTimeText.append(String.valueOf((info.getRemainTime() % 3600) % 60 == 0 ?
                                    (info.getRemainTime() % 3600) / 60 : (info.getRemainTime() % 3600) / 60 + 1));
                            naviTimeText.append("分钟");
                        } else {
                            // Under an hour only minutes are shown: 120 gives 2, 125 gives 3, and
                            // 0 gives 0分钟.
                            naviTimeText.append(String.valueOf(info.getRemainTime() % 60 == 0 ? info.getRemainTime() / 60 : (info.getRemainTime() / 60 + 1)));
                            naviTimeText.append("分钟");
                        }
                        naviInfoText.setText(info.getNaviText());
                    }

                    @Override
                    public void onNaviReady() {

                    }

                    @Override
                    public void onNaviStopped() {
                        super.onNaviStopped();
                    }

                    @Override
                    public void onNaviEnd() {
                        // Reaching the end of the route closes the screen without any user action.
                        EventTracker.trackEvent("取车中","导航结束");
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BGNaviManager.getInstance().destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause, resume and destroy are forwarded, so the navigation manager follows this
        // activity's lifecycle.
        BGNaviManager.getInstance().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BGNaviManager.getInstance().resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is live only between onStart and onStop, so use-state changes made while
        // the screen is stopped are missed. Re-reading the state on every start catches them up.
        LocalBroadcastManager.getInstance(this).registerReceiver(useStateReceiver, new IntentFilter("com.jallelor.bluegogo.businessservice.usestate"));
        if (BGUseStateManager.getInstance().getUseState() == 1){
            // The use bean is cast to BGReserveBean, so in state 1 it must be one, or a
            // ClassCastException is thrown.
            startCountDown((BGReserveBean) BGUseStateManager.getInstance().getUseBean());
        }else {
            BGNaviManager.getInstance().stopNavi();
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the registration in onStart.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(useStateReceiver);
    }

    /**
     * Ignores the broadcast's contents and re-reads the use state, applying the same rule as
     * onStart: state 1 restarts the countdown, and anything else stops navigation and closes.
     */
    private class UseStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BGUseStateManager.getInstance().getUseState() == 1){
                startCountDown((BGReserveBean) BGUseStateManager.getInstance().getUseBean());
            }else {
                BGNaviManager.getInstance().stopNavi();
                finish();
            }
        }
    }
}
