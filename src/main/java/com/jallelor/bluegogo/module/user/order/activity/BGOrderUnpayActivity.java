/*
 * Shows an unpaid ride order with its cost breakdown, discounts and payment method, and runs the
 * payment flow for it. onCreate binds the views, builds the PayTypeWindow and loads the order,
 * either from the launching intent or by fetching it by id. bindOrder then renders every amount;
 * the order bean holds amounts in hundredths and the screen shows them with two decimals. The pay
 * button calls payOrder, which sends a PayRequest through requestCharge; the result hands off to
 * PayManager for Alipay or WeChat, or goes straight to submitPayment, which re-fetches the order
 * and closes the screen on status 0. Voucher choices return through onActivityResult, and once the
 * order is set it is re-fetched in onResume after each onStop, keeping the local voucher whenever
 * the order is still unpaid.
 */
package com.jallelor.bluegogo.module.user.order.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallelor.bluegogo.ApplicationCn;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.businessservice.ShareManager;
import com.jallelor.bluegogo.businessservice.message.MessageManager;
import com.jallelor.bluegogo.businessservice.pay.PayCallback;
import com.jallelor.bluegogo.businessservice.pay.PayManager;
import com.jallelor.bluegogo.common.AppConstants;
import com.jallelor.bluegogo.common.PayTypeWindow;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.utils.PrefsUtil;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.module.user.feedback.activity.BGFeedbackActivity;
import com.jallelor.bluegogo.libcommon.bean.BGOrderBean;
import com.jallelor.bluegogo.account.request.PayRequest;
import com.jallelor.bluegogo.account.request.OrderDetailRequest;
import com.jallelor.bluegogo.module.user.order.request.PaymentListRequest;
import com.jallelor.bluegogo.module.user.wallet.activity.BGWalletCardActivity;
import com.jallelor.bluegogo.module.user.wallet.activity.BGWalletRechargeInfoActivity;
import com.jallelor.bluegogo.libcommon.bean.BGVoucherBean;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

/**
 * Registers itself as the PayManager callback, the PayTypeWindow listener and the title bar
 * listener, so payment outcomes, pay-type choices and title taps all arrive as methods on this
 * activity.
 */
