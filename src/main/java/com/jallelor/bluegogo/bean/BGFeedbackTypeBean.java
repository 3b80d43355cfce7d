/*
 * Describes one feedback category: a string id and description, and three int flags for whether a
 * bike, a description or a photo is required. The strings default to empty and the flags to 0. The
 * flags are ints, not booleans.
 */
package com.jallelor.bluegogo.bean;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;

public class BGFeedbackTypeBean extends BGBaseBean {

    private String typeId = "";
    private String typeDes = "";
    private int bikeRequired = 0;
    private int descRequired = 0;
    private int photoRequired = 0;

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

    public void setTypeDes(String typeDes) {
        this.typeDes = typeDes;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
