package com.jallelor.bluegogo.bean;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;

/**
 * 描述：钱包信息 返回的内容
 */

public class BGWalletInfoBean extends BGBaseBean {
	private int walletScore;
	private int voucherCount;
	private int depositStatus;
	private int depositPayable;
	private int depositPaid;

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
