package com.jallelor.bluegogo.businessservice.pay;

/**
 * Outcome of a payment started through PayManager. Processing means the channel took the payment
 * and the server is to be asked for its result.
 */
public interface PayCallback {
    void onPayCancel();

    void onPayProcessing();

    void onPayFailed();
}
