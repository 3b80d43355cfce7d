/*
 * Runs a walking-navigation screen toward a reserved bike. onCreate builds the views and binds
 * listeners, then starts MapManager's walk navigation between the start and end coordinates
 * carried in the launch Intent. On each guidance update the MapListener callback repaints the turn
 * icon, remaining distance, remaining time and current road. While the screen is started it
 * listens for use-state broadcasts: the reservation countdown runs only while UseStateReceiver
 * reports state 1, and any other state stops navigation and closes the screen. The overflow menu,
 * ring button and dialogs drive the cancel, feedback, help, unlock and ring requests, which need
 * the reservation held in reserveBean.
 */
package com.jallelor.bluegogo.activity;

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

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.account.request.CancelReserveRequest;
import com.jallelor.bluegogo.account.request.RingBikeRequest;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.activity.dialog.BGMapHelpDialogActivity;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.businessservice.map.MapManager;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;
import com.jallelor.bluegogo.libcommon.billing.BillingReceiver;
import com.jallelor.bluegogo.libcommon.business.usestate.UseStateReceiver;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.bean.BGReserveBean;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.utils.StringUtils;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.module.main.activity.BGMapUnlockActivity;
import com.jallelor.bluegogo.popup.FindBikePopup;
import com.jallelor.bluegogo.widget.BGCountDownView;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Acts as the listener for its own title bar, popup menu, scan layout and ring button, so their
 * events arrive in onTitleItemAction, onItemAction and onClick.
 */
