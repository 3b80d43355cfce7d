/*
 * Holds a ride order as flat mutable fields: ids, timing, distance, status, a nested voucher, and
 * integer price, discount, activity and renewal figures. The first group has getter and setter
 * pairs. The privilege, wallet, payment-list, raffle and modified-price fields at the end have
 * getters only, so nothing in this class writes them. No field is derived from another, and each
 * value is returned exactly as stored.
 */
package com.jallelor.bluegogo.libcommon.bean;

public class BGOrderBean extends BGBaseBean {

    private String orderId;
    private String bikeNo;
    private double beginTime;
    private double distance;
    private int type;
    private String path;
    private String outEnclosureText;
    private int status;
    /**
     * The voucher is part of the serialized object graph, since BGVoucherBean also extends
     * BGBaseBean.
     */
    private BGVoucherBean voucher;
    /**
     * renewDiscount and useDiscount are doubles while discount is an int, so they can carry
     * fractions that discount cannot.
     */
    private double renewDiscount;
    private int calorie;
    private int carbon;
    /**
     * Prices are plain ints with no rounding or arithmetic here. This class never computes or
     * checks how rawPrice, discount and actualPrice relate.
     */
    private int rawPrice;
    private int actualPrice;
    private int discount;
    private double useDiscount;
    private int activityOrder;
    private int renewPrice;
    private int activityPrice;
    private int activityTime;
    private int renewTime;
    private int manualModified;
    private int renewCount;
    private int useTime;
    /**
     * priceRules and activityPriceRules get no default, so they stay null until set, unlike the
     * strings filled in the constructor.
     */
    private String priceRules;
    private String activityPriceRules;
    private int activityNormalTime;
    private int activityBenefit;
    private int activityNormalPrice;

    /**
     * Sets four strings to "" and voucher to an empty BGVoucherBean, so readers can call methods
     * on them without null checks. Numeric fields start at 0.
     */
    public BGOrderBean() {
        orderId = "";
        bikeNo = "";
        path = "";
        outEnclosureText = "";
        voucher = new BGVoucherBean();
    }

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

    public int getActualPrice() {
        return actualPrice;
    }

    public double getBeginTime() {
        return beginTime;
    }

    public String getBikeNo() {
        return bikeNo;
    }

    public int getCalorie() {
        return calorie;
    }

    public int getCarbon() {
        return carbon;
    }

    public int getDiscount() {
        return discount;
    }

    public double getDistance() {
        return distance;
    }

    public int getManualModified() {
        return manualModified;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOutEnclosureText() {
        return outEnclosureText;
    }

    public String getPath() {
        return path;
    }

    public String getPriceRules() {
        return priceRules;
    }

    public int getRawPrice() {
        return rawPrice;
    }

    public int getRenewCount() {
        return renewCount;
    }

    public double getRenewDiscount() {
        return renewDiscount;
    }

    public int getRenewPrice() {
        return renewPrice;
    }

    public int getRenewTime() {
        return renewTime;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public double getUseDiscount() {
        return useDiscount;
    }

    public int getUseTime() {
        return useTime;
    }

    /**
     * Returns the held voucher itself, so changes made through it show up in this order.
     */
    public BGVoucherBean getVoucher() {
        return voucher;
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

    public void setActualPrice(int actualPrice) {
        this.actualPrice = actualPrice;
    }

    /**
     * Stores the value as given; no time zone or unit conversion is applied.
     */
    public void setBeginTime(double beginTime) {
        this.beginTime = beginTime;
    }

    public void setBikeNo(String bikeNo) {
        this.bikeNo = bikeNo;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public void setCarbon(int carbon) {
        this.carbon = carbon;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setManualModified(int manualModified) {
        this.manualModified = manualModified;
    }

    /**
     * Accepts null, which overrides the "" default. Only the constructor guarantees non-null
     * strings.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOutEnclosureText(String outEnclosureText) {
        this.outEnclosureText = outEnclosureText;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPriceRules(String priceRules) {
        this.priceRules = priceRules;
    }

    public void setRawPrice(int rawPrice) {
        this.rawPrice = rawPrice;
    }

    public void setRenewCount(int renewCount) {
        this.renewCount = renewCount;
    }

    public void setRenewDiscount(double renewDiscount) {
        this.renewDiscount = renewDiscount;
    }

    public void setRenewPrice(int renewPrice) {
        this.renewPrice = renewPrice;
    }

    public void setRenewTime(int renewTime) {
        this.renewTime = renewTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * type and status accept any int; the class defines no constants for them.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setUseDiscount(double useDiscount) {
        this.useDiscount = useDiscount;
    }

    public void setUseTime(int useTime) {
        this.useTime = useTime;
    }

    /**
     * Accepts null, which replaces the non-null default from the constructor.
     */
    public void setVoucher(BGVoucherBean voucher) {
        this.voucher = voucher;
    }

    // Read by the module order screens: privilege card, wallet balance, payment list and raffle.
    private int isPrivilege;
    /**
     * Starts as "" from its initializer. The three raffle strings start null, the ints at 0 and
     * hasPaymentList at false.
     */
    private String privilegeCardName = "";
    private int privilegeDiscount;
    private int walletBalance;
    private boolean hasPaymentList;
    private String raffleUrl;
    private String raffleIcon;
    private String raffleImage;
    private int privilegeOrder;
    private int modifiedPrice;

    /**
     * With no setters, these fields can only be filled by reflection or Java deserialization. An
     * order built with new and setters always shows defaults here.
     */
    public int getIsPrivilege() {
        return isPrivilege;
    }

    public String getPrivilegeCardName() {
        return privilegeCardName;
    }

    public int getPrivilegeDiscount() {
        return privilegeDiscount;
    }

    public int getWalletBalance() {
        return walletBalance;
    }

    public boolean isHasPaymentList() {
        return hasPaymentList;
    }

    public String getRaffleUrl() {
        return raffleUrl;
    }

    public String getRaffleIcon() {
        return raffleIcon;
    }

    public String getRaffleImage() {
        return raffleImage;
    }

    public int getPrivilegeOrder() {
        return privilegeOrder;
    }

    /**
     * modifiedPrice is kept apart from actualPrice, and neither getter consults the other.
     */
    public int getModifiedPrice() {
        return modifiedPrice;
    }
}
