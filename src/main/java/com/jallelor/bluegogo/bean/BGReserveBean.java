/*
 * Holds a reservation's id, timespan, deadline and reserved bike as plain fields. reserveId starts
 * empty and bike starts as a new BGBikeBean, so both getters return non-null values until a setter
 * stores null.
 */
package com.jallelor.bluegogo.bean;

import com.jallelor.bluegogo.bean.base.BGBaseBean;

public class BGReserveBean extends BGBaseBean {

    private String reserveId = "";

    private int timespan;

    private double deadline;

    private BGBikeBean bike = new BGBikeBean();

    public BGBikeBean getBike() {
        return bike;
    }

    public double getDeadline() {
        return deadline;
    }

    public String getReserveId() {
        return reserveId;
    }

    public int getTimespan() {
        return timespan;
    }

    public void setBike(BGBikeBean bike) {
        this.bike = bike;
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
