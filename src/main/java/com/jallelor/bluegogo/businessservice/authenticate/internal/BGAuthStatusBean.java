/*
 * A plain holder for a user's authentication and deposit state, with getters and setters only. The
 * strings start null and the ints start at 0, and nothing here checks or relates the values.
 */
package com.jallelor.bluegogo.businessservice.authenticate.internal;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;

public class BGAuthStatusBean extends BGBaseBean {
	private String alert;// 提示文本
	/**
	 * Stored as an int code; this bean does not interpret its values.
	 */
	private int authStatus;
	/**
	 * Paid and payable amounts are kept separately; any difference between them is left to the
	 * caller to compute.
	 */
	private int depositPaid;// 已交费用
	private int depositPayable;// 押金费用
	private int depositStatus;// 押金支付状态
	private int depositType;// 押金类型
	private String reason;// 否决原因

	public String getAlert() {
		return alert;
	}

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

	public int getDepositType() {
		return depositType;
	}

	public String getReason() {
		return reason;
	}

	public void setAlert(String alert) {
		this.alert = alert;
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

	public void setDepositType(int depositType) {
		this.depositType = depositType;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

}
