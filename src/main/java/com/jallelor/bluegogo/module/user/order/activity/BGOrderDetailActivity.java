/*
 * Shows a finished trip's details: route map, duration, distance, calories, carbon figure and
 * cost, plus optional share and raffle entry points. onCreate builds the views, then bindOrder
 * reads the order from the intent and fills them, then the listeners are attached. Click handlers
 * and onResume later read the order and the raffle preferences that bindOrder set. Tapping the
 * detail card or the share row opens a popup and fades in a shared mask, and each popup's dismiss
 * listener fades the mask out again. On resume, a raffle overlay appears once per order id,
 * tracked in the "raffle" preferences file.
 */
package com.jallelor.bluegogo.module.user.order.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallelor.bluegogo.ApplicationCn;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.businessservice.ShareManager;
import com.jallelor.bluegogo.businessservice.openurl.UrlOpener;
import com.jallelor.bluegogo.businessservice.map.MapManager;
import com.amap.api.maps.MapView;
import com.jallelor.bluegogo.popup.BGOrderDetailPopup;
import com.jallelor.bluegogo.popup.SharePopup;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.libcommon.billing.BillingReceiver;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.module.user.feedback.activity.BGFeedbackActivity;
import com.jallelor.bluegogo.libcommon.bean.BGOrderBean;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

