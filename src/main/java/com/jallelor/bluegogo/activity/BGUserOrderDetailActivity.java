/*
 * Shows a completed trip. onCreate records this instance and its saved state in static fields,
 * then runs initViews, showOrderDetail and bindListeners in that order. showOrderDetail reads the
 * order from the intent, formats distance, time, calories, carbon and cost, and picks the normal
 * or the price-modified look. It also embeds a route MapView that MapManager builds into
 * pathLayout. The share icon opens SharePopup, whose item clicks come back to onItemClick and pass
 * the order to ShareManager. onPause and onDestroy are forwarded to mapView, and onResume refits
 * its route.
 */
package com.jallelor.bluegogo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.businessservice.ShareManager;
import com.jallelor.bluegogo.businessservice.map.MapManager;
import com.jallelor.bluegogo.popup.SharePopup;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.libcommon.billing.BillingReceiver;
import com.jallelor.bluegogo.libcommon.bean.BGOrderBean;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;

import java.math.BigDecimal;

/**
 * 用户 -- 我的行程 -- 订单详情
 */
public class BGUserOrderDetailActivity extends LoadingActivity implements SharePopup.ItemClickListener, BGTitleBar.OnTitleItemActionListener {
    private BGTitleBar titleBar = null;
    private FrameLayout pathLayout = null; // 路线图FrameLayout
    private MapView mapView = null; // 地图组件
    private TextView distanceView = null; // 骑行距离textView
    private TextView timeView = null; // 骑行时间textView
    private TextView calorieView = null; // 卡路里textView
    private TextView reduceView = null; // 减排量textView
    private TextView costView = null; // 花费textView
    private ImageView shareButton = null; // 分享ImageView
    private TextView shareView = null; // 分享TextView
    /**
     * Made visible only for orders whose price was manually modified.
     */
    private TextView exceptionView = null; // 订单详情异常标示
    private SharePopup sharePopup = null; // 分享弹窗

    private BGOrderBean order; // 订单信息

