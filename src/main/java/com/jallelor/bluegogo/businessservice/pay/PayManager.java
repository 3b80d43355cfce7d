package com.jallelor.bluegogo.businessservice.pay;

import android.app.Activity;
import android.content.Intent;

import com.jallelor.bluegogo.businessservice.payment.PayService;

/**
 * Pays a charge made by the server: Alipay through Ping++ (PayActivity hands its answer to the
 * callback), WeChat through the WeChat SDK. Keeps the payment in progress (its order and card) so
 * that a screen coming back can ask for its result, and whether the auto-pay prompt was shown.
 */
public class PayManager {
    private static PayManager instance;

    private PayCallback callback;
    private boolean paying;
    private String orderId;
    private String cardId;
    private int autoPayDialogShown;

    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    public void pay(Activity activity, String charge, PayCallback callback) {
        this.callback = callback;
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("charge", charge);
        activity.startActivity(intent);
    }

    public void payWithWechat(Activity activity, String charge, PayCallback callback) {
        this.callback = callback;
        PayService.getInstance().startWechatPay(activity, null, charge);
    }

    /**
     * Called by PayActivity with Ping++'s pay_result: success, cancel, or anything else (fail,
     * invalid).
     */
    void onPayResult(String result) {
        PayCallback target = callback;
        callback = null;
        if (target == null) {
            return;
        }
        if ("success".equals(result)) {
            target.onPayProcessing();
        } else if ("cancel".equals(result)) {
            target.onPayCancel();
        } else {
            target.onPayFailed();
        }
    }

    public void setPayingState(boolean paying, String orderId, String cardId) {
        this.paying = paying;
        this.orderId = orderId;
        this.cardId = cardId;
    }

    public boolean isPaying() {
        return paying;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getCardId() {
        return cardId;
    }

    public int getAutoPayDialogShown() {
        return autoPayDialogShown;
    }

    public void setAutoPayDialogShown(int autoPayDialogShown) {
        this.autoPayDialogShown = autoPayDialogShown;
    }
}