public class BGOrderDetailActivity extends LoadingActivity
        implements View.OnClickListener, SharePopup.ItemClickListener, BGTitleBar.OnTitleItemActionListener {

    private BGTitleBar titleBar = null;

    private FrameLayout pathContainer = null;
    private SimpleDraweeView raffleIcon = null;
    private TextView costText = null;
    private CardView detailCard = null;
    private TextView timeText = null;
    private TextView calorieText = null;
    private TextView calorieUnitText = null;
    private TextView distanceText = null;
    private TextView reduceText = null;
    /**
     * Dim layer shared by both popups. It is shown when either popup opens and hidden by their
     * dismiss listeners.
     */
    private View maskView = null;
    private LinearLayout shareLayout = null;
    private View topSpace = null;
    private TextView exceptionText = null;

    /**
     * Overlay holding the raffle image and a close button. onResume makes it visible, and either
     * of its buttons sets it to INVISIBLE.
     */
    private LinearLayout raffleLayout;
    private SimpleDraweeView raffleImage;
    private ImageView closeButton;

    private BGOrderDetailPopup detailPopup = null;
    private SharePopup sharePopup = null;
    private Animation maskInAnimation;
    private Animation maskOutAnimation;

    /**
     * Set once in bindOrder from the intent. Every click handler and onResume read it.
     */
    private BGOrderBean order;
    /**
     * The "raffle" preferences file, whose keys are the ids of orders that have already shown the
     * raffle overlay. It is opened only when bindOrder finds a non-null order.
     */
    private SharedPreferences rafflePrefs;

    public static void launch(Context context, BGOrderBean order) {
        Intent intent = new Intent(context, BGOrderDetailActivity.class);
        intent.putExtra("order", order);
        context.startActivity(intent);
    }

    /**
     * Reads the order extra and fills every data view, and does nothing when the extra is missing.
     * savedInstanceState is ignored, so the order always comes from the intent.
     */
    private void bindOrder(Bundle savedInstanceState) {
        order = (BGOrderBean) getIntent().getSerializableExtra("order");

        if (order != null) {
            // The raffle icon is made visible and clickable only when the order has a raffle URL.
            // Its image is set only when a raffle icon URL is also present.
            if (!TextUtils.isEmpty(order.getRaffleUrl())) {
                raffleIcon.setVisibility(View.VISIBLE);
                raffleIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UrlOpener.open(order.getRaffleUrl(), BGOrderDetailActivity.this);

                        HashMap<String, String> param = new HashMap<>();
                        param.put("url", order.getRaffleUrl());
                        EventTracker.trackEvent("行程详情页", "点击抽奖icon", param);
                    }
                });

                if (!TextUtils.isEmpty(order.getRaffleIcon())) {
                    raffleIcon.setImageURI(Uri.parse(order.getRaffleIcon()));
                }
            }

            rafflePrefs = getSharedPreferences("raffle", Context.MODE_PRIVATE);

            // Distance is divided by 1000 and rounded away from zero to two decimals. For example,
            // 1234 becomes 1.234 and then 1.24. Zero is shown as plain "0", not "0.00".
            if (order.getDistance() == 0) {
                distanceText.setText("0");
            } else {
                BigDecimal distance = new BigDecimal(order.getDistance());
                distance = distance.divide(new BigDecimal("1000"));
                distance = distance.setScale(2, BigDecimal.ROUND_UP);
                distanceText.setText(distance.toString());
            }
            // useTime is split into hours, minutes and seconds, each padded to at least two
            // digits. For example, 3725 gives 01:02:05, and 360000 gives 100:00:00.
            int useTime = order.getUseTime();
            String time;
            if (useTime / 3600 < 10) {
                time = "0" + useTime / 3600;
            } else {
                time = "" + useTime / 3600;
            }
            if (useTime % 3600 / 60 < 10) {
                time += ":0" + useTime % 3600 / 60;
            } else {
                time += ":" + useTime % 3600 / 60;
            }
            if (useTime % 3600 % 60 < 10) {
                time += ":0" + useTime % 3600 % 60;
            } else {
                time += ":" + useTime % 3600 % 60;
            }
            timeText.setText(time);
            // Values below 1000 are shown as they are, with the smaller unit. From 1000 up, the
            // value is divided by 1000 and rounded half up to a whole number with the larger unit:
            // 1500 shows 2, and 1499 shows 1.
            if (order.getCalorie() < 1000) {
                calorieText.setText(String.valueOf(order.getCalorie()));
                calorieUnitText.setText("消耗(卡)");
            } else {
                BigDecimal calorie = new BigDecimal(order.getCalorie());
                calorie = calorie.divide(new BigDecimal("1000"));
                calorie = calorie.setScale(0, RoundingMode.HALF_UP);
                calorieText.setText(calorie.toString());
                calorieUnitText.setText("消耗(千卡)");
            }
            reduceText.setText(String.valueOf(order.getCarbon()));
            // manualModified 0 and 1 choose different cost wording, and privilegeOrder 1 adds a
            // prefix. The actual price is divided by 100 and shown with two decimals, so 150
            // becomes 1.50. If either flag has any other value, costText is not set here.
            if (order.getManualModified() == 0) {
                if (order.getPrivilegeOrder() == 0) {
                    costText.setText("行程共花费" +
                            new BigDecimal(order.getActualPrice())
                                    .divide(new BigDecimal("100"))
                                    .setScale(2)
                                    .toString() +
                            "元");
                } else if (order.getPrivilegeOrder() == 1) {
                    costText.setText("使用特权卡，" + "行程共花费" +
                            new BigDecimal(order.getActualPrice())
                                    .divide(new BigDecimal("100"))
                                    .setScale(2)
                                    .toString() +
                            "元");
                }

                /**
                 * 分享入口的显示逻辑
                 */
                if (BillingReceiver.getInstance().getConfigMap("weiboOrderShare").size() == 0 || BillingReceiver
                        .getInstance().getConfigMap("weixinOrderShare").size() == 0){

                } else {
                    // The share row is made visible only when both the weibo and the weixin
                    // order-share config maps are non-empty. Otherwise its visibility is not
                    // changed here.
                    shareLayout.setVisibility(View.VISIBLE);
                }
            } else if (order.getManualModified() == 1) {
                if (order.getPrivilegeOrder() == 0) {
                    costText.setText("改价后共花费" +
                            new BigDecimal(order.getActualPrice())
                                    .divide(new BigDecimal("100"))
                                    .setScale(2)
                                    .toString() +
                            "元");
                } else if (order.getPrivilegeOrder() == 1) {
                    costText.setText("使用特权卡，" + "改价后共花费" +
                            new BigDecimal(order.getActualPrice())
                                    .divide(new BigDecimal("100"))
                                    .setScale(2)
                                    .toString() +
                            "元");
                }

                // A modified-price order hides the share row and the top space and shows the
                // exception text instead.
                shareLayout.setVisibility(View.GONE);
                exceptionText.setVisibility(View.VISIBLE);
                topSpace.setVisibility(View.GONE);

            }

            // The route map view draws the order's path into the path container once it is added.
            MapView mapView = MapManager.getInstance().createRouteMapView(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), order.getPath());
            // The map view is inserted at index 0 of the container, so in a FrameLayout it is
            // drawn beneath any other children. fitRouteView is called only after the view has
            // been added.
            MapManager.getInstance().addMapView(mapView, pathContainer, 0);
            MapManager.getInstance().fitRouteView(mapView);
        }
    }

    /**
     * Finds every view and creates both popups and the mask animations. It must run before
     * bindOrder and setListeners, which use these fields directly.
     */
    private void initViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "行程详情", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.drawable.common_titlebar_back);
        titleBar.setItemTag("ID_LEFT_BTN_1", "common_back");
        titleBar.setItem("ID_RIGHT_TEXT", View.VISIBLE, "问题反馈", -1);

        pathContainer = (FrameLayout) findViewById(R.id.fl_path);
        raffleIcon = (SimpleDraweeView) findViewById(R.id.sdv_raffle);
        costText = (TextView) findViewById(R.id.tv_cost);
        detailCard = (CardView) findViewById(R.id.cv_detail);
        timeText = (TextView) findViewById(R.id.tv_time);
        // The time, calorie, distance and reduce figures use the application's shared typeface.
        timeText.setTypeface(ApplicationCn.getTypeface());
        calorieText = (TextView) findViewById(R.id.tv_calorie);
        calorieText.setTypeface(ApplicationCn.getTypeface());
        calorieUnitText = (TextView) findViewById(R.id.tv_calorie_unit);
        distanceText = (TextView) findViewById(R.id.tv_distance);
        distanceText.setTypeface(ApplicationCn.getTypeface());
        reduceText = (TextView) findViewById(R.id.tv_reduce);
        reduceText.setTypeface(ApplicationCn.getTypeface());
        maskView = findViewById(R.id.v_mask);

        raffleLayout = (LinearLayout) findViewById(R.id.ll_raffle);
        raffleImage = (SimpleDraweeView) findViewById(R.id.sdv_image);
        closeButton = (ImageView) findViewById(R.id.iv_close);

        maskInAnimation = AnimationUtils.loadAnimation(this, R.anim.popupwindow_mask_in);
        maskOutAnimation = AnimationUtils.loadAnimation(this, R.anim.popupwindow_mask_out);
        detailPopup = new BGOrderDetailPopup(this);
        shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        topSpace = findViewById(R.id.v_top_space);
        exceptionText = (TextView) findViewById(R.id.tv_exception);

        sharePopup = new SharePopup(this);
    }

    /**
     * The activity itself handles title items, clicks on the detail card and share row, and the
     * chosen share targets. The anonymous listeners cover popup dismissal and the raffle overlay.
     */
    private void setListeners() {
        titleBar.setOnTitleItemActionListener(this);
        detailCard.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        sharePopup.setListener(this);
        // Both popups are dismissed the same way: the mask plays its fade-out animation and is set
        // to GONE.
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                maskView.startAnimation(maskOutAnimation);
                maskView.setVisibility(View.GONE);
            }
        });
        detailPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                maskView.startAnimation(maskOutAnimation);
                maskView.setVisibility(View.GONE);
            }
        });
        // Opening the raffle page also hides the overlay, as the close button does. Both log an
        // event carrying the raffle URL.
        raffleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlOpener.open(order.getRaffleUrl(), BGOrderDetailActivity.this);
                raffleLayout.setVisibility(View.INVISIBLE);

                HashMap<String, String> param = new HashMap<>();
                param.put("url", order.getRaffleUrl());
                EventTracker.trackEvent("行程详情页面抽奖弹窗", "点击抽奖弹窗", param);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                raffleLayout.setVisibility(View.INVISIBLE);

                HashMap<String, String> param = new HashMap<>();
                param.put("url", order.getRaffleUrl());
                EventTracker.trackEvent("行程详情页面抽奖弹窗", "关闭抽奖弹窗", param);
            }
        });
    }

    @Override
    public void onTitleItemAction(View view, String tag, String itemId, String parameter) {
        switch (itemId) {
            case "ID_RIGHT_TEXT":
                // Opens feedback with this order's bike number and id, then logs a feedback event.
                BGFeedbackActivity.start(this, order.getBikeNo(), order.getOrderId(), "6");
                EventTracker.trackEvent("问题反馈", "行程详情");
                break;
            case "ID_LEFT_BTN_1":
                finish();
                break;
            default:
                break;

        }
    }

    @Override
    public void onItemClick(String target){
        // Each share target first dismisses the popup, whose dismiss listener hides the mask, and
        // then shares the order. ID_MOMENTS passes 0 and ID_FRIENDS passes 1 to the same WeChat
        // share call.
        switch (target){
            case "ID_MOMENTS":{
                sharePopup.dismiss();
                ShareManager.getInstance().shareOrderToWx(0, order);
                break;
            }
            case "ID_WEIBO":{
                sharePopup.dismiss();
                ShareManager.getInstance().shareOrderToWeibo(this, order);
                break;
            }
            case "ID_FRIENDS":{
                sharePopup.dismiss();
                ShareManager.getInstance().shareOrderToWx(1, order);
                break;
            }
            default:{
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Both popups anchor on the title bar's parent view. The detail popup receives the current
        // order before it is shown centered, while the share popup appears at the bottom. The mask
        // fades in each time a popup opens.
        switch (view.getId()) {
            case R.id.cv_detail:
                detailPopup.setOrder(order);
                detailPopup.showAtLocation((View) titleBar.getParent(), Gravity.CENTER, 0, 0);
                maskView.startAnimation(maskInAnimation);
                maskView.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_share:
                EventTracker.trackEvent("行程详情", "行程分享");
                sharePopup.showAtLocation((View) titleBar.getParent(), Gravity.BOTTOM, 0, 0);
                maskView.startAnimation(maskInAnimation);
                maskView.setVisibility(View.VISIBLE);

                break;
        }
    }


    // LIFECYCLE


    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // The order of these calls matters: views first, then bindOrder fills them, then the
        // listeners, which need the popups built in initViews.
        setContentView(R.layout.activity_user_order_detail);
        initViews();
        bindOrder(savedInstance);
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The overlay appears at most once per order id. The id is written with commit, which
        // completes synchronously, before the image loads, so a later resume skips the overlay
        // even if loading fails. This relies on order and rafflePrefs having been set in
        // bindOrder.
        if (!TextUtils.isEmpty(order.getRaffleUrl()) && !rafflePrefs.contains(order.getOrderId())) {
            rafflePrefs.edit().putBoolean(order.getOrderId(), true).commit();

            BaseControllerListener<ImageInfo> callback =
                    new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                            // Every outcome makes the overlay visible. When there is no final
                            // image, the bundled raffle drawable is used instead.
                            if (imageInfo == null) {
                                raffleImage.setImageResource(R.drawable.user_order_raffle_image);
                                raffleLayout.setVisibility(View.VISIBLE);
                            } else {
                                raffleLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                            // If loading fails, the overlay still appears, showing the bundled
                            // drawable.
                            raffleImage.setImageResource(R.drawable.user_order_raffle_image);
                            raffleLayout.setVisibility(View.VISIBLE);
                        }
                    };

            PipelineDraweeControllerBuilder controller = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                    .setControllerListener(callback);

            // With no image URL, the bundled drawable is shown at once. Otherwise the controller
            // loads the URL, and the callback above reveals the overlay when loading ends.
            if (TextUtils.isEmpty(order.getRaffleImage())) {
                raffleImage.setImageResource(R.drawable.user_order_raffle_image);
                raffleLayout.setVisibility(View.VISIBLE);
            } else {
                AbstractDraweeController draweeController = controller.setUri(Uri.parse(order.getRaffleImage())).build();
                raffleImage.setController(draweeController);
            }
        }
    }
}
