/*
 * Data holder for one privilege card: its id and number, a nested card-type bean, counters for
 * days left and current reward, a list of reward description strings, a status code and start and
 * end validity values stored as doubles. The class only stores and returns values, so nothing here
 * keeps leftdays consistent with the two validity values.
 */
package com.jallelor.bluegogo.module.user.wallet.bean;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;

import java.util.ArrayList;

public class BGPrivilegeCardBean extends BGBaseBean {

    private String cardId;
    private String cardNo;
    /**
     * Holds a reference to a BGPrivilegeCardTypeBean, which carries the card type's display
     * colours, price and sharing fields.
     */
    private BGPrivilegeCardTypeBean cardType;
    private int leftdays;
    private int rewardCurrent;
    /**
     * The getter returns this same list object rather than a copy, so a caller that changes the
     * returned list changes the bean's contents.
     */
    private ArrayList<String> rewardDesc;
    private int status;
    private double validEndDate;
    private double validStartDate;

    public String getCardId() {
        return cardId;
    }

    public String getCardNo() {
        return cardNo;
    }

    public BGPrivilegeCardTypeBean getCardType() {
        return cardType;
    }

    public int getLeftdays() {
        return leftdays;
    }

    public int getRewardCurrent() {
        return rewardCurrent;
    }

    public ArrayList<String> getRewardDesc() {
        return rewardDesc;
    }

    public int getStatus() {
        return status;
    }

    public double getValidEndDate() {
        return validEndDate;
    }

    public double getValidStartDate() {
        return validStartDate;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setCardType(BGPrivilegeCardTypeBean cardType) {
        this.cardType = cardType;
    }

    public void setLeftdays(int leftdays) {
        this.leftdays = leftdays;
    }

    public void setRewardCurrent(int rewardCurrent) {
        this.rewardCurrent = rewardCurrent;
    }

    public void setRewardDesc(ArrayList<String> rewardDesc) {
        this.rewardDesc = rewardDesc;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setValidEndDate(double validEndDate) {
        this.validEndDate = validEndDate;
    }

    public void setValidStartDate(double validStartDate) {
        this.validStartDate = validStartDate;
    }
}
