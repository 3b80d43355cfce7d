/*
 * Shows an unpaid ride order, lets the user pick a voucher and a payment channel, and starts the
 * charge. The order either arrives serialized in the launching intent or, when absent, is fetched
 * by id; showOrder then fills the views, choosing one of three price layouts. Paying goes through
 * PayService.charge. Its callback, a Pingpp activity result or a local broadcast can each lead to
 * refreshOrder, which re-fetches the order and hands off to the detail screen once its status is
 * 0. The voucher picker is started with request code 1, and its result replaces the order's
 * voucher and re-renders the screen.
 */
package com.jallelor.bluegogo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.account.request.OrderDetailRequest;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.businessservice.ShareManager;
import com.jallelor.bluegogo.businessservice.payment.PayService;
import com.jallelor.bluegogo.popup.PayPopup;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.bean.BGOrderBean;
import com.jallelor.bluegogo.libcommon.bean.BGVoucherBean;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.utils.AppLogger;
import com.jallelor.bluegogo.libcommon.utils.StringUtils;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.pingplusplus.android.Pingpp;

import java.math.BigDecimal;

/**
 * Serves as listener both for its title bar and for the pay-channel popup, so button ids arrive in
 * onTitleItemAction and item ids in onItemClick.
 */
public class BGUserOrderUnpayActivity extends LoadingActivity implements PayPopup.ItemClickListener, BGTitleBar.OnTitleItemActionListener {

    private BGTitleBar titleBar = null;
    private PayPopup payChannelPopup = null;

    private RelativeLayout alertLayout = null;
    private TextView alertText = null;
    private TextView enclosureText = null;
    private TextView costText = null;
    private CardView benefitCard = null;
    private TextView benefitText = null;

    private RelativeLayout orderCostLayout = null;
    private TextView orderCostUseDiscount = null;
    private TextView orderCostUse = null;
    private TextView orderCostRules = null;

    private RelativeLayout orderNormalLayout = null;
    private TextView orderNormalUseDiscount = null;
    private TextView orderNormalUse = null;
    private TextView orderNormalRules = null;

    private RelativeLayout orderActivityLayout = null;
    private TextView orderActivityUseDiscount = null;
    private TextView orderActivityUse = null;
    private TextView orderActivityRules = null;

    private RelativeLayout orderModifyLayout = null;
    private TextView orderModifyText = null;

    private RelativeLayout orderDiscountLayout = null;
    private TextView orderDiscountText = null;

    private RelativeLayout voucherLayout = null;
    private ImageView voucherGoIcon = null;
    private TextView voucherInfoText = null;
    private TextView payButton = null;

    /**
     * Current order, replaced whole by each detail response and changed in place by voucher
     * selection, so every later render and charge reads from it.
     */
    private BGOrderBean order;
    /**
     * 在线支付成功后的通知
     */
    private OrderPaidReceiver orderPaidReceiver = new OrderPaidReceiver();

