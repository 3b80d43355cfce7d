/*
 * Holds one bike's number, billing id, thumbnail string and coordinates as plain fields with
 * getters and setters. The string fields start empty, so their getters return non-null values
 * until a setter stores null; the numeric fields start at zero.
 */
package com.jallelor.bluegogo.bean;

import com.jallelor.bluegogo.bean.base.BGBaseBean;

public class BGBikeBean extends BGBaseBean {

    private String no = "";

    private int billingId;

    private String thumbImg = "";

    private double longitude;

    private double latitude;

    public int getBillingId() {
        return billingId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getNo() {
        return no;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public void setBillingId(int billingId) {
        this.billingId = billingId;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public void setThumbImg(String thumbImg) {
        this.thumbImg = thumbImg;
    }
}