public class BGOrderUnpayActivity extends LoadingActivity implements PayCallback,
        PayTypeWindow.PayTypeListener,
        BGTitleBar.OnTitleItemActionListener {

    /**
     * Set in onStop and cleared only after a successful re-fetch in onResume; it is still false at
     * the first onResume after onCreate, so the first display does not trigger a second fetch.
     */
    private boolean needsRefresh = false;

    /**
     * Created in onCreate before loadOrder, because bindOrder passes it the wallet balance and the
     * payment list; it reports choices back through onPayTypeSelected.
     */
    private PayTypeWindow payTypeWindow = null;

    /**
     * Replaced wholesale by each OrderDetailRequest result; the voucher picked on this screen is
     * copied onto the new bean on every path where the order stays unpaid.
     */
    private BGOrderBean order;//订单

    /**
     * Filled from the "charge" key of the PayRequest result and handed to PayManager for Alipay
     * and WeChat payments.
     */
    private String chargeInfo;//微信或支付宝支付信息

    private BGTitleBar titleBar = null;

    private TextView useTimeText = null;//骑行时间

    private TextView costText = null;//费用

    private TextView benefitText = null;//优惠

    private RelativeLayout orderCostLayout = null;

    private TextView orderCostUseText = null;

    private TextView orderCostRulesText = null;

    private RelativeLayout normalLayout = null;

    private TextView normalUseText = null;

    private TextView normalRulesText = null;

    private RelativeLayout activityLayout = null;

    private TextView activityUseText = null;

    private TextView activityRulesText = null;

    private RelativeLayout modifyLayout = null;

    private TextView modifyText = null;

    private TextView cardDiscountText = null;//特权卡

    private TextView cardNameText = null;

    private TextView cardDiscountUnitText = null;

    private TextView cardDiscountValue = null;

    private ImageView cardGoIcon = null;

    private TextView cardBuyText = null; //购买特权卡

    private TextView cardActiveText = null; //激活特权卡

    private RelativeLayout discountLayout = null;

    private TextView discountText = null;

    private LinearLayout voucherLayout = null;

    private ImageView voucherGoIcon = null;

    private TextView voucherInfoText = null;

    private LinearLayout payLayout = null;

    private ImageView payGoIcon = null;

    private TextView payInfoText = null;//支付宝 微信 余额

    private ImageView payInfoIcon = null;//支付宝 微信 余额对应icon

    private View payDivider = null;//分割线

    private TextView payButton = null;//确认支付

    /**
     * Set only by onPayTypeSelected; the pay button switches on it when payAmount is above zero.
     */
    private String payType;

    /**
     * Amount still to pay, in hundredths, computed in bindOrder as the actual price minus the
     * voucher amount and clamped at zero; zero makes the pay button use pay mode 2 instead of the
     * selected type.
     */
    private int payAmount;

    /**
     * Sends the charge request for the current order with its voucher id, using an empty id when
     * no voucher is set; the progress shown here is hidden later by hideLoading in the charge
     * callbacks, the PayCallback methods or submitPayment.
     */
    private void payOrder(int payMode) {
        showProgress(this, "正在支付");
        String voucherId = null;
        if (order.getVoucher() == null) {
            voucherId = "";
        } else {
            voucherId = order.getVoucher().getVoucherId();
        }
        requestCharge(this, order.getOrderId(), voucherId, payMode);
    }

    /**
     * Opens the payment page for the given unpaid order.
     *
     * @param context           Context
     * @param unpayOrder        Order needs to pay
     */
    public static void start(Context context, BGOrderBean unpayOrder) {
        // loadOrder checks the "order" extra first; launching without it makes loadOrder fetch the
        // order by the "orderId" extra instead.
        Intent starter = new Intent(context, BGOrderUnpayActivity.class);
        starter.putExtra("order", unpayOrder);
        context.startActivity(starter);
    }

    /**
     * Renders the whole order and recomputes payAmount; it runs again after every voucher change
     * and every re-fetch. Prices are integers in hundredths: new BigDecimal(150) divided by 100
     * gives 1.5, and setScale(2) shows 1.50. An integer divided by 100 never has more than two
     * decimals, so setScale needs no rounding mode.
     */
    private void bindOrder(BGOrderBean tOrder) {
        int voucherAmount = 0;
        if (tOrder.getVoucher() == null) {
            voucherAmount = 0;
        } else {
            voucherAmount = tOrder.getVoucher().getAmount();
        }
        // The discount row appears only for a positive voucher amount; the text set here is
        // overwritten again by the voucher section further down.
        if (voucherAmount > 0) {
            discountLayout.setVisibility(View.VISIBLE);
            discountText.setText("-" + (new BigDecimal(voucherAmount)
                    .divide(new BigDecimal("100"))).setScale(2).toString());
        } else {
            discountLayout.setVisibility(View.GONE);
            // With no voucher amount the row is hidden and its text reset to 0.00.
            discountText.setText((new BigDecimal(0)
                    .divide(new BigDecimal("100"))).setScale(2).toString());
        }

        // isPrivilege selects one of three card states: 0 offers the buy link, 1 shows the card
        // name and its deduction, and 2 offers the activate link; any other value leaves the card
        // views as they were.
        if(tOrder.getIsPrivilege() == 0){
            cardDiscountText.setText("特权卡（未购买）");
            cardNameText.setText("购买特权卡享免费骑行");
            cardDiscountValue.setVisibility(View.GONE);
            cardDiscountUnitText.setVisibility(View.GONE);
            cardGoIcon.setVisibility(View.VISIBLE);
            cardBuyText.setVisibility(View.VISIBLE);
            cardActiveText.setVisibility(View.GONE);
        }else if(tOrder.getIsPrivilege() == 1){
            cardDiscountText.setText("特权卡减扣");
            cardNameText.setText(tOrder.getPrivilegeCardName());
            cardDiscountValue.setVisibility(View.VISIBLE);
            cardDiscountUnitText.setVisibility(View.VISIBLE);
            cardGoIcon.setVisibility(View.GONE);
            cardBuyText.setVisibility(View.GONE);
            cardActiveText.setVisibility(View.GONE);
        }else if(tOrder.getIsPrivilege() == 2){
            cardDiscountText.setText("特权卡（未激活）");
            cardNameText.setText("激活特权卡享免费骑行");
            cardDiscountValue.setVisibility(View.GONE);
            cardDiscountUnitText.setVisibility(View.GONE);
            cardGoIcon.setVisibility(View.VISIBLE);
            cardBuyText.setVisibility(View.GONE);
            cardActiveText.setVisibility(View.VISIBLE);
        }

        //round up to whole minutes
        int userTimeSecond = tOrder.getUseTime();
        // Partial minutes count as whole ones: 61 seconds becomes 120 and shows as 2 minutes,
        // while 60 stays 60.
        if (userTimeSecond % 60 !=0) {
            userTimeSecond = userTimeSecond + 60 - userTimeSecond % 60;
        }

        // Exact hours show hours only (7200 gives 2 hours), and longer mixed times show hours and
        // minutes (3660 gives 1 hour 1 minute); a zero time is kept out of the hour branch and
        // shows 0 minutes.
        if (userTimeSecond % 3600 == 0 && userTimeSecond != 0){
            useTimeText.setText("骑行" + String.valueOf(userTimeSecond/3600) + "小时");
        }else{
            if (userTimeSecond / 3600 >= 1){
                useTimeText.setText("骑行" + String.valueOf(userTimeSecond/3600) + "小时"
                        + (userTimeSecond % 3600) / 60 +"分钟");
            }else {
                useTimeText.setText("骑行" + String.valueOf(userTimeSecond / 60) + "分钟");
            }
        }

        // A zero privilege discount shows 0.00 without a minus sign; a discount of 300 shows
        // -3.00.
        if(tOrder.getPrivilegeDiscount() == 0){
            cardDiscountValue.setText("0.00");
        }else {
            cardDiscountValue.setText("-" +
                    ((new BigDecimal(tOrder.getPrivilegeDiscount()))
                            .divide(new BigDecimal("100"))).setScale(2).toString());

        }

        // A manually modified order shows only the modified price, and its benefit line counts
        // only the voucher and privilege discount; otherwise the breakdown depends on whether the
        // order is an activity order.
        if (tOrder.getManualModified() == 1) {
            modifyLayout.setVisibility(View.VISIBLE);
            modifyText
                    .setText(((new BigDecimal(tOrder.getModifiedPrice()))
                            .divide(new BigDecimal("100"))).setScale(2).toString());
            int discount = voucherAmount + tOrder.getPrivilegeDiscount();//voucher & privilege
            // The benefit shown is capped at the price it applies to: a 500 discount on a 300
            // modified price shows 3.00 rather than 5.00. The line is hidden when that price is
            // zero.
            if( discount > 0) {
                if (tOrder.getModifiedPrice() != 0) {
                    benefitText.setVisibility(View.VISIBLE);
                } else {
                    benefitText.setVisibility(View.INVISIBLE);
                }
                if (tOrder.getModifiedPrice() - discount >= 0){
                    benefitText.setText("已优惠 " +
                            ((new BigDecimal(discount))
                                    .divide(new BigDecimal("100"))).setScale(2).toString() + " 元");
                }else{
                    benefitText.setText("已优惠 " +
                            ((new BigDecimal(tOrder.getModifiedPrice()))
                                    .divide(new BigDecimal("100"))).setScale(2).toString() + " 元");
                }

            } else {
                benefitText.setVisibility(View.INVISIBLE);
            }
        } else {
            // Activity orders split the ride into a normal part and an activity part, each with
            // its own time, price rule and price, and add the activity benefit to the discount.
            if (tOrder.getActivityOrder() == 1) {
                normalLayout.setVisibility(View.VISIBLE);
                activityLayout.setVisibility(View.VISIBLE);
                // Example: an activity benefit of 100, a voucher of 200 and no privilege discount
                // sum to 300, shown as 3.00 unless the raw price is lower.
                int discount = tOrder.getActivityBenefit() + voucherAmount + tOrder.getPrivilegeDiscount();//activity + voucher + privilege
                if (discount > 0) {
                    if (tOrder.getRawPrice() != 0) {
                        benefitText.setVisibility(View.VISIBLE);
                    } else {
                        benefitText.setVisibility(View.INVISIBLE);
                    }
                    // Applies the same cap as the modified branch, this time against the raw
                    // price.
                    if (tOrder.getRawPrice() - discount >= 0) {
                        benefitText.setText("已优惠 " +
                                ((new BigDecimal(discount))
                                        .divide(new BigDecimal("100"))).setScale(2).toString() + " 元");
                    }else{
                        benefitText.setText("已优惠 " +
                                ((new BigDecimal(tOrder.getRawPrice()))
                                        .divide(new BigDecimal("100"))).setScale(2).toString() + " 元");
                    }
                } else {
                    benefitText.setVisibility(View.INVISIBLE);
                }

                // Uses the same whole-minute rounding and hour/minute formatting as the ride time,
                // followed by the price rule text after an asterisk.
                int normalTime = tOrder.getActivityNormalTime();
                if (normalTime % 60 !=0) {
                    normalTime = normalTime + 60 - normalTime % 60;
                }
                if(normalTime % 3600 == 0 && normalTime != 0){
                    normalRulesText
                            .setText(String.valueOf(normalTime/3600)
                                    + "小时 * " + tOrder.getPriceRules());
                } else {
                    if (normalTime / 3600 >= 1){
                        normalRulesText
                                .setText(String.valueOf(normalTime/3600)
                                        + "小时" + (normalTime % 3600) / 60
                                        +"分钟 * " + tOrder.getPriceRules());
                    } else {
                        normalRulesText
                                .setText(String.valueOf(normalTime / 60)
                                        + "分钟 * " + tOrder.getPriceRules());
                    }
                }

                normalUseText
                        .setText(((new BigDecimal(tOrder.getActivityNormalPrice()))
                                .divide(new BigDecimal("100"))).setScale(2).toString());

                // The activity part uses its own time and its own price rule, formatted the same
                // way as the normal part.
                int activityTime = tOrder.getActivityTime();
                if (activityTime % 60 !=0) {
                    activityTime = activityTime + 60 - activityTime % 60;
                }
                if(activityTime % 3600 == 0 && activityTime != 0){
                    activityRulesText
                            .setText(String.valueOf((activityTime)/3600)
                                    + "小时 * " + tOrder.getActivityPriceRules());
                }else {
                    if(activityTime/3600 >= 1) {
                        activityRulesText
                                .setText(String.valueOf(activityTime / 3600) + "小时"
                                        + (activityTime % 3600) / 60 + "分钟 * " + tOrder.getActivityPriceRules());
                    }else{
                        activityRulesText
                                .setText(String.valueOf(activityTime/60)
                                        + "分钟 * " + tOrder.getActivityPriceRules());
                    }
                }

                activityUseText
                        .setText(((new BigDecimal(tOrder.getActivityPrice()))
                                .divide(new BigDecimal("100"))).setScale(2).toString());

            } else {
                // Plain orders show one cost row with the full ride time, the standard price rule
                // and the raw price.
                orderCostLayout.setVisibility(View.VISIBLE);
                int discount = tOrder.getPrivilegeDiscount() + voucherAmount;//voucher & privilege
                if (discount > 0) {
                    if (tOrder.getRawPrice() != 0) {
                        benefitText.setVisibility(View.VISIBLE);
                    } else {
                        benefitText.setVisibility(View.INVISIBLE);
                    }
                    if (tOrder.getRawPrice() - discount >= 0) {
                        benefitText.setText("已优惠 " +
                                ((new BigDecimal(discount))
                                        .divide(new BigDecimal("100"))).setScale(2).toString() + " 元");
                    }else{
                        benefitText.setText("已优惠 " +
                                ((new BigDecimal(tOrder.getRawPrice()))
                                        .divide(new BigDecimal("100"))).setScale(2).toString() + " 元");
                    }

                } else {
                    benefitText.setVisibility(View.INVISIBLE);
                }

                // Reads the use time again instead of reusing userTimeSecond; both round the same
                // way, so this row and the header show the same duration.
                int userTime = tOrder.getUseTime();
                if (userTime % 60 !=0) {
                    userTime = userTime + 60 - userTime % 60;
                }
                if(userTime % 3600 == 0 && userTime != 0){
                    orderCostRulesText
                            .setText(String.valueOf(userTime/3600)
                                    + "小时 * " + tOrder.getPriceRules());
                }else {
                    if (userTime / 3600 >= 1){
                        orderCostRulesText
                                .setText(String.valueOf(userTime/3600) + "小时"
                                        + (userTime % 3600) / 60 +"分钟 * " + tOrder.getPriceRules());
                    }else{
                        orderCostRulesText
                                .setText(String.valueOf(userTime/60)
                                        + "分钟 * " + tOrder.getPriceRules());
                    }
                }
                orderCostUseText
                        .setText(((new BigDecimal(tOrder.getRawPrice()))
                                .divide(new BigDecimal("100"))).setScale(2).toString());
            } // normal or activity
        } // common or modify

        //Voucher
        if (tOrder.getVoucher() == null) {
            // With no voucher set, tapping the voucher row opens the list with an empty current id
            // and request code 1, which onActivityResult handles. The discount text is reset to
            // 0.00.
            View.OnClickListener voucherLayoutClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BGOrderUnpayVoucherListActivity.start(BGOrderUnpayActivity.this,
                            tOrder.getOrderId(),
                            "",
                            1);
                }
            };
            voucherLayout.setOnClickListener(voucherLayoutClickListener);
            voucherGoIcon.setVisibility(View.VISIBLE);
            voucherInfoText.setText("不使用优惠券");

            discountText.setText((new BigDecimal(0)
                    .divide(new BigDecimal("100"))).setScale(2).toString());

        } else if (!TextUtils.isEmpty(tOrder.getVoucher().getVoucherId())) {
            // A voucher with a non-empty id keeps the row tappable and passes that id to the list
            // under the same request code 1.
            View.OnClickListener voucherLayoutClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BGOrderUnpayVoucherListActivity.start(BGOrderUnpayActivity.this,
                            tOrder.getOrderId(),
                            tOrder.getVoucher().getVoucherId(),
                            1);
                }
            };
            voucherLayout.setOnClickListener(voucherLayoutClickListener);
            voucherGoIcon.setVisibility(View.VISIBLE);
            // Whole-yuan amounts print as integers (500 gives 5) and others as a float (250 gives
            // 2.5); in both cases the discount row shows a minus sign and two decimals.
            if (tOrder.getVoucher().getAmount() % 100 == 0) {
                voucherInfoText.setText(tOrder.getVoucher().getTitle()
                        + tOrder.getVoucher().getAmount()/100 + "元");

                discountText.setText("-" + (new BigDecimal(tOrder.getVoucher().getAmount())
                        .divide(new BigDecimal("100"))).setScale(2).toString());

            } else {
                voucherInfoText.setText(tOrder.getVoucher().getTitle()
                        + (float)tOrder.getVoucher().getAmount()/100 + "元");

                discountText.setText("-" + (new BigDecimal(tOrder.getVoucher().getAmount())
                        .divide(new BigDecimal("100"))).setScale(2).toString());
            }
        } else {
            // A voucher whose id is empty makes the row untappable and hides its arrow; the
            // discount text keeps what the earlier branch set from its amount.
            voucherLayout.setOnClickListener(null);
            voucherGoIcon.setVisibility(View.GONE);
            voucherInfoText.setText("无可用优惠券");
        }

        //实际支付金额
        payAmount = tOrder.getActualPrice()
                - (tOrder.getVoucher() == null ? 0 : tOrder.getVoucher().getAmount());
        // Clamped so that a voucher larger than the price cannot give a negative payment: 300
        // minus 500 becomes 0.
        if (payAmount < 0) {
            payAmount = 0;
        }

        // With nothing to pay, the pay-method row and divider are hidden and the button label
        // drops the amount.
        if(payAmount == 0){
            payButton.setText("立即支付");
            payLayout.setVisibility(View.INVISIBLE);
            payDivider.setVisibility(View.INVISIBLE);
        }else{
            payButton.setText("确认支付 "
                    + (new BigDecimal(payAmount)
                    .divide(new BigDecimal("100"))).setScale(2).toString() + "元");
            payLayout.setVisibility(View.VISIBLE);
            payDivider.setVisibility(View.VISIBLE);
        }


        // The payment list is requested with the final amount only when the order reports one; the
        // window receives it asynchronously through loadPaymentList.
        if (tOrder.isHasPaymentList()) {
            loadPaymentList(payAmount);
        }
        payTypeWindow.setWalletBalance(tOrder.getWalletBalance());

        // The headline cost is the amount after the voucher, not the raw price.
        costText.setText((new BigDecimal(payAmount)).divide(new BigDecimal("100")).setScale(2).toString());
    }

    /**
     * Re-fetches the order to learn the payment outcome. payMode goes to OrderDetailRequest
     * unchanged: 0 after a direct charge and 1 after onPayProcessing.
     */
    private void submitPayment(int payMode) {
        showProgress(this, "获取支付结果");
        OrderDetailRequest request = new OrderDetailRequest(order.getOrderId(), payMode);
        request.setCallback(new ApiCallback() {
            @Override
            public void onError(int statusCode, String message) {
                super.onError(statusCode, message);
                hideLoading();
            }

            @Override
            public void onBeanResult(BGBaseBean data) {
                super.onBeanResult(data);
                hideLoading();
                // Replaces the local order, keeping any voucher the user picked locally.
                BGVoucherBean voucher = order.getVoucher();
                order = (BGOrderBean) data;

                // Status 0 counts as paid: the detail screen opens, messages refresh and this
                // screen closes. Any other status restores the voucher and renders the order
                // again.
                if (order.getStatus() == 0) {
                    BGOrderDetailActivity.launch(BGOrderUnpayActivity.this, order);
                    ToastUtils.show("支付成功");
                    MessageManager.getInstance().refresh(true);
                    finish();
                } else {
                    order.setVoucher(voucher);
                    bindOrder(order);
                    ToastUtils.show("支付失败，请重试");
                }
            }
        });

        // Sent with ApiRequest.request, unlike the other calls here, which use ApiRequest.execute
        // tagged with this activity's hash code.
        ApiRequest.request(request);
    }

    /**
     * Fetches the payment channels for the given amount in hundredths and passes the "list" entry
     * to the pay-type window; an empty map or an error leaves the window's list unchanged.
     */
    private void loadPaymentList(int amount) {
        PaymentListRequest paymentListRequest = new PaymentListRequest("order", amount);
        paymentListRequest.setCallback(new ApiCallback() {
            @Override
            public void onError(int statusCode, String message) {
                super.onError(statusCode, message);
            }

            @Override
            public void onMapResult(Map<String, ?> data) {
                super.onMapResult(data);
                if (data.size() > 0) {
                    ArrayList channels = (ArrayList) data.get("list");
                    payTypeWindow.setPaymentList(channels);
                }
            }
        });
        ApiRequest.execute(paymentListRequest, String.valueOf(this.hashCode()));
    }

    /**
     * Looks up every view once; bindOrder and the listeners use these fields, so this must run
     * before loadOrder and bindListeners.
     */
    private void bindViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        // These item ids must match the ones switched on in onTitleItemAction.
        titleBar.setItem("ID_TITLE", View.VISIBLE, "订单支付", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE,
                null, R.drawable.common_titlebar_back);
        titleBar.setItemTag("ID_LEFT_BTN_1", "common_back");
        titleBar.setItem("ID_RIGHT_TEXT", View.VISIBLE, "问题反馈", -1);

        useTimeText = (TextView) findViewById(R.id.tv_usetime);

        costText = (TextView) findViewById(R.id.tv_cost);
        // The amount and rule text views use the typeface supplied by ApplicationCn.
        costText.setTypeface(ApplicationCn.getTypeface());

        benefitText = (TextView) findViewById(R.id.tv_benefit);

        orderCostLayout = (RelativeLayout) findViewById(R.id.rl_order_cost);
        orderCostUseText = (TextView) findViewById(R.id.tv_order_cost_use);
        orderCostUseText.setTypeface(ApplicationCn.getTypeface());
        orderCostRulesText = (TextView) findViewById(R.id.tv_order_cost_rules);
        orderCostRulesText.setTypeface(ApplicationCn.getTypeface());

        normalLayout = (RelativeLayout) findViewById(R.id.rl_order_normal);
        normalUseText = (TextView) findViewById(R.id.tv_order_normal_use);
        normalUseText.setTypeface(ApplicationCn.getTypeface());
        normalRulesText = (TextView) findViewById(R.id.tv_order_normal_rules);
        normalRulesText.setTypeface(ApplicationCn.getTypeface());

        activityLayout = (RelativeLayout) findViewById(R.id.rl_order_activity);
        activityUseText = (TextView) findViewById(R.id.tv_order_activity_use);
        activityUseText.setTypeface(ApplicationCn.getTypeface());
        activityRulesText = (TextView) findViewById(R.id.tv_order_activity_rules);
        activityRulesText.setTypeface(ApplicationCn.getTypeface());

        modifyLayout = (RelativeLayout) findViewById(R.id.rl_order_modify);
        modifyText = (TextView) findViewById(R.id.tv_order_modify);
        modifyText.setTypeface(ApplicationCn.getTypeface());

        cardDiscountText = (TextView)findViewById(R.id.tv_order_card_discount_text);
        cardNameText = (TextView)findViewById(R.id.tv_order_card_name);
        cardDiscountUnitText = (TextView)findViewById(R.id.tv_order_card_discount_unit);
        cardDiscountValue = (TextView) findViewById(R.id.tv_order_card_discount);
        cardDiscountValue.setTypeface(ApplicationCn.getTypeface());
        cardGoIcon = (ImageView)findViewById(R.id.iv_order_card_go);
        cardBuyText = (TextView)findViewById(R.id.tv_order_card_buy);
        cardActiveText = (TextView)findViewById(R.id.tv_order_card_active);

        discountLayout = (RelativeLayout) findViewById(R.id.rl_order_discount);
        discountText = (TextView) findViewById(R.id.tv_order_discount);
        discountText.setTypeface(ApplicationCn.getTypeface());

        voucherLayout = (LinearLayout) findViewById(R.id.ll_order_voucher);
        voucherGoIcon = (ImageView) findViewById(R.id.iv_order_voucher_go);
        voucherInfoText = (TextView) findViewById(R.id.tv_order_voucher_info);
        voucherInfoText.setTypeface(ApplicationCn.getTypeface());

        payLayout = (LinearLayout) findViewById(R.id.ll_order_pay);
        payGoIcon = (ImageView) findViewById(R.id.iv_order_pay_go);
        payInfoText = (TextView) findViewById(R.id.tv_order_pay_info);
        payInfoIcon = (ImageView) findViewById(R.id.iv_order_pay_info);

        payDivider = findViewById(R.id.v_order_pay_divider);
        payButton = (TextView) findViewById(R.id.tv_order_pay);
    }

    /**
     * Wires the pay button and the privilege card links; it runs after loadOrder, which may still
     * be waiting for a fetched order.
     */
    private void bindListeners() {
        titleBar.setOnTitleItemActionListener(this);
        payButton.setOnClickListener(v -> {
            EventTracker.trackEvent("订单支付","立即支付");
            // A positive amount pays through the selected channel: mode 0 for alipay, 4 for weixin
            // and 7 for wallet. A zero amount uses mode 2 whatever the selection.
            if(payAmount > 0){
                switch (payType){
                    case "alipay":
                        payOrder(0);
                        EventTracker.trackEvent("订单支付","支付宝");
                        break;
                    case "weixin":
                        // WeChat payment goes ahead only when the WeChat app is installed and
                        // supports the API; otherwise a dialog is shown and no charge is
                        // requested.
                        if(!(ShareManager.getInstance().wxApi.isWXAppInstalled() && ShareManager.getInstance().wxApi.isWXAppSupportAPI())){
                            BGCommonDialogActivity.startDialogSmall(this, null, "尚未安装微信", "知道了", null, null, false, -1);
                            break;
                        }
                        payOrder(4);

                        EventTracker.trackEvent("订单支付","微信");
                        break;
                    case "wallet":
                        payOrder(7);
                        EventTracker.trackEvent("订单支付","钱包余额");
                        break;
                }
            }else{
                payOrder(2);
            }
        });
        // Both the buy and activate links open the same card screen; if this screen was stopped
        // meanwhile, onResume re-fetches the order, so a new privilege state is shown.
        cardBuyText.setOnClickListener(v -> {
            BGWalletCardActivity.start(BGOrderUnpayActivity.this);
        });

        cardActiveText.setOnClickListener(v1 -> {
            BGWalletCardActivity.start(BGOrderUnpayActivity.this);
        });
    }

    /**
     * Uses the serialized "order" extra when present and renders it at once; otherwise fetches the
     * order by the "orderId" extra and closes the screen if that fetch fails.
     */
    private void loadOrder() {
        if (getIntent().getSerializableExtra("order") == null) {
            Intent intent = getIntent();
            OrderDetailRequest orderDetailRequest = new OrderDetailRequest(intent.getStringExtra("orderId"), 0);
            orderDetailRequest.setCallback(new ApiCallback() {
                @Override
                public void onError(int statusCode, String message) {
                    hideLoading();
                    finish();
                }

                @Override
                public void onBeanResult(BGBaseBean data) {
                    hideLoading();
                    order = (BGOrderBean) data;
                    bindOrder(order);
                }
            });
            showProgress(this, "正在加载");
            ApiRequest.execute(orderDetailRequest, String.valueOf(this.hashCode()));
        } else {
            Intent intent = getIntent();
            order = (BGOrderBean) intent.getSerializableExtra("order");
            bindOrder(order);
        }
    }

    /**
     * Asks the server for a charge on the order with the given voucher and pay mode. Errors are
     * routed by status code: 1032 goes straight to submitPayment(0), 1034 opens the pay-type
     * window, 3511 opens the balance dialog, and any other code shows the server message.
     */
    public void requestCharge(final Activity activity, final String orderId, final String voucherId, final int payMode) {
        PayRequest createChargeRequest = new PayRequest(orderId, voucherId, payMode);
        createChargeRequest.setCallback(new ApiCallback() {
            @Override
            public void onError(int statusCode, String message) {
                hideLoading();
                try {
                    switch (statusCode) {
                        case 1032:
                            submitPayment(0);
                            break;
                        case 1034:
                            payTypeWindow.showAtLocation(titleBar, Gravity.BOTTOM, 0, 0);
                            break;
                        case 3511:
                            // Request code 51 is checked in onActivityResult, where result 1 opens
                            // the recharge screen.
                            BGCommonDialogActivity.startDialogSmall(BGOrderUnpayActivity.this, null, "余额不足，请充值", null, "取消", "去充值", false, 51);
                            break;
                        default:
                            ToastUtils.show(message);
                            break;
                    }
                }catch (Exception exception){
                    ThrowableExtension.printStackTrace(exception);
                }
            }

            @Override
            public void onStringMapResult(Map<String, String> result) {
                if (result != null) {
                    chargeInfo = result.get("charge");
                }
                // Alipay and WeChat hand the charge to PayManager with this activity as the
                // PayCallback, so their outcome comes back through the methods below. Cash and
                // wallet take no external step and go straight to submitPayment(0).
                switch (payMode) {
                    case 0://alipay
                        PayManager.getInstance().pay(activity, chargeInfo, BGOrderUnpayActivity.this);
                        break;
                    case 2://cash
                        hideLoading();
                        submitPayment(0);
                        break;
                    case 4://weixin
                        PayManager.getInstance().payWithWechat(activity, chargeInfo, BGOrderUnpayActivity.this);
                        break;
                    case 7://wallet
                        submitPayment(0);
                        // Only a wallet charge records the pay-type preference, saved as "wallet".
                        PrefsUtil.putString(
                                ApplicationCn.getInstance(),
                                AppConstants.PREF_PAY_TYPE,
                                "wallet");
                        break;
                }
            }
        });
        ApiRequest.execute(createChargeRequest, String.valueOf(this.hashCode()));
    }

    @Override
    public void onTitleItemAction(View view, String type, String id, String statusName) {
        switch (id) {
            case "ID_LEFT_BTN_1":
                finish();
                break;
            case "ID_RIGHT_TEXT":
                // Opens feedback with the bike number, the order id and type "5"; it reads order,
                // so it relies on the order having loaded.
                BGFeedbackActivity.start(this, order.getBikeNo(), order.getOrderId(), "5");
                EventTracker.trackEvent("问题反馈","订单支付");
                break;
        }
    }

    /**
     * Called by PayTypeWindow with the chosen channel and the number of available channels; it
     * stores the choice for the pay button and updates the pay row.
     */
    @Override
    public void onPayTypeSelected(String type, int payTypesCount) {
        payType = type;

        // With more than one channel, the pay row reopens the window centred on the title bar's
        // parent; with one channel the row is not tappable and its arrow is hidden.
        if (payTypesCount > 1) {
            payLayout.setOnClickListener(v -> {
                payTypeWindow.showAtLocation((View) titleBar.getParent(), Gravity.CENTER, 0, 0);
            });
            payGoIcon.setVisibility(View.VISIBLE);
        } else {
            payLayout.setOnClickListener(null);
            payGoIcon.setVisibility(View.GONE);
        }
        // An unknown type string keeps index -1, so the row's text and icon stay as they were,
        // although payType still takes the new value.
        int index = -1;
        switch (type) {
            case "alipay":
                index = 0;
                break;
            case "weixin":
                index = 1;
                break;
            case "wallet":
                index = 2;
                break;
        }
        switch (index) {
            case 0:
                payInfoText.setText("支付宝");
                payInfoIcon.setImageResource(R.drawable.user_pay_order_alipay);
                break;
            case 1:
                payInfoText.setText("微信");
                payInfoIcon.setImageResource(R.drawable.user_pay_order_wechat);
                break;
            case 2:
                payInfoText.setText("余额支付");
                payInfoIcon.setImageResource(R.drawable.user_pay_order_balance);
                break;
        }
    }

    /**
     * Cancel only hides the progress; the order and its view stay as they were, so the user can
     * pay again.
     */
    @Override
    public void onPayCancel() {
        hideLoading();
    }

    /**
     * The outcome is read from the server by re-fetching the order with mode 1, and submitPayment
     * acts on its status.
     */
    @Override
    public void onPayProcessing() {
        hideLoading();
        submitPayment(1);
    }

    /**
     * Failure, like cancel, only hides the progress and leaves the order as it was.
     */
    @Override
    public void onPayFailed() {
        hideLoading();
    }

    /**
     * Request code 1 is the voucher list: result 1 applies the returned "voucher" extra and result
     * 2 clears the voucher, and both re-render so payAmount and the button update. Request code 51
     * with result 1 comes from the low-balance dialog and opens recharge.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1 == requestCode) {
            if (resultCode == 1) {
                BGVoucherBean selectedVoucher =
                        (BGVoucherBean)
                                data.getSerializableExtra("voucher");
                order.setVoucher(selectedVoucher);
                bindOrder(order);

                EventTracker.trackEvent("订单支付", "选择优惠券");
            } else if (resultCode == 2) {
                order.setVoucher(null);
                bindOrder(order);
            }
        } else if (requestCode == 51 && resultCode == 1){
            BGWalletRechargeInfoActivity.start2(this,"充值");
        }
    }

    /**
     * The order of steps matters: the views must exist before the window and bindOrder use them,
     * and the window must exist before loadOrder, because bindOrder calls it even when the order
     * comes from the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_order_unpay);

        bindViews();
        payTypeWindow = new PayTypeWindow(this, "orderPayConfig", "cof_order_id", this);
        loadOrder();
        bindListeners();
    }

    /**
     * Refreshes the order after the screen was stopped, for example after returning from another
     * screen. A paid order jumps to the detail screen; otherwise the local voucher is kept on the
     * fresh bean.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (needsRefresh && order != null) {
            // Skipped while order is still null, as when a fetch by id has not delivered it.
            OrderDetailRequest orderDetailRequest = new OrderDetailRequest(order.getOrderId(), 0);
            orderDetailRequest.setCallback(new ApiCallback() {
                @Override
                public void onError(int statusCode, String message) {
                    hideLoading();
                }

                @Override
                public void onBeanResult(BGBaseBean data) {
                    hideLoading();
                    // Cleared only on success, so after a failed refresh the next onResume tries
                    // again.
                    needsRefresh = false;

                    if (((BGOrderBean) data).getStatus() == 0) {
                        BGOrderDetailActivity.launch(BGOrderUnpayActivity.this, (BGOrderBean) data);
                        finish();
                    } else {
                        BGVoucherBean voucher = order.getVoucher();
                        order = (BGOrderBean) data;
                        order.setVoucher(voucher);
                        bindOrder(order);
                    }
                }
            });
            showProgress(this, "正在加载");
            ApiRequest.execute(orderDetailRequest, String.valueOf(this.hashCode()));
        }
    }

    /**
     * Marks the order as stale so the next onResume fetches it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        needsRefresh = true;
    }
}
