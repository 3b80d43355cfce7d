/*
 * Bean for a bike in use. It adds to the base bean the same five activity fields that
 * BGActivityBean carries (background, description, icon, image and URL) and the bike being used.
 * Unlike BGActivityBean it decodes and caches no images.
 */
package com.jallelor.bluegogo.module.main.bean;

import com.jallelor.bluegogo.libcommon.bean.BGBaseUseBikeBean;

public class BGUseBikeBean extends BGBaseUseBikeBean {

    private int activityBg;
    private String activityDesc;
    private String activityIcon;
    private String activityImage;
    private String activityUrl;

    /**
     * Starts as an empty BGBikeBean, so getBike() stays non-null unless setBike is called with
     * null.
     */
    private BGBikeBean bike = new BGBikeBean();

    public int getActivityBg() {
        return activityBg;
    }

    public String getActivityDesc() {
        return activityDesc;
    }

    public String getActivityIcon() {
        return activityIcon;
    }

    public String getActivityImage() {
        return activityImage;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public BGBikeBean getBike() {
        return bike;
    }

    public void setActivityBg(int activityBg) {
        this.activityBg = activityBg;
    }

    public void setActivityDesc(String activityDesc) {
        this.activityDesc = activityDesc;
    }

    public void setActivityIcon(String activityIcon) {
        this.activityIcon = activityIcon;
    }

    public void setActivityImage(String activityImage) {
        this.activityImage = activityImage;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }

    public void setBike(BGBikeBean bike) {
        this.bike = bike;
    }
}
