/*
 * Records a bike in use: its order id, the bike, a deadline, the use time, an alert text and a
 * cost, each held exactly as set.
 */
package com.jallelor.bluegogo.libcommon.bean;

public class BGUseBikeBean extends BGBaseBean {

    private String orderId;
    private BGBikeBean bike;
    private double deadline;
    private int useTime;
    private String alert;
    private int cost;

    /**
     * Only bike is defaulted. orderId and alert stay null until set, unlike the "" defaults in
     * BGOrderBean and BGReserveBean.
     */
    public BGUseBikeBean() {
        this.bike = new BGBikeBean();
    }

    public String getAlert() {
        return alert;
    }

    public BGBikeBean getBike() {
        return bike;
    }

    public int getCost() {
        return cost;
    }

    public double getDeadline() {
        return deadline;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getUseTime() {
        return useTime;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public void setBike(BGBikeBean bike) {
        this.bike = bike;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public void setDeadline(double deadline) {
        this.deadline = deadline;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setUseTime(int useTime) {
        this.useTime = useTime;
    }
}
