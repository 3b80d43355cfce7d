/*
 * Holds the result of a renewal: an rid string that starts empty rather than null, plus cost and
 * renewalTime integers that default to 0, each read and written through plain getters and setters.
 */
package com.jallelor.bluegogo.bean;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;

/**
 * 描述：续期 返回的内容
 */

public class BGRenewalBean extends BGBaseBean {
	private String rid = "";
	private int cost;
	private int renewalTime;

	public int getCost() {
		return cost;
	}

	public int getRenewalTime() {
		return renewalTime;
	}

	public String getRid() {
		return rid;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public void setRenewalTime(int renewalTime) {
		this.renewalTime = renewalTime;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}
}
