/*
 * Describes one recharge option: an amount, a bonus value, an id and a flag for whether a payment
 * list comes with it, exposed through plain getters and setters.
 */
package com.jallelor.bluegogo.module.user.wallet.bean;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;

public class BGWalletRechargeInfoBean extends BGBaseBean {

	/**
	 * Read through isHasPaymentList, the boolean getter form, rather than a get-prefixed method.
	 */
	private boolean hasPaymentList;
	private int amount;
	private int bouns;
	private String id;
	
	public int getAmount() {
		return amount;
	}

	public int getBouns() {
		return bouns;
	}

	public String getId() {
		return id;
	}

	public boolean isHasPaymentList() {
		return hasPaymentList;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setBouns(int bouns) {
		this.bouns = bouns;
	}

	public void setHasPaymentList(boolean hasPaymentList) {
		this.hasPaymentList = hasPaymentList;
	}

	public void setId(String id) {
		this.id = id;
	}
}
