/*
 * Holds one bike's number, map position, billing id, price text and thumbnail behind plain getters
 * and setters that do no checks.
 */
package com.jallelor.bluegogo.libcommon.bean;

/**
 * 单车实体类
 */
public class BGBaseBikeBean extends BGBaseBean {

    private int billingId;
    /**
     * no and thumbImg start as empty strings, while priceDesc stays null and the numbers stay 0
     * until set.
     */
    private String no = "";
    /**
     * Coordinates default to 0.0, which is itself a valid point, so an unset position cannot be
     * told apart from one at 0,0.
     */
    private double latitude;
    private double longitude;
    private String priceDesc;
    private String thumbImg = "";

    public int getBillingId() {
        return billingId;
    }

    public void setBillingId(int billingId) {
        this.billingId = billingId;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getPriceDesc() {
        return priceDesc;
    }

    public void setPriceDesc(String priceDesc) {
        this.priceDesc = priceDesc;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public void setThumbImg(String thumbImg) {
        this.thumbImg = thumbImg;
    }
}
