/*
 * Describes one feedback category: its id and display text, plus three int flags telling whether a
 * bike, a description or a photo is required for that type. Every field has a non-null default, so
 * an unset bean reads as empty strings and zero flags.
 */
package com.jallelor.bluegogo.module.user.feedback.bean;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;

public class BGFeedbackTypeBean extends BGBaseBean {

    /**
     * The flags are ints rather than booleans; each defaults to 0.
     */
    private int bikeRequired = 0;

    private int descRequired = 0;

    private int photoRequired = 0;

    private String typeDes = "";

    private String typeId = "";

    public int getBikeRequired() {
        return bikeRequired;
    }

    public int getDescRequired() {
        return descRequired;
    }

    public int getPhotoRequired() {
        return photoRequired;
    }

    public String getTypeDes() {
        return typeDes;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setBikeRequired(int bikeRequired) {
        this.bikeRequired = bikeRequired;
    }

    public void setDescRequired(int descRequired) {
        this.descRequired = descRequired;
    }

    public void setPhotoRequired(int photoRequired) {
        this.photoRequired = photoRequired;
    }

    public void setTypeDes(String typeDes) {
        this.typeDes = typeDes;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
