/*
 * A user record that adds a mobile number to the base user fields and uses that number as the
 * account. Equality and hashing are both built from the same nineteen getters, the mobile plus
 * eighteen inherited ones, so two beans that compare equal also hash alike.
 */
package com.jallelor.bluegogo.businessservice;

import com.jallelor.bluegogo.libcommon.bean.BGBaseUserInfoBean;

import java.util.Arrays;

public class BGUserInfoBean extends BGBaseUserInfoBean {

	/**
	 * Starts as an empty string rather than null, so getAccount and the equals comparison work on
	 * a fresh bean.
	 */
	private String mobile = "";

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof BGUserInfoBean))
			return false;
		BGUserInfoBean bean = (BGUserInfoBean) o;
		// Primitive getters are compared with == and reference getters with equals, so each
		// reference getter on this bean must return non-null for the call not to throw.
		return this.getMobile().equals(bean.getMobile())
				&& this.getToken().equals(bean.getToken())
				&& this.getStatus() == bean.getStatus()
				&& this.getAvatarImg().equals(bean.getAvatarImg())
				&& this.getCreditLevel() == bean.getCreditLevel()
				&& this.getNick().equals(bean.getNick())
				&& this.getDistance() == bean.getDistance()
				&& this.getConsume() == bean.getConsume()
				&& this.getGender() == bean.getGender()
				&& this.getBirthday().equals(bean.getBirthday())
				&& this.getAuthStatus() == bean.getAuthStatus()
				&& this.getName().equals(bean.getName())
				&& this.getIdCard().equals(bean.getIdCard())
				&& this.getDepositStatus() == bean.getDepositStatus()
				&& this.getDepositPaid() == bean.getDepositPaid()
				&& this.getTicket().equals(bean.getTicket())
				&& this.getAutoPay() == bean.getAutoPay()
				&& this.getCreditScore() == bean.getCreditScore()
				&& this.getTotalCarbon() == bean.getTotalCarbon();
	}

	@Override
	public int hashCode() {
		// Uses the same values in the same order as equals; primitives are autoboxed into the
		// array before hashing.
		return Arrays.hashCode(new Object[]{getMobile(), getToken(), getStatus(), getAvatarImg(),
				getCreditLevel(), getNick(), getDistance(), getConsume(), getGender(), getBirthday(),
				getAuthStatus(), getName(), getIdCard(), getDepositStatus(), getDepositPaid(), getTicket(),
				getAutoPay(), getCreditScore(), getTotalCarbon()});
	}

	@Override
	public String getAccount() {
		return mobile;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
