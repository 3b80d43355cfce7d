/*
 * Holds one voucher's id, title, description, amount, and valid and invalid dates as mutable
 * fields, each returned exactly as set.
 */
package com.jallelor.bluegogo.libcommon.bean;

public class BGVoucherBean extends BGBaseBean {

    private String voucherId;
    private String title;
    private String desc;
    /**
     * The two dates are doubles and amount is an int. No method compares the dates or checks that
     * amount is non-negative.
     */
    private double validDate;
    private double invalidDate;
    private int amount;

    /**
     * Only the three strings are defaulted to ""; the dates and amount start at 0.
     */
    public BGVoucherBean() {
        this.voucherId = "";
        this.title = "";
        this.desc = "";
    }

    public int getAmount() {
        return amount;
    }

    public String getDesc() {
        return desc;
    }

    public double getInvalidDate() {
        return invalidDate;
    }

    public String getTitle() {
        return title;
    }

    public double getValidDate() {
        return validDate;
    }

    public String getVoucherId() {
        return voucherId;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setInvalidDate(double invalidDate) {
        this.invalidDate = invalidDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValidDate(double validDate) {
        this.validDate = validDate;
    }

    public void setVoucherId(String voucherId) {
        this.voucherId = voucherId;
    }
}
