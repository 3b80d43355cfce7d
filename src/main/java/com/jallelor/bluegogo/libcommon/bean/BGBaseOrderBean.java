/*
 * Holds one ride order: ids, prices, timing, distance, route path, discounts, renewal figures and
 * status, each a private field behind a plain getter and setter. Setters store what they are given
 * without range or null checks. Nothing here derives one price from another, so any relation among
 * rawPrice, modifiedPrice and actualPrice has to be kept by whatever fills the bean.
 */
package com.jallelor.bluegogo.libcommon.bean;

/**
 * 订单
 */
public class BGBaseOrderBean extends BGBaseBean {

    /**
     * These three string fields and priceRules start as empty strings, so their getters return
     * non-null until a setter is given null; every number starts at 0.
     */
    private String orderId = "";
    private int actualPrice;
    private String bikeNo = "";

    /**
     * Stored as a double, while the durations useTime and renewTime are ints.
     */
    private double beginTime;
    private String path = "";

    // 单车热量
    private int calorie;
    // 减碳量
    private int carbon;
    // 折扣
    private int discount;

    /**
     * 已使用距离
     */
    private double distance;

    // 手动修正
    private int manualModified;

    // 手动修改的价格
    private int modifiedPrice;

    private String priceRules = "";
    private int rawPrice;

    // for renewal
    private int renewCount;
    /**
     * renewDiscount, like useDiscount, is a double, whereas discount above is an int, so the
     * discount fields do not share one type.
     */
    private double renewDiscount;
    private int renewPrice;
    private int renewTime;

    // 订单状态
    private int status;

    private double useDiscount;

    /**
     * 已使用时间
     */
    private int useTime;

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

    public int getModifiedPrice() {
        return modifiedPrice;
    }

    public String getOrderId() {
        return orderId;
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

    public double getUseDiscount() {
        return useDiscount;
    }

    public int getUseTime() {
        return useTime;
    }

    public void setActualPrice(int actualPrice) {
        this.actualPrice = actualPrice;
    }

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

    public void setModifiedPrice(int modifiedPrice) {
        this.modifiedPrice = modifiedPrice;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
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

    public void setUseDiscount(double useDiscount) {
        this.useDiscount = useDiscount;
    }

    public void setUseTime(int useTime) {
        this.useTime = useTime;
    }

}