public class BGMapNaviActivity extends LoadingActivity
        implements View.OnClickListener, FindBikePopup.ItemClickListener, BGTitleBar.OnTitleItemActionListener {

    /**
     * Static, so it outlives this instance; each onCreate overwrites it with that call's saved
     * state, which is null on a fresh launch.
     */
    public static Bundle savedState;

    /**
     * One receiver object is created per activity and reused, so onStop unregisters the same
     * instance that onStart registered.
     */
    private UseStateChangeReceiver receiver = new UseStateChangeReceiver();

    // 标题栏
    private BGTitleBar titleBar;
    /**
     * Created in initViews and must exist before bindListeners sets its listener.
     */
    private FindBikePopup moreMenu = null;

    // 页面控件
    private TextView bikeNoView;
    private TextView addressView;
    private BGCountDownView countDownView;
    private ImageView naviIndicator;
    private TextView naviInfoView;
    private TextView naviTimeView;
    private TextView finishView;
    private FrameLayout naviContainer;
    private LinearLayout scanLayout = null;
    private ImageView ringButton = null;

    /**
     * Null until startCountDown stores the reservation; the cancel and ring paths test it with
     * instanceof, which is false for null.
     */
    private BGReserveBean reserveBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        savedState = savedInstanceState;

        // Set up before initViews, because initViews attaches the navigation view to
        // naviContainer.
        MapManager.getInstance().initNaviView(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), this);

        initViews();

        // Must follow initViews: it calls methods on titleBar, moreMenu, finishView, scanLayout
        // and ringButton, which are still null before that.
        bindListeners();

        titleBar.setItem("ID_TITLE", View.VISIBLE, "", -1);
        titleBar.setItem("ID_RIGHT_BTN_1", View.VISIBLE, null, R.mipmap.common_more);

        // String concatenation shows a missing extra as the text null instead of passing null to
        // setText.
        bikeNoView.setText("" + getIntent().getStringExtra(""));
        addressView.setText(getIntent().getCharSequenceExtra("adress"));

        // GeoPoint takes longitude first and then latitude; any missing coordinate defaults to 0.
        MapManager.getInstance().startWalkNavi(new MapManager.GeoPoint(getIntent().getDoubleExtra("startLongitude", 0D),
                        getIntent().getDoubleExtra("startLatitude", 0D)),
                new MapManager.GeoPoint(getIntent().getDoubleExtra("endLongitude", 0D),
                        getIntent().getDoubleExtra("endLatitude", 0D)),
                new MapManager.MapListener() {
                    @Override
                    public void onError(MapManager.MapError error) {

                    }

                    @Override
                    public void onNaviInfo(MapManager.NaviGuidance naviGuidance) {

                        // Maps the guidance icon type to an arrow drawable; types 0, 1 and 9 and
                        // any value not listed all fall back to the straight arrow.
                        switch (naviGuidance.getIconType()) {

                            case 0:
                                naviIndicator.setImageResource(R.mipmap.navi_straight);
                                break;

                            case 1:
                                naviIndicator.setImageResource(R.mipmap.navi_straight);
                                break;

                            case 2:
                                naviIndicator.setImageResource(R.mipmap.navi_left);
                                break;

                            case 3:
                                naviIndicator.setImageResource(R.mipmap.navi_right);
                                break;

                            case 4:
                                naviIndicator.setImageResource(R.mipmap.navi_left_front);
                                break;

                            case 5:
                                naviIndicator.setImageResource(R.mipmap.navi_right_front);
                                break;

                            case 6:
                                naviIndicator.setImageResource(R.mipmap.navi_left_back);
                                break;

                            case 7:
                                naviIndicator.setImageResource(R.mipmap.navi_right_back);
                                break;

                            case 8:
                                naviIndicator.setImageResource(R.mipmap.navi_left_and_around);
                                break;

                            case 9:
                                naviIndicator.setImageResource(R.mipmap.navi_straight);
                                break;

                            case 10:
                                naviIndicator.setImageResource(R.mipmap.navi_arrived_way_point);
                                break;

                            case 11:
                                naviIndicator.setImageResource(R.mipmap.navi_enter_round_about);
                                break;

                            case 12:
                                naviIndicator.setImageResource(R.mipmap.navi_out_round_about);
                                break;

                            case 13:
                                naviIndicator.setImageResource(R.mipmap.navi_arrived_service_area);
                                break;

                            case 14:
                                naviIndicator.setImageResource(R.mipmap.navi_arrived_toll_gate);
                                break;

                            case 15:
                                naviIndicator.setImageResource(R.mipmap.navi_arrived_destination);
                                break;

                            case 16:
                                naviIndicator.setImageResource(R.mipmap.navi_arrived_tunnel);
                                break;

                            case 17:
                                naviIndicator.setImageResource(R.mipmap.navi_cross_walk);
                                break;

                            case 18:
                                naviIndicator.setImageResource(R.mipmap.navi_flyover);
                                break;

                            case 19:
                                naviIndicator.setImageResource(R.mipmap.navi_underpass);
                                break;

                            default:
                                naviIndicator.setImageResource(R.mipmap.navi_straight);
                                break;
                        }

                        // Cleared first because every line below only appends, and each update
                        // must replace the previous text rather than add to it.
                        naviTimeView.setText("");

                        // From 10000 upward the value is divided by 1000 and rounded half-up to
                        // one decimal, so 12345 shows 12.3 and 12350 shows 12.4; below 10000 the
                        // raw integer is shown.
                        if (naviGuidance.getPathRetainDistance() >= 10000) {
                            naviTimeView.append(new BigDecimal(naviGuidance.getPathRetainDistance()).divide(new BigDecimal(1000), 1, BigDecimal.ROUND_HALF_UP).toString());
                            naviTimeView.append("");
                        } else {
                            naviTimeView.append(String.valueOf(naviGuidance.getPathRetainDistance()));
                            naviTimeView.append("");
                        }

                        // 剩余时间按分钟向上取整
                        if ((naviGuidance.getPathRetainTime() / 3600) >= 1) {
                            // Worked example for 3725: 3725 / 3600 puts 1 in the hour slot; the
                            // remainder 125 leaves 5 after whole sixties, so the minute slot shows
                            // 125 / 60 + 1 = 3.
                            naviTimeView.append(String.valueOf(naviGuidance.getPathRetainTime() / 3600));
                            naviTimeView.append("");
                            naviTimeView.append(String.valueOf(naviGuidance.getPathRetainTime() % 3600 % 60 == 0 ? naviGuidance.getPathRetainTime() % 3600 / 60 : (naviGuidance.getPathRetainTime() % 3600 / 60) + 1));
                            naviTimeView.append("");
                        } else {
                            // Under 3600 only a minute figure is shown: 125 gives 2 + 1 = 3, 120
                            // gives exactly 2, and 0 gives 0.
                            naviTimeView.append(String.valueOf(naviGuidance.getPathRetainTime() % 60 == 0 ? naviGuidance.getPathRetainTime() / 60 : (naviGuidance.getPathRetainTime() / 60) + 1));
                            naviTimeView.append("");
                        }

                        naviInfoView.setText(naviGuidance.getCurrentRoad());
                    }

                    @Override
                    public void onRouteReady() {

                    }

                    @Override
                    public void onNaviFinished() {

                        // Reaching the end of the route records an analytics event and closes the
                        // screen.
                        EventTracker.trackEvent("", "");

                        finish();
                    }

                    @Override
                    public void onReroute() {
                        super.onReroute();

                    }
                });
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Each lifecycle callback here is forwarded to the matching MapManager navi hook, keeping
        // the navigation view's lifecycle in step with the activity.
        MapManager.getInstance().onNaviDestroy();
    }

    @Override
    protected void onResume() {

        super.onResume();

        MapManager.getInstance().onNaviResume();
    }

    @Override
    protected void onPause() {

        super.onPause();

        MapManager.getInstance().onNaviPause();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered in onStart and removed in onStop, so state changes are handled only while the
        // screen is visible; the check below catches any change missed while it was stopped.
        LocalBroadcastManager.getInstance(BGMapNaviActivity.this).registerReceiver(receiver, new IntentFilter("com.jallelor.bluegogo.businessservice.usestate"));

        // State 1 is treated as an active reservation whose info is a BGReserveBean, and the cast
        // throws ClassCastException if it is anything else. Every other state stops navigation and
        // finishes.
        if (UseStateReceiver.getInstance().getState() == 1)
            startCountDown((BGReserveBean) UseStateReceiver.getInstance().getInfo());
        else {
            MapManager.getInstance().stopNavi();
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(BGMapNaviActivity.this).unregisterReceiver(receiver);
    }

    /**
     * Packs the bike number, the address and both coordinate pairs under the keys onCreate reads
     * back, so the key names in both places must stay in step.
     */
    public static void start(Context context, String bikeNum, CharSequence address, double startLon, double startLat, double endLon, double endLat) {

        Intent starter = new Intent(context, BGMapNaviActivity.class);
        starter.putExtra("", bikeNum);
        starter.putExtra("adress", address);
        starter.putExtra("startLongitude", startLon);
        starter.putExtra("startLatitude", startLat);
        starter.putExtra("endLongitude", endLon);
        starter.putExtra("endLatitude", endLat);

        context.startActivity(starter);
    }

    /**
     * Both onStart and the broadcast receiver call this, and synchronized keeps their calls from
     * interleaving. Each call replaces reserveBean and restarts the view's countdown.
     */
    private synchronized void startCountDown(BGReserveBean info) {

        reserveBean = info;

        // The deadline is cast to long before the multiply by 1000L, so the product is computed in
        // 64 bits: 3,000,000 becomes 3,000,000,000, which is past the int limit of 2,147,483,647.
        countDownView.startCountDown((long) reserveBean.getDeadline() * 1000L, reserveBean.getTimespan());
    }

    private void bindListeners() {
        titleBar.setOnTitleItemActionListener(this);

        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button stays disabled for 1500 ms, so repeated taps in that window cannot
                // open several dialogs.
                finishView.setEnabled(false);
                finishView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishView.setEnabled(true);
                    }
                }, 1500);

                // The last argument is 2, the same number onActivityResult switches on; when that
                // case receives result 1 it stops navigation and finishes.
                BGCommonDialogActivity.startDialog(BGMapNaviActivity.this, "", null, null, "", "", 2);

            }
        });

        moreMenu.setListener(this);

        scanLayout.setOnClickListener(BGMapNaviActivity.this);

        ringButton.setOnClickListener(BGMapNaviActivity.this);

    }

    /**
     * Ignores the intent's contents and rereads UseStateReceiver on every broadcast, applying the
     * same rule as onStart: restart the countdown while the state is 1, otherwise stop navigation
     * and close.
     */
    private class UseStateChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (UseStateReceiver.getInstance().getState() == 1)
                startCountDown((BGReserveBean) UseStateReceiver.getInstance().getInfo());
            else {
                MapManager.getInstance().stopNavi();
                finish();
            }
        }
    }

    private void initViews() {

        // The content view must be set before any of the findViewById calls below.
        setContentView(R.layout.activity_navi);

        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setDividerVisible(Boolean.valueOf(true));
        moreMenu = new FindBikePopup(BGMapNaviActivity.this);

        bikeNoView = (TextView) findViewById(R.id.tv_no);
        addressView = (TextView) findViewById(R.id.tv_adress);


        countDownView = (BGCountDownView) findViewById(R.id.count_down_view);
        naviIndicator = (ImageView) findViewById(R.id.iv_navi_indicator);
        naviInfoView = (TextView) findViewById(R.id.tv_navi_info);
        naviTimeView = (TextView) findViewById(R.id.tv_navi_time);
        finishView = (TextView) findViewById(R.id.tv_navi_finish);

        naviContainer = (FrameLayout) findViewById(R.id.naviview_container);
        MapManager.getInstance().attachNaviView(naviContainer, 0);

        scanLayout = (LinearLayout) findViewById(R.id.ll_scan);
        ringButton = (ImageView) findViewById(R.id.iv_ring);
    }

    @Override
    public void onTitleItemAction(View view, String barId, String actionId, String text) {
        // Only the right button is handled, and it drops the popup menu below the tapped view.
        switch (actionId) {

            case "ID_RIGHT_BTN_1":

                moreMenu.showAsDropDown(view);

        }


    }

    @Override
    public void onItemAction(String action) {

        switch (action) {

            case "ID_HELP":

                moreMenu.dismiss();

                BGMapHelpDialogActivity.start(BGMapNaviActivity.this, 1);

                break;

            case "ID_CANCEL":

                EventTracker.trackEvent("", "");

                moreMenu.dismiss();

                // instanceof also rejects null, so nothing is sent before a countdown has stored a
                // reservation.
                if (reserveBean instanceof BGReserveBean) {

                    // The first attempt passes 0. If it fails with error 1022, a dialog opens with
                    // the number 1, and onActivityResult case 1 resends the request with 1 when
                    // that dialog returns result 1.
                    CancelReserveRequest cancelReserveRequest = new CancelReserveRequest(reserveBean.getReserveId(), 0);

                    cancelReserveRequest.setCallback(new ApiCallback() {

                        @Override
                        public void onError(int errCode, String errMsg) {
                            super.onError(errCode, errMsg);

                            // Error 1022 opens a dialog with the formatted message; any other
                            // non-empty message becomes a toast, and an empty message shows
                            // nothing.
                            if (errCode == 1022)

                                BGCommonDialogActivity.startDialog(BGMapNaviActivity.this, "", StringUtils.format(errMsg,
                                        14), null, "", "", 1);


                            else if (!TextUtils.isEmpty(errMsg)) {
                                ToastUtils.show(StringUtils.format(errMsg,
                                        14).toString());
                            }
                        }

                        @Override
                        public void onBeanResult(BGBaseBean bgBaseBean) {
                            super.onBeanResult(bgBaseBean);

                            // Rebuilds a PendingIntent equal to the countdown broadcast's (same
                            // action, request code 0), so AlarmManager.cancel drops any alarm that
                            // was scheduled with a matching intent.
                            Intent i = new Intent("com.jallelor.bluegogo.findbike.countdown");
                            PendingIntent pi = PendingIntent.getBroadcast(BGMapNaviActivity.this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                            am.cancel(pi);

                            // Asks for a fresh use state. If a later use-state broadcast reports a
                            // state other than 1, the receiver closes this screen.
                            UseStateReceiver.getInstance().requestState();

                            ToastUtils.show("取消预约成功");

                        }
                    });

                    // Here this is the activity, not the callback, so the request tag is the
                    // activity's hash code; the same holds in onActivityResult and onClick.
                    ApiRequest.execute(cancelReserveRequest, String.valueOf(this.hashCode()));
                }

                break;

            case "ID_FEEDBACK":

                // Opens feedback with the reserved bike's number, so reserveBean must already hold
                // a reservation when this item is chosen; it is read without a check.
                moreMenu.dismiss();

                // 跳转批评建议
                BGUserFeedbackActivity.start(BGMapNaviActivity.this, reserveBean.getBike().getNo(), null, "2");

                EventTracker.trackEvent("", "");

                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 matches the number the finish dialog is opened with, and 1 matches the
        // number used for the 1022 error dialog.
        switch (requestCode) {

            case 2:

                if (resultCode == 1) {

                    MapManager.getInstance().stopNavi();

                    finish();

                }

                break;

            case 1:

                if (resultCode == 1) {

                    if (reserveBean instanceof BGReserveBean) {

                        // Resends the cancellation with 1 instead of 0. On success it runs the
                        // same alarm cancel, state refresh and toast as the first attempt, and
                        // errors only toast a non-empty message.
                        CancelReserveRequest cancelReserveRequest = new CancelReserveRequest(reserveBean.getReserveId(), 1);

                        cancelReserveRequest.setCallback(new ApiCallback() {

                            @Override
                            public void onError(int errCode, String errMsg) {

                                if (!TextUtils.isEmpty(errMsg)) {

                                    ToastUtils.show(StringUtils.format(errMsg,
                                            14).toString());
                                }
                            }

                            @Override
                            public void onBeanResult(BGBaseBean bgBaseBean) {

                                Intent i = new Intent("com.jallelor.bluegogo.findbike.countdown");
                                PendingIntent pi = PendingIntent.getBroadcast(BGMapNaviActivity.this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                                AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                                am.cancel(pi);

                                UseStateReceiver.getInstance().requestState();

                                ToastUtils.show("取消预约成功");

                            }
                        });

                        ApiRequest.execute(cancelReserveRequest, String.valueOf(this.hashCode()));
                    }

                }

                break;

        }
    }

    @Override
    public void onBackPressed() {

        // Back stops navigation before finishing, in place of the default back behaviour.
        MapManager.getInstance().stopNavi();

        finish();
    }

    @Override
    public void onClick(View v) {

        // Declared outside the branch; it stays 0, together with longitude, when MapManager has no
        // current point.
        double latitude = 0D;

        switch (v.getId()) {

            case R.id.ll_scan:

                // The scan row opens the unlock screen without closing this one.
                BGMapUnlockActivity.startBare(BGMapNaviActivity.this);

                break;

            case R.id.iv_ring:

                EventTracker.trackEvent("", "");

                if (reserveBean instanceof BGReserveBean) {

                    double longitude;
                    // Sends the current map position, or 0 and 0 when no current point is known.
                    if (MapManager.getInstance().getCurrentPoint() != null) {
                        longitude = MapManager.getInstance().getCurrentPoint().getLongitude();
                        latitude = MapManager.getInstance().getCurrentPoint().getLatitude();
                    } else {
                        longitude = 0D;
                    }

                    RingBikeRequest ringBikeRequest = new RingBikeRequest(reserveBean.getBike().getNo(), longitude, latitude);

                    ringBikeRequest.setCallback(new ApiCallback() {
                        @Override
                        public void onError(int errCode, String errMsg) {

                            // On failure the loading view is hidden and the button is enabled
                            // again straight away.
                            hideLoading();
                            ringButton.setEnabled(true);
                        }

                        @Override
                        public void onStringMapResult(Map<String, String> stringMap) {

                            hideLoading();

                            // On success the button stays disabled for the billing config's
                            // minRingInterval value times 1000 ms, so a value of 5 keeps it locked
                            // for 5000 ms before the loading view is hidden.
                            showRingLoading(BGMapNaviActivity.this);
                            ringButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    ringButton.setEnabled(true);
                                }
                            }, (1000 * Long.parseLong((String) BillingReceiver.getInstance().getConfigMap("minRingInterval").get("value"))));

                        }
                    });

                    // The progress view is shown and the button disabled before sending, so a
                    // second tap cannot start another ring request while this one runs.
                    showProgress(BGMapNaviActivity.this, "");
                    ringButton.setEnabled(false);

                    ApiRequest.execute(ringBikeRequest, String.valueOf(this.hashCode()));

                }

                break;
        }
    }
}
