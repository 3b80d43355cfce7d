/*
 * Holds one voucher's id, title, description, amount and two date values, with plain getters and
 * setters. Strings start as empty strings and numbers at 0. The dates are doubles while amount is
 * an int. Setters accept any value, so nothing here relates validDate to invalidDate or checks the
 * amount.
 */
package com.jallelor.bluegogo.libcommon.bean;

public class BGBaseVoucherBean extends BGBaseBean {

    // 失效时间
    private double invalidDate;
    // 优惠券id
    private String voucherId = "";
    // 优惠金额
    private int amount;
    // 标题
    private String title = "";
    // 详细描述
    private String desc = "";
    // 有效期
    private double validDate;

    public int getAmount() {
        return this.amount;
    }

    public String getDesc() {
        return this.desc;
    }

    public double getInvalidDate() {
        return this.invalidDate;
    }

    public String getTitle() {
        return this.title;
    }

    public double getValidDate() {
        return this.validDate;
    }

    public String getVoucherId() {
        return this.voucherId;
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
