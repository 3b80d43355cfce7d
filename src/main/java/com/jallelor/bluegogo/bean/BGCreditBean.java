package com.jallelor.bluegogo.bean;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;

/**
 * One credit record: the points gained (positive) or lost, what for, and when (seconds).
 */
public class BGCreditBean extends BGBaseBean {

    private int amount;
    private String desc;
    private long time;

    public int getAmount() {
        return amount;
    }

    public String getDesc() {
        return desc;
    }

    public long getTime() {
        return time;
    }
}
