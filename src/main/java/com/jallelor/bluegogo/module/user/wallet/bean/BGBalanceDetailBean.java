/*
 * Plain data holder for a wallet balance breakdown: an overall balance, cash, gift and recharge
 * amounts as ints, a flag for whether the balance is cashable, and a withdrawal description text.
 * Every field has a plain getter and setter. Nothing here derives balance from the other amounts
 * or keeps them consistent, so whoever fills the bean decides what the values mean.
 */
package com.jallelor.bluegogo.module.user.wallet.bean;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;

public class BGBalanceDetailBean extends BGBaseBean {

    private int balance;
    private int cash;
    private int gift;
    private int recharge;
    private boolean cashable;
    private String withdrawDesc;

    public int getBalance() {
        return balance;
    }

    public int getCash() {
        return cash;
    }

    public int getGift() {
        return gift;
    }

    public int getRecharge() {
        return recharge;
    }

    public String getWithdrawDesc() {
        return withdrawDesc;
    }

    public boolean isCashable() {
        return cashable;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setCash(int cash) {
        this.cash = cash;
    }

    public void setCashable(boolean cashable) {
        this.cashable = cashable;
    }

    public void setGift(int gift) {
        this.gift = gift;
    }

    public void setRecharge(int recharge) {
        this.recharge = recharge;
    }

    public void setWithdrawDesc(String withdrawDesc) {
        this.withdrawDesc = withdrawDesc;
    }
}
