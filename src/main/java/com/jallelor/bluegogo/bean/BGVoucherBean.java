/*
 * Holds one voucher's id, title, description, amount and its valid and invalid dates as plain
 * fields with getters and setters, with no checks between them. The three strings start empty and
 * the numbers start at zero, so a voucher never filled in, such as the default one in BGOrderBean,
 * reads as empty strings and zeros.
 */
package com.jallelor.bluegogo.bean;

import com.jallelor.bluegogo.bean.base.BGBaseBean;

public class BGVoucherBean extends BGBaseBean {

    private String voucherId = "";

    private String title = "";

    private String desc = "";

    private int amount;

    private double validDate;

    private double invalidDate;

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
