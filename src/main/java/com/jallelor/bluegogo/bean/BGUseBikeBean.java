/*
 * Holds one bike use's order id, alert text, cost, use time, deadline and bike as plain fields
 * with getters and setters.
 */
package com.jallelor.bluegogo.bean;

import com.jallelor.bluegogo.bean.base.BGBaseBean;

public class BGUseBikeBean extends BGBaseBean {

    /**
     * orderId and alert have no initialiser and read null until set, unlike the empty-string
     * defaults in BGOrderBean; bike starts as a new BGBikeBean and is non-null until replaced.
     */
    private String orderId;

    private String alert;

    private int cost;

    private int useTime;

    private double deadline;

    private BGBikeBean bike = new BGBikeBean();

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
