/*
 * Holds the data of one order beyond what BGBaseOrderBean keeps: activity pricing, privilege card
 * details, wallet and payment-list display values, the applied voucher and raffle links. It is a
 * plain bean whose fields are only read and written through matching getters and setters, with no
 * checks, conversions or derived values.
 */
package com.jallelor.bluegogo.module.user.order.bean;

import com.jallelor.bluegogo.libcommon.bean.BGBaseOrderBean;
import com.jallelor.bluegogo.module.user.wallet.bean.BGVoucherBean;

/**
 * 订单信息实体类
 */
public class BGOrderBean extends BGBaseOrderBean {
    /**
     * Starts as an empty string, so the getter returns "" rather than null until a setter call
     * replaces it.
     */
    private String outEnclosureText = "";

    /**
     * Like the other int fields here, this defaults to 0 until set, and the bean places no range
     * on it.
     */
    private int type;

    private int activityOrder;
    private int activityPrice; // 活动费用
    private int activityTime; // 活动使用时间
    private int activityNormalPrice;
    private int activityNormalTime;
    private int activityBenefit; // 活动节省费用
    private String activityPriceRules; // 活动规则

    private int isPrivilege;

    private String privilegeCardName = "";// 特权卡名称
    private int privilegeDiscount;// 特权卡折扣信息

    // 电子钱包钱款显示
    private int walletBalance;
    /**
     * Defaults to false until set.
     */
    private boolean hasPaymentList; // 是否显示支付列表
    private String paymentTitle; // 支付列表中支付标题
    private String paymentDesc; // 支付列表中支付描述
    private int paymentAmount; // 支付列表中的金额
    /**
     * Starts at -1 instead of 0, so a bean whose payment type was never set can be told apart from
     * one set to 0.
     */
    private int paymentType = -1; // 支付类型

    // 优惠券
    private BGVoucherBean voucher = new BGVoucherBean();
    /**
     * raffleUrl, raffleIcon and raffleImage default to null, unlike outEnclosureText and
     * privilegeCardName, which start as "".
     */
    private String raffleUrl;// 抽奖地址
    private String raffleIcon;
    private String raffleImage;

    private int privilegeOrder;

    public int getActivityBenefit() {
        return activityBenefit;
    }

    public int getActivityNormalPrice() {
        return activityNormalPrice;
    }

    public int getActivityNormalTime() {
        return activityNormalTime;
    }

    public int getActivityOrder() {
        return activityOrder;
    }

    public int getActivityPrice() {
        return activityPrice;
    }

    public String getActivityPriceRules() {
        return activityPriceRules;
    }

    public int getActivityTime() {
        return activityTime;
    }

    public String getOutEnclosureText() {
        return outEnclosureText;
    }

    public int getPaymentAmount() {
        return paymentAmount;
    }

    public String getPaymentDesc() {
        return paymentDesc;
    }

    public String getPaymentTitle() {
        return paymentTitle;
    }

    /**
     * Returns -1 when setPaymentType has never been called.
     */
    public int getPaymentType() {
        return paymentType;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the held reference itself, so changes a caller makes to the voucher are seen through
     * the bean. Until setVoucher runs, it is the fresh empty BGVoucherBean made with the field.
     */
    public BGVoucherBean getVoucher() {
        return voucher;
    }

    public int getWalletBalance() {
        return walletBalance;
    }

    public boolean isHasPaymentList() {
        return hasPaymentList;
    }

    public void setActivityBenefit(int activityBenefit) {
        this.activityBenefit = activityBenefit;
    }

    public void setActivityNormalPrice(int activityNormalPrice) {
        this.activityNormalPrice = activityNormalPrice;
    }

    public void setActivityNormalTime(int activityNormalTime) {
        this.activityNormalTime = activityNormalTime;
    }

    public void setActivityOrder(int activityOrder) {
        this.activityOrder = activityOrder;
    }

    public void setActivityPrice(int activityPrice) {
        this.activityPrice = activityPrice;
    }

    public void setActivityPriceRules(String activityPriceRules) {
        this.activityPriceRules = activityPriceRules;
    }

    public void setActivityTime(int activityTime) {
        this.activityTime = activityTime;
    }

    public void setHasPaymentList(boolean hasPaymentList) {
        this.hasPaymentList = hasPaymentList;
    }

    /**
     * The value is stored as given; passing null undoes the empty-string default, after which the
     * getter returns null.
     */
    public void setOutEnclosureText(String outEnclosureText) {
        this.outEnclosureText = outEnclosureText;
    }

    public void setPaymentAmount(int paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public void setPaymentDesc(String paymentDesc) {
        this.paymentDesc = paymentDesc;
    }

    public void setPaymentTitle(String paymentTitle) {
        this.paymentTitle = paymentTitle;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The argument is stored as given; passing null replaces the default empty voucher, after
     * which getVoucher returns null.
     */
    public void setVoucher(BGVoucherBean voucher) {
        this.voucher = voucher;
    }

    public void setWalletBalance(int walletBalance) {
        this.walletBalance = walletBalance;
    }

    public int getIsPrivilege() {
        return isPrivilege;
    }

    public void setIsPrivilege(int isPrivilege) {
        this.isPrivilege = isPrivilege;
    }

    public String getPrivilegeCardName() {
        return privilegeCardName;
    }

    /**
     * As with outEnclosureText, a null argument replaces the "" default, so callers can no longer
     * count on a non-null name.
     */
    public void setPrivilegeCardName(String privilegeCardName) {
        this.privilegeCardName = privilegeCardName;
    }

    public int getPrivilegeDiscount() {
        return privilegeDiscount;
    }

    public void setPrivilegeDiscount(int privilegeDiscount) {
        this.privilegeDiscount = privilegeDiscount;
    }

    public String getRaffleUrl() {
        return raffleUrl;
    }

    public void setRaffleUrl(String raffleUrl) {
        this.raffleUrl = raffleUrl;
    }

    public String getRaffleIcon() {
        return raffleIcon;
    }

    public void setRaffleIcon(String raffleIcon) {
        this.raffleIcon = raffleIcon;
    }

    public String getRaffleImage() {
        return raffleImage;
    }

    public void setRaffleImage(String raffleImage) {
        this.raffleImage = raffleImage;
    }

    public int getPrivilegeOrder() {
        return privilegeOrder;
    }

    public void setPrivilegeOrder(int privilegeOrder) {
        this.privilegeOrder = privilegeOrder;
    }
}