    private class OrderPaidReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only when PayService reports payStatus 3; other broadcasts of the same action
            // leave the screen unchanged.
            if (PayService.payStatus == 3) {
                refreshOrder(0);
            }
        }
    }

    /**
     * Must run before loadOrder, since showOrder writes to the views looked up here and the
     * serialized-order path renders synchronously inside onCreate.
     */
    private void initViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setDividerVisible(true);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.mipmap.common_back);
        titleBar.setItem("ID_RIGHT_BTN_1", View.VISIBLE, null, R.mipmap.common_feedback);

        payChannelPopup = new PayPopup(this);

        alertLayout = (RelativeLayout) findViewById(R.id.rl_alert);
        alertText = (TextView) findViewById(R.id.tv_alert);
        enclosureText = (TextView) findViewById(R.id.tv_enclosure);
        costText = (TextView) findViewById(R.id.tv_cost);
        benefitCard = (CardView) findViewById(R.id.cv_benefit);
        benefitText = (TextView) findViewById(R.id.tv_benefit);


        orderCostLayout = (RelativeLayout) findViewById(R.id.rl_order_cost);
        orderCostUseDiscount = (TextView) findViewById(R.id.tv_order_cost_use_discount);
        orderCostUse = (TextView) findViewById(R.id.tv_order_cost_use);
        orderCostRules = (TextView) findViewById(R.id.tv_order_cost_rules);

        orderNormalLayout = (RelativeLayout) findViewById(R.id.rl_order_normal);
        orderNormalUseDiscount = (TextView) findViewById(R.id.tv_order_normal_use_discount);
        orderNormalUse = (TextView) findViewById(R.id.tv_order_normal_use);
        orderNormalRules = (TextView) findViewById(R.id.tv_order_normal_rules);

        orderActivityLayout = (RelativeLayout) findViewById(R.id.rl_order_activity);
        orderActivityUseDiscount = (TextView) findViewById(R.id.tv_order_activity_use_discount);
        orderActivityUse = (TextView) findViewById(R.id.tv_order_activity_use);
        orderActivityRules = (TextView) findViewById(R.id.tv_order_activity_rules);

        orderModifyLayout = (RelativeLayout) findViewById(R.id.rl_order_modify);
        orderModifyText = (TextView) findViewById(R.id.tv_order_modify);

        orderDiscountLayout = (RelativeLayout) findViewById(R.id.rl_order_discount);
        orderDiscountText = (TextView) findViewById(R.id.tv_order_discount);

        voucherLayout = (RelativeLayout) findViewById(R.id.rl_order_voucher);
        voucherGoIcon = (ImageView) findViewById(R.id.iv_order_voucher_go);
        voucherInfoText = (TextView) findViewById(R.id.tv_order_voucher_info);

        payButton = (TextView) findViewById(R.id.tv_order_pay);
    }

    /**
     * Sends the charge for the current order, passing the attached voucher's id or an empty string
     * when none is attached; the progress shown here is hidden by PayCallback or by
     * handlePayResult.
     */
    private void payWithChannel(int channel) {
        showProgress(BGUserOrderUnpayActivity.this, "");
        String voucherId = "";
        if (order.getVoucher() != null) {
            voucherId = order.getVoucher().getVoucherId();
        }
        PayService.getInstance().charge(BGUserOrderUnpayActivity.this, order.getOrderId(), voucherId, channel, new PayCallback());
    }

    /**
     * Outcome of the charge request. A failure on channel 2, the one used when nothing is left to
     * pay, reopens the channel popup; error code 1032 refreshes the order instead of toasting; any
     * other failure shows the detail text as a toast.
     */
    class PayCallback extends PayService.PayRequestCallback {
        @Override
        public void onFailure(int errCode, String errDetail, int channel) {
            super.onFailure(errCode, errDetail, channel);
            hideLoading();
            if (channel == 2) {
                payChannelPopup.showAtLocation(titleBar, Gravity.BOTTOM, 0, 0);
            } else if (errCode == 1032) {
                refreshOrder(0);
            } else {
                ToastUtils.show(errDetail);
            }
        }

        @Override
        public void onSuccess(String extData) {
            super.onSuccess(extData);
            hideLoading();
            refreshOrder(0);
        }
    }

    /**
     * Carries the whole order as a Serializable extra under "order", so loadOrder can render it
     * without a network call.
     */
    public static void start(Context context, BGOrderBean order) {
        Intent intent = new Intent(context, BGUserOrderUnpayActivity.class);
        intent.putExtra("order", order);
        context.startActivity(intent);
    }

    /**
     * Reads the Pingpp result extras and hides progress. Only "success" refreshes, passing load
     * strategy 1 where the other refresh paths pass 0; "invalid", which the comment below does not
     * list, gets a toast like "fail" and "cancel".
     */
    private void handlePayResult(Intent data) {
        String result = data.getExtras().getString("pay_result");
        String errorMsg = data.getExtras().getString("error_msg");
        AppLogger.log("onActivityResult", "result: " + result);
        AppLogger.log("onActivityResult", "errorMsg: " + errorMsg);

        hideLoading();
        /* 处理返回值
         * "success" - 支付成功
         * "fail"    - 支付失败
         * "cancel"  - 取消支付
         */
        if (result.equals("success")) {
            refreshOrder(1);
        } else if (result.equals("fail")) {
            ToastUtils.show("");
        } else if (result.equals("cancel")) {
            ToastUtils.show("");
        } else if (result.equals("invalid")) {
            ToastUtils.show("");
        }
    }

    /**
     * Renders the price views from amounts in cents. Each amount becomes a BigDecimal divided by
     * 100 with two decimals fixed, so 250 shows as "2.50"; an int divided by 100 never needs more
     * than two places, so setScale(2) needs no rounding mode.
     */
    private void showOrder(final BGOrderBean order) {
        // The out-of-enclosure notice appears only when the order carries that text; its link
        // opens the enclosure map for the first three characters of the bike number.
        if (!TextUtils.isEmpty(order.getOutEnclosureText())) {
            alertLayout.setVisibility(View.VISIBLE);
            alertText.setText(StringUtils.format(order.getOutEnclosureText(), 14));
            enclosureText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BGMapEnclosureActivity.start(BGUserOrderUnpayActivity.this,
                            order.getBikeNo().substring(0, 3));//单车Id三位数。
                }
            });
        } else {
            alertLayout.setVisibility(View.INVISIBLE);
        }
        // Voucher amount in cents, 0 without a voucher; it drives the discount row and the benefit
        // card in every branch.
        int actualDiscount = 0;
        if (order.getVoucher() != null) {
            actualDiscount = order.getVoucher().getAmount();
        }
        if (actualDiscount > 0) {
            orderDiscountLayout.setVisibility(View.VISIBLE);
            orderDiscountText.setText("-" + new BigDecimal(actualDiscount).divide(new BigDecimal("100")).setScale(2).toString() + "");
        } else {
            orderDiscountLayout.setVisibility(View.INVISIBLE);
        }

        // Exactly one of three layouts is filled: manually modified orders show the actual price,
        // activity orders show normal and activity rows, and all others show the plain cost row.
        if (order.getManualModified() == 1) {
            orderModifyLayout.setVisibility(View.VISIBLE);
            orderModifyText.setText(new BigDecimal(order.getActualPrice()).divide(new BigDecimal("100")).setScale(2).toString() + "");

            if (actualDiscount > 0) {
                //有总优惠
                benefitCard.setVisibility(View.VISIBLE);
                benefitText.setText("" + new BigDecimal(actualDiscount).divide(new BigDecimal("100")).setScale(2).toString() + "");
            } else {
                benefitCard.setVisibility(View.INVISIBLE);
            }
        } else if (order.getActivityOrder() == 1) {
            //活动订单
            orderNormalLayout.setVisibility(View.VISIBLE);
            orderActivityLayout.setVisibility(View.VISIBLE);
            // Total benefit adds the order's activity benefit to the voucher amount; for example,
            // 200 + 100 cents shows 3.00.
            int actitvityBenefit = actualDiscount + (order.getActivityBenefit());

            if (actitvityBenefit > 0) {
                benefitCard.setVisibility(View.VISIBLE);
                benefitText.setText("" + new BigDecimal(actitvityBenefit).divide(new BigDecimal("100")).setScale(2).toString() + "");
            } else {
                benefitCard.setVisibility(View.INVISIBLE);
            }

            //普通活动规则
            int normalUseTime = order.getActivityNormalTime();
            // Times are treated as seconds and rounded up to the next whole minute; for example,
            // 125 becomes 125 + 60 - 5 = 180.
            if (normalUseTime % 60 != 0) {
                //不能被分钟整除
                normalUseTime = normalUseTime + 60 - normalUseTime % 60;
            }
            // Whole hours print only the hour count. Otherwise, hours and leftover minutes print
            // when the time is at least an hour, and minutes alone print when it is not. For
            // example, 3725 rounds to 3780, which is not a multiple of 3600, so it prints 1 and
            // then 180 / 60 = 3.
            if (normalUseTime % 3600 == 0) {
                orderNormalRules.setText(String.valueOf(normalUseTime / 3600) + "" + order.getPriceRules());
            } else {
                if (normalUseTime / 3600 >= 1) {
                    orderNormalRules.setText(String.valueOf(normalUseTime / 3600) + ""
                            + (normalUseTime % 3600) / 60 + "" + order.getPriceRules());
                } else {
                    orderNormalRules.setText(String.valueOf(normalUseTime / 60) + "" + order.getPriceRules());
                }
            }
            orderNormalUse.setText(new BigDecimal(order.getActivityNormalPrice()).divide(new BigDecimal("100")).setScale(2).toString() + "");

            //活动规则
            int useTime = order.getActivityTime();
            // Same minute rounding and hour/minute split as the normal rule above, applied to the
            // activity time with the activity price rules.
            if (useTime % 60 != 0) {
                //不能被分钟整除
                useTime = useTime + 60 - useTime % 60;
            }
            if (useTime % 3600 == 0) {
                orderActivityRules.setText(String.valueOf(useTime / 3600) + "" + order.getActivityPriceRules());
            } else {
                if (useTime / 3600 >= 1) {
                    orderActivityRules.setText(String.valueOf(useTime / 3600) + "" +
                            (useTime % 3600) / 60 + "" + order.getActivityPriceRules());
                } else {
                    orderActivityRules.setText(String.valueOf(useTime / 60) + "" + order.getActivityPriceRules());
                }
            }
            orderActivityUse.setText(new BigDecimal(order.getActivityPrice()).divide(new BigDecimal("100")).setScale(2).toString() + "");
        } else {
            orderCostLayout.setVisibility(View.VISIBLE);
            //普通订单
            if (actualDiscount > 0) {
                benefitCard.setVisibility(View.VISIBLE);
                benefitText.setText("" + new BigDecimal(actualDiscount).divide(new BigDecimal("100")).setScale(2).toString() + "");
            } else {
                benefitCard.setVisibility(View.INVISIBLE);
            }

            // Plain orders format the total use time with the same rounding and split.
            int useTime = order.getUseTime();
            if (useTime % 60 != 0) {
                //不能被分钟整除
                useTime = useTime + 60 - useTime % 60;
            }
            if (useTime % 3600 == 0) {
                orderCostRules.setText(String.valueOf(useTime / 3600) + "" + order.getPriceRules());
            } else {
                if (useTime / 3600 >= 1) {
                    orderCostRules.setText(String.valueOf(useTime / 3600) + ""
                            + (useTime % 3600) / 60 + "" + order.getPriceRules());
                } else {
                    orderCostRules.setText(String.valueOf(useTime / 60) + "" + order.getPriceRules());
                }
            }

            //总计
            orderCostUse.setText(new BigDecimal(order.getRawPrice()).divide(new BigDecimal("100")).setScale(2).toString() + "");
        }

        // The voucher row has three states. With no voucher, it opens the picker with an empty id.
        // With a voucher that has an id, it opens the picker with that id preselected. With a
        // voucher that has no id, the row is left unclickable.
        if (order.getVoucher() == null) {
            voucherLayout.setClickable(true);
            voucherLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BGUserOrderUnpayVoucherActivity.start(BGUserOrderUnpayActivity.this, order.getOrderId(), "", 1);
                }
            });
            voucherInfoText.setText("\u4e0d\u4f7f\u7528\u4f18\u60e0\u5238");
            // Overwrites the discount text with "0.00", without the minus sign used when a voucher
            // applies.
            orderDiscountText.setText(new BigDecimal(0).divide(new BigDecimal("100")).setScale(2).toString() + "");
        } else if (!TextUtils.isEmpty(order.getVoucher().getVoucherId())) {
            voucherLayout.setClickable(true);
            voucherLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BGUserOrderUnpayVoucherActivity.start(BGUserOrderUnpayActivity.this, order.getOrderId(),
                            order.getVoucher().getVoucherId(), 1);
                }
            });
            // Amounts that are whole multiples of 100 use integer division, so 500 shows as 5;
            // others use float division, so 250 shows as 2.5.
            if (order.getVoucher().getAmount() % 100 == 0) {
                voucherInfoText.setText(order.getVoucher().getTitle() + order.getVoucher().getAmount() / 100 + "");
                orderDiscountText.setText("-" + new BigDecimal(order.getVoucher().getAmount()).divide(new BigDecimal("100")).setScale(2).toString() + "");
            } else {
                voucherInfoText.setText(order.getVoucher().getTitle() + (order.getVoucher().getAmount() / 100f) + "");
                orderDiscountText.setText("-" + new BigDecimal(order.getVoucher().getAmount()).divide(new BigDecimal("100")).setScale(2).toString() + "");
            }
            voucherGoIcon.setImageResource(R.mipmap.user_order_voucher_go);
        } else {
            voucherLayout.setClickable(false);
            voucherInfoText.setText("\u65e0\u4f18\u60e0\u5238\u53ef\u7528");
        }

        // Amount due is the actual price minus the voucher, clamped at zero: 150 - 200 = -50 shows
        // 0.00.
        int finalCost = order.getActualPrice() - (order.getVoucher() == null ? 0 : order.getVoucher().getAmount());
        if (finalCost < 0) {
            finalCost = 0;
        }

        costText.setText(new BigDecimal(finalCost).divide(new BigDecimal("100")).setScale(2).toString());
    }

    /**
     * Must follow initViews, which creates titleBar, payChannelPopup and payButton.
     */
    private void bindListeners() {
        titleBar.setOnTitleItemActionListener(this);
        payChannelPopup.setListener(this);

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackEvent("", "");
                // Recomputes the amount due from the current order. A positive amount asks the
                // user for a channel; zero or less charges directly on channel 2 without the
                // popup.
                int finalCost = order.getActualPrice() - (order.getVoucher() == null ? 0 : order.getVoucher().getAmount());
                if (finalCost > 0) {
                    payChannelPopup.showAtLocation(titleBar, Gravity.BOTTOM, 0, 0);
                } else {
                    payWithChannel(2);
                }
            }
        });
    }

    /**
     * Re-fetches the order after a payment event. A status of 0 hands the fresh order to the
     * detail screen and finishes this one; any other status keeps this screen open with a toast,
     * without re-rendering. Errors only hide progress and log.
     */
    private void refreshOrder(int loadStrategy) {
        showProgress(BGUserOrderUnpayActivity.this, "");
        OrderDetailRequest modelRequest = new OrderDetailRequest(order.getOrderId(), loadStrategy);
        modelRequest.setCallback(new ApiCallback() {
            @Override
            public void onError(int errCode, String errDetail) {
                super.onError(errCode, errDetail);
                hideLoading();
                AppLogger.log("BGUserOrderUnpayActivit", "onFailure: BGOrderDetailRequestModel---" + errDetail);
            }

            @Override
            public void onBeanResult(BGBaseBean response) {
                super.onBeanResult(response);
                hideLoading();
                order = (BGOrderBean) response;
                if (order.getStatus() == 0) {
                    AppLogger.log("BGUserOrderUnpayActivit", "onSuccess:  BGOrderDetailRequestModel");
                    BGUserOrderDetailActivity.start(BGUserOrderUnpayActivity.this, order);
                    ToastUtils.show("");
                    finish();
                } else {
                    ToastUtils.show("");
                }
            }
        });
        ApiRequest.request(modelRequest);
    }

    /**
     * Two launch paths: the serialized "order" extra renders at once; otherwise the "orderId"
     * extra is fetched, and the screen closes if that request fails.
     */
    private void loadOrder() {
        if (getIntent().getSerializableExtra("order") == null) {
            OrderDetailRequest modelRequest = new OrderDetailRequest(getIntent().getStringExtra("orderId"), 0);
            modelRequest.setCallback(new ApiCallback() {
                @Override
                public void onError(int errCode, String errDetail) {
                    hideLoading();
                    finish();
                }

                @Override
                public void onBeanResult(BGBaseBean response) {
                    hideLoading();
                    order = (BGOrderBean) response;
                    showOrder(order);
                }
            });
            showProgress(BGUserOrderUnpayActivity.this, "");
            // This request is tagged with the activity's hash code, unlike refreshOrder, which
            // goes through ApiRequest.request.
            ApiRequest.execute(modelRequest, String.valueOf(hashCode()));
        } else {
            order = (BGOrderBean) getIntent().getSerializableExtra("order");
            showOrder(order);
        }
    }

    @Override
    public void onTitleItemAction(View view, String text, String titleId, String value) {
        switch (titleId) {
            case "ID_LEFT_BTN_1":
                finish();
                break;
            case "ID_RIGHT_BTN_1":
                // Opens feedback with the bike number and order id plus the fixed argument "5".
                BGUserFeedbackActivity.start(BGUserOrderUnpayActivity.this, order.getBikeNo(), order.getOrderId(), "5");
                EventTracker.trackEvent("", "");
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(String id) {
        switch (id) {
            // The "ID_ALIPAY" item charges on channel 0; the popup is dismissed before charging.
            case "ID_ALIPAY":
                payChannelPopup.dismiss();
                payWithChannel(0);
                EventTracker.trackEvent("", "");
                break;
            case "ID_WECHAT":
                // The "ID_WECHAT" item charges on channel 4 only when the API object reports the
                // app installed and supported. Otherwise, a dialog with request code 100001 is
                // shown and the popup stays open.
                if (ShareManager.getInstance().wxApi.isWXAppInstalled() && ShareManager.getInstance().wxApi.isWXAppSupportAPI()) {
                    payChannelPopup.dismiss();
                    payWithChannel(4);
                    EventTracker.trackEvent("", "");

                } else {
                    BGCommonDialogActivity.startDialog(this, "", null, "OK", null, null, 100001);
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pingpp payment results are handled only on RESULT_OK.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                handlePayResult(data);
            }
        }else if(1 == requestCode){
            if(1 == resultCode){
                BGVoucherBean voucher = (BGVoucherBean) data.getSerializableExtra("voucher");
                order.setVoucher(voucher);
                showOrder(order);
                EventTracker.trackEvent("", "");
            }else if(2 == resultCode){
                order.setVoucher(null);
                showOrder(order);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_order_unpay);
        initViews();
        loadOrder();
        bindListeners();
        // Registered on the local broadcast manager for the activity's whole lifetime and paired
        // with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(orderPaidReceiver, new IntentFilter("com.jallelor.bluegogo.wxpaysucess"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(orderPaidReceiver);
    }
}
