/*
 * Holds one bike's record as plain mutable fields: number, position, unlock code, type, style,
 * billing and activity ids, and a thumbnail. Getters return each field as stored, and setters
 * overwrite it without any checks.
 */
package com.jallelor.bluegogo.libcommon.bean;

import android.support.annotation.RestrictTo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BGBikeBean extends BGBaseBean {

    /**
     * Neither these style values nor MACHINE and DIGITAL below are enforced: setStyle and setType
     * store any int.
     */
    public static final int STYLE_PRESS = 0;
    public static final int STYLE_REEL = 1;

    /**
     * Source retention drops this marker at compile time. It lists no values and constrains
     * nothing at run time.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @Retention(RetentionPolicy.SOURCE)
    public @interface BikeType {
    }

    public static final int MACHINE = 1;
    public static final int DIGITAL = 0;

    private String no;
    private double latitude;
    private double longitude;
    private int activityId;
    private String unlockCode;
    private int type;
    private int billingId;
    private String thumbImg = "";
    private int style;

    /**
     * Only no is defaulted here. thumbImg gets "" from its initializer, the numbers start at 0,
     * and unlockCode stays null until it is set.
     */
    public BGBikeBean() {
        this.no = "";
    }

    public int getActivityId() {
        return activityId;
    }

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

    public int getStyle() {
        return style;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public int getType() {
        return type;
    }

    public String getUnlockCode() {
        return unlockCode;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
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

    public void setStyle(int style) {
        this.style = style;
    }

    public void setThumbImg(String thumbImg) {
        this.thumbImg = thumbImg;
    }

    public void setType(@BikeType int type) {
        this.type = type;
    }

    public void setUnlockCode(String unlockCode) {
        this.unlockCode = unlockCode;
    }
}
