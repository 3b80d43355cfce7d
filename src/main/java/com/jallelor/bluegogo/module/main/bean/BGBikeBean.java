/*
 * Bike bean extending the base bike bean with an activity id, a style, a type and an unlock code.
 * STYLE_REEL and STYLE_PRESS name the two style codes, and MACHINE and DIGITAL two further int
 * codes.
 */
package com.jallelor.bluegogo.module.main.bean;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBikeBean;

public class BGBikeBean extends BGBaseBikeBean {
    private int activityId;

    private int style;
    private int type;
    private String unlockCode;

    /**
     * Codes 1 and 0; nothing in this class checks that style or type holds one of these values.
     */
    public static final int MACHINE = 1;
    public static final int DIGITAL = 0;

    public static final int STYLE_REEL = 1;
    public static final int STYLE_PRESS = 0;

    public int getActivityId() {
        return activityId;
    }

    public int getStyle() {
        return style;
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

    public void setStyle(int style) {
        this.style = style;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnlockCode(String unlockCode) {
        this.unlockCode = unlockCode;
    }
}
