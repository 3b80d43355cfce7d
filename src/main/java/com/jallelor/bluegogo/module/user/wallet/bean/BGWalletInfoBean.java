/*
 * Holds a snapshot of wallet data as plain fields, with one getter and one setter per field and no
 * logic between them. Amounts, counts and statuses are ints, the descriptions and alert are
 * strings, and flags such as autoPay and isFirstPayDeposit are ints too, so callers compare them
 * against numbers rather than booleans.
 */
package com.jallelor.bluegogo.module.user.wallet.bean;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;

public class BGWalletInfoBean extends BGBaseBean {

	/**
	 * Every int field other than walletScore reads as 0 until its setter is called.
	 */
	private int autoPay;
	private int balance;
	private int depositPaid;
	private int depositPayable;
	private int depositStatus;
	private int depositType;
	private int voucherCount;
	/**
	 * Starts at -1 instead of the int default 0, so a bean whose score was never set can be told
	 * apart from one whose score is zero.
	 */
	private int walletScore = -1;
	/**
	 * The string fields stay null until set; the getters return the stored reference without
	 * substituting a default.
	 */
	private String depositCardDesc;
	private String cardDesc;
	private String alert;
	private int bonusAvailable;
	
	//是否为首次缴纳押金
	private int isFirstPayDeposit;
	
	public String getAlert() {
		return alert;
	}

	public int getAutoPay() {
		return autoPay;
	}

	public int getBalance() {
		return balance;
	}
	
	public int getBonusAvailable() {
		return bonusAvailable;
	}

	public String getCardDesc() {
		return cardDesc;
	}

	public String getDepositCardDesc() {
		return depositCardDesc;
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

	public int getDepositType() {
		return depositType;
	}

	public int getIsFirstPayDeposit() {
		return isFirstPayDeposit;
	}

	public int getVoucherCount() {
		return voucherCount;
	}

	public int getWalletScore() {
		return walletScore;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public void setAutoPay(int autoPay) {
		this.autoPay = autoPay;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}
	
	public void setBonusAvailable(int bonusAvailable) {
		this.bonusAvailable = bonusAvailable;
	}

	public void setCardDesc(String cardDesc) {
		this.cardDesc = cardDesc;
	}

	public void setDepositCardDesc(String depositCardDesc) {
		this.depositCardDesc = depositCardDesc;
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

	public void setDepositType(int depositType) {
		this.depositType = depositType;
	}

	public void setIsFirstPayDeposit(int isFirstPayDeposit) {
		this.isFirstPayDeposit = isFirstPayDeposit;
	}

	public void setVoucherCount(int voucherCount) {
		this.voucherCount = voucherCount;
	}

	public void setWalletScore(int walletScore) {
		this.walletScore = walletScore;
	}
}
