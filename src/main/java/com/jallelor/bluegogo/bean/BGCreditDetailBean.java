/*
 * Holds a credit summary: current score, level and usage count as integers, plus the list of level
 * descriptions. The getter returns the live list, so a caller's changes to it show in the bean.
 * The list starts empty, not null.
 */
package com.jallelor.bluegogo.bean;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;

import java.util.ArrayList;

public class BGCreditDetailBean extends BGBaseBean {

    private int currentCreditScore;

    private int creditLevel;

    private int usageCount;

    private ArrayList<BGCreditDetailLevelBean> creditList = new ArrayList<>();

    public int getCreditLevel() {
        return creditLevel;
    }

    public ArrayList<BGCreditDetailLevelBean> getCreditList() {
        return creditList;
    }

    public int getCurrentCreditScore() {
        return currentCreditScore;
    }

    public int getUsageCount() {
        return usageCount;
    }

    public void setCreditLevel(int creditLevel) {
        this.creditLevel = creditLevel;
    }

    public void setCreditList(ArrayList<BGCreditDetailLevelBean> creditList) {
        this.creditList = creditList;
    }

    public void setCurrentCreditScore(int currentCreditScore) {
        this.currentCreditScore = currentCreditScore;
    }

    public void setUsageCount(int usageCount) {
        this.usageCount = usageCount;
    }
}
