/*
 * Holds the running figures of a bike in use (alert text, cost, order id, time used, distance and
 * calorie) behind plain getters and setters.
 */
package com.jallelor.bluegogo.libcommon.bean;

/**
 * 使用自行车
 */
public class BGBaseUseBikeBean extends BGBaseBean {

    private String alert;
    private int cost;
    private String orderId;

    private int useTime;

    /**
     * 已使用距离
     */
    private double distance = -1.0f;

    /**
     * Like distance, starts at -1 (a float literal widened exactly to double), so a value never
     * set reads as -1 rather than 0; alert and orderId stay null until set.
     */
    private double calorie = -1.0f;

    public String getAlert() {
        return alert;
    }

    public double getCalorie() {
        return calorie;
    }

    public int getCost() {
        return cost;
    }

    public double getDistance() {
        return distance;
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

    public void setCalorie(double calorie) {
        this.calorie = calorie;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setUseTime(int useTime) {
        this.useTime = useTime;
    }
}
