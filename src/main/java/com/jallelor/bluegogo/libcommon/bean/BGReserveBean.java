/*
 * Pairs a reservation id with its bike, a timespan int and a deadline double, all mutable through
 * setters.
 */
package com.jallelor.bluegogo.libcommon.bean;

public class BGReserveBean extends BGBaseBean {

    private String reserveId;
    private BGBikeBean bike;
    private int timespan;
    private double deadline;

    /**
     * reserveId and bike get non-null defaults so readers can dereference them before any setter
     * runs. setBike can still store null.
     */
    public BGReserveBean() {
        this.reserveId = "";
        this.bike = new BGBikeBean();
    }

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
