/*
 * Deposit record whose fields are bound to snake_case JSON keys through Gson's SerializedName
 * annotations. status has no annotation, so under Gson's default naming it is read from the key
 * "status". The four STATUS constants give names to integer status codes. Nothing in this class
 * checks that status is one of them.
 */
package com.jallelor.bluegogo.module.user.wallet.bean;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.google.gson.annotations.SerializedName;

public class BGDepositBean extends BGBaseBean {

    public static final int STATUS_TO_PAY = 0;
    public static final int STATUS_PAID = 1;
    public static final int STATUS_REFUND = 2;
    public static final int STATUS_REFUNDED = 3;

    /**
     * Stored as a double, read from the JSON key "createtime".
     */
    @SerializedName("createtime")
    private double createdTime;

    /**
     * An int read from "payment_price". paymentTypeStr and statusStr hold the display text sent
     * alongside the numeric paymentType and status.
     */
    @SerializedName("payment_price")
    private int paymentPrice;

    @SerializedName("payment_type")
    private int paymentType;

    @SerializedName("payment_type_str")
    private String paymentTypeStr;

    private int status;

    @SerializedName("status_str")
    private String statusStr;

    public double getCreatedTime() {
        return createdTime;
    }

    public int getPaymentPrice() {
        return paymentPrice;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public String getPaymentTypeStr() {
        return paymentTypeStr;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public void setCreatedTime(double createdTime) {
        this.createdTime = createdTime;
    }

    public void setPaymentPrice(int paymentPrice) {
        this.paymentPrice = paymentPrice;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public void setPaymentTypeStr(String paymentTypeStr) {
        this.paymentTypeStr = paymentTypeStr;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }
}
