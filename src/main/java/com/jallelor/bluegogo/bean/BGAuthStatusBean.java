/*
 * Carries a user's verification and deposit state as plain fields. These are an integer auth
 * status with a reason text, a deposit status, payable and paid amounts, an alert text and a
 * deposit type. It holds no logic of its own; every value is whatever the filler of the bean
 * stored.
 */
package com.jallelor.bluegogo.bean;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;

/**
 * 认证状态实体类
 */
public class BGAuthStatusBean extends BGBaseBean {

    private int authStatus;

    private String reason;

    private int depositStatus;

    /**
     * If handed to the deposit fragments' setData, the payable and paid amounts are treated as fen
     * and divided by 100 for display.
     */
    private int depositPayable;

    private int depositPaid;

    private String alert;

    private int depositType;

    public int getAuthStatus() {
        return authStatus;
    }

    public int getDepositPaid() {
        return depositPaid;
    }

    public int getDepositPayable() {
        return depositPayable;
    }

    public int getDepositStatus() {
        return depositStatus;
    }

    public String getReason() {
        return reason;
    }

    public String getAlert() {
        return alert;
    }

    public int getDepositType() {
        return depositType;
    }

    public void setAuthStatus(int authStatus) {
        this.authStatus = authStatus;
    }

    public void setDepositPaid(int depositPaid) {
        this.depositPaid = depositPaid;
    }

    public void setDepositPayable(int depositPayable) {
        this.depositPayable = depositPayable;
    }

    public void setDepositStatus(int depositStatus) {
        this.depositStatus = depositStatus;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
