/*
 * Holds one order's ids, path, distance, carbon and calorie counts, price and discount fields,
 * time values, status, renewal values and an attached voucher. All are plain fields with getters
 * and setters and no logic of their own. Nothing here keeps the price and discount fields
 * consistent with each other; whatever is set is returned unchanged.
 */
package com.jallelor.bluegogo.bean;

import com.jallelor.bluegogo.bean.base.BGBaseBean;

public class BGOrderBean extends BGBaseBean {

    /**
     * orderId, bikeNo and path start empty, so their getters return non-null values until a setter
     * stores null.
     */
    private String orderId = "";

    private String bikeNo = "";

    private String path = "";

    private double distance;

    private int carbon;

    private int calorie;

    /**
     * Unlike the other strings, priceRules has no initialiser and reads null until it is set.
     */
    private String priceRules;

    private int rawPrice;

    /**
     * useDiscount and renewDiscount are doubles while discount is an int, so only these two can
     * carry a fractional value.
     */
    private double useDiscount;

    private double renewDiscount;

    private int discount;

    private int actualPrice;

    private double beginTime;

    private int status;

    private int useTime;

    private int renewTime;

    private int renewCount;

    private int renewPrice;

    /**
     * Starts as an empty BGVoucherBean, so getVoucher returns a usable object even when no voucher
     * has been set.
     */
    private BGVoucherBean voucher = new BGVoucherBean();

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

    public BGVoucherBean getVoucher() {
        return voucher;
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

    /**
     * Stores the reference it is given; passing null makes getVoucher return null.
     */
    public void setVoucher(BGVoucherBean voucher) {
        this.voucher = voucher;
    }
}
