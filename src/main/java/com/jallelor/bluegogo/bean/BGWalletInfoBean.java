/*
 * Carries wallet data: score, voucher count, deposit status and amounts, then balance, deposit
 * type, card texts, alert, bonus and auto-pay fields. Only the first five fields have both getters
 * and setters; the fields from balance down have getters only, so they keep Java defaults (0 or
 * null) unless the fields are written by something other than these methods.
 */
package com.jallelor.bluegogo.bean;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;

/**
 * 描述：钱包信息 返回的内容
 */

public class BGWalletInfoBean extends BGBaseBean {
	private int walletScore;
	private int voucherCount;
	private int depositStatus;
	/**
	 * depositPayable and depositPaid are independent ints; nothing in this class relates them to
	 * each other or to depositStatus.
	 */
	private int depositPayable;
	private int depositPaid;

	// Read by the module wallet screens.
	private int balance;
	private int depositType;
	private String cardDesc;
	private String depositCardDesc;
	private String alert;
	private int bonusAvailable;
	private int autoPay;

	public int getBalance() {
		return balance;
	}

	public int getDepositType() {
		return depositType;
	}

	public String getCardDesc() {
		return cardDesc;
	}

	public String getDepositCardDesc() {
		return depositCardDesc;
	}

	public String getAlert() {
		return alert;
	}

	public int getBonusAvailable() {
		return bonusAvailable;
	}

	public int getAutoPay() {
		return autoPay;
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

	public int getVoucherCount() {
		return voucherCount;
	}

	public int getWalletScore() {
		return walletScore;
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

	public void setVoucherCount(int voucherCount) {
		this.voucherCount = voucherCount;
	}

	public void setWalletScore(int walletScore) {
		this.walletScore = walletScore;
	}
}
