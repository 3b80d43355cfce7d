/*
 * Holds one reservation's id, deadline and duration behind plain getters and setters. reserveId
 * starts as an empty string and the two numbers start at 0 until set.
 */
package com.jallelor.bluegogo.libcommon.bean;

/**
 * 预约
 */
public class BGBaseReserveBean extends BGBaseBean {

    // 预约截止时间
    private double deadline;
    // 预约id
    private String reserveId = "";
    // 预约时长
    private int timespan;

    public double getDeadline() {
        return this.deadline;
    }

    public String getReserveId() {
        return this.reserveId;
    }

    public int getTimespan() {
        return this.timespan;
    }

    public void setDeadline(double deadline) {
        this.deadline = deadline;
    }

    public void setReserveId(String reserveId) {
        this.reserveId = reserveId;
    }

    public void setTimespan(int timespan) {
        this.timespan = timespan;
    }

}