    /**
     * init layout views after setContentView invoked
     */
    private void initViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.mipmap.common_back);
        titleBar.setItem("ID_RIGHT_BTN_1", View.VISIBLE, null, R.mipmap.common_feedback);

        pathLayout = (FrameLayout) findViewById(R.id.fl_path);
        distanceView = (TextView) findViewById(R.id.tv_distance);
        timeView = (TextView) findViewById(R.id.tv_time);
        calorieView = (TextView) findViewById(R.id.tv_calorie);
        reduceView = (TextView) findViewById(R.id.tv_reduce);
        costView = (TextView) findViewById(R.id.tv_cost);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        shareView = (TextView) findViewById(R.id.tv_share);
        exceptionView = (TextView) findViewById(R.id.tv_exception);

        sharePopup = new SharePopup(this);
    }

    public static void start(Context context, BGOrderBean orderBean) {
        Intent intent = new Intent(context, BGUserOrderDetailActivity.class);
        intent.putExtra("order", orderBean);
        context.startActivity(intent);
    }

    /**
     * bind listeners to views
     */
    private void bindListeners() {
        titleBar.setOnTitleItemActionListener(this);
        sharePopup.setListener(this);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 分享弹窗
                EventTracker.trackEvent("","");
                // The popup is shown at the bottom of the title bar's parent view with zero
                // offsets.
                sharePopup.showAtLocation((View) titleBar.getParent(), Gravity.BOTTOM,0, 0);
            }
        });
    }

    /**
     * 初始化数据：显示订单详情信息
     */
    private void showOrderDetail() {
        order = (BGOrderBean) getIntent().getSerializableExtra("order");
        // Without an "order" extra, no text is set and no map is created, so mapView stays null.
        if (order != null) {
            // 骑行距离
            if (order.getDistance() == 0) {
                // A distance of zero prints "0" instead of going through the division, so it never
                // shows "0.00".
                distanceView.setText("0");
            } else {
                // Distance is divided by 1000 and rounded up to two decimals: 1234 becomes 1.234,
                // which shows as "1.24".
                distanceView.setText(new BigDecimal(order.getDistance()).divide(new BigDecimal("1000")).setScale(2, BigDecimal.ROUND_UP).toString());
            }

            // 骑行时间
            timeView.setText(String.valueOf(order.getUseTime()%60==0 ? order.getUseTime()/60 : (order.getUseTime()/60)+1));

            // 卡路里
            calorieView.setText(String.valueOf(order.getCalorie()));
            // 减排量
            reduceView.setText(String.valueOf(order.getCarbon()));

            // Value 0 shows the cost as actualPrice / 100 with two decimals (150 shows as "1.50").
            // The share icon and text are made visible only when both the "weiboOrderShare" and
            // "weixinOrderShare" config maps are non-empty. Values other than 0 and 1 set no cost
            // text.
            if(order.getManualModified() == 0) { // 未改过价
                // 骑行成本
                costView.setText("" + new BigDecimal(order.getActualPrice()).divide(new BigDecimal("100")).setScale(2).toString() + "");
                // 分享
                if (BillingReceiver.getInstance().getConfigMap("weiboOrderShare").size() != 0
                        && BillingReceiver.getInstance().getConfigMap("weixinOrderShare").size() != 0 ) {
                    shareButton.setVisibility(View.VISIBLE);
                    shareView.setVisibility(View.VISIBLE);
                }
            } else if (order.getManualModified() == 1) { // 改过价
                // 骑行成本
                costView.setText("改价后共花费" + new BigDecimal(order.getActualPrice()).divide(new BigDecimal("100")).setScale(2).toString() + "");
                // For modified prices, the cost gets a prefix, the exception label appears, and
                // the four ride statistics turn grey. This branch never enables sharing.
                exceptionView.setVisibility(View.VISIBLE);
                distanceView.setTextColor(getResources().getColor(R.color.common_grey_BBBBBB));
                timeView.setTextColor(getResources().getColor(R.color.common_grey_BBBBBB));
                calorieView.setTextColor(getResources().getColor(R.color.common_grey_BBBBBB));
                reduceView.setTextColor(getResources().getColor(R.color.common_grey_BBBBBB));
            }

            // 路线图
            mapView = MapManager.getInstance().createRouteMapView(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), order.getPath());
            // The route is built from order.getPath() and sized to fill its parent. The mapView
            // field keeps the reference for the lifecycle forwarding below.
            MapManager.getInstance().addMapView(mapView, pathLayout, 0);
        }
    }

    @Override
    public void onTitleItemAction(View view, String action, String itemId, String extra) {
        switch (itemId) {
            case "ID_LEFT_BTN_1":
                finish();
                break;
            case "ID_RIGHT_BTN_1":
                // Opens feedback with this order's bike number and id plus the string "6", then
                // records an analytics event.
                BGUserFeedbackActivity.start(this, order.getBikeNo(), order.getOrderId(), "6");
                EventTracker.trackEvent("","");
                break;
        }
    }

    @Override
    public void onItemClick(String itemId) {
        switch (itemId) {
            case "ID_FRIENDS":
                sharePopup.dismiss();
                // The popup is dismissed before sharing. 1 targets WeChat friends and 0 targets
                // moments, as on the invite screen.
                ShareManager.getInstance().shareOrderToWx(1, order);
                break;
            case "ID_MOMENTS":
                sharePopup.dismiss();
                ShareManager.getInstance().shareOrderToWx(0, order);
                break;
            case "ID_WEIBO":
                sharePopup.dismiss();
                ShareManager.getInstance().shareOrderToWeibo(this, order);
                break;
        }
    }

    /**
     * Static holders for the most recently created instance and its saved Bundle. Each onCreate
     * overwrites them, and nothing in this class resets them.
     */
    public static Bundle savedState;
    public static BGUserOrderDetailActivity instance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        savedState = savedInstanceState;

        setContentView(R.layout.activity_user_order_detail);

        initViews();
        showOrderDetail();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwarding here depends on showOrderDetail having created mapView, which happens only
        // when the intent carried an order.
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume refits the route through MapManager rather than calling mapView.onResume
        // directly.
        MapManager.getInstance().fitRouteView(mapView);
    }
}
