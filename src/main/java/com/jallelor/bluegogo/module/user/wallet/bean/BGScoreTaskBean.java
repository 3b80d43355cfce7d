/*
 * Holds one score task's data as plain fields with getters and setters, and compares two instances
 * by value across all seven fields.
 */
package com.jallelor.bluegogo.module.user.wallet.bean;

import android.text.TextUtils;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;

public class BGScoreTaskBean extends BGBaseBean {

	private String id;
	private String name;
	private String desc;
	private int type;
	private int action;
	private int totalProgress;
	/**
	 * currentProgress and totalProgress are stored as given; nothing here checks that the current
	 * value stays within the total.
	 */
	private int currentProgress;
	
	/**
	 * Two beans are equal only when id, name and desc match through TextUtils.equals, which counts
	 * two nulls as equal, and the four int fields match exactly; any other type, including null,
	 * gives false.
	 */
	@Override
	public boolean equals(Object o) {
		if(o == this) return true;
		if(o instanceof BGScoreTaskBean) {
			BGScoreTaskBean bean = (BGScoreTaskBean) o;
			return TextUtils.equals(id, bean.getId())&&TextUtils.equals(name, bean.getName())&&TextUtils.equals(desc, bean.getDesc())
					&&type==bean.getType()&&action==bean.getAction()
						&&totalProgress==bean.getTotalProgress()&&currentProgress==bean.getCurrentProgress();
		}
		return false;
	}

	public int getAction() {
		return action;
	}

	public int getCurrentProgress() {
		return currentProgress;
	}

	public String getDesc() {
		return desc;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getTotalProgress() {
		return totalProgress;
	}

	public int getType() {
		return type;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public void setCurrentProgress(int currentProgress) {
		this.currentProgress = currentProgress;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTotalProgress(int totalProgress) {
		this.totalProgress = totalProgress;
	}

	public void setType(int type) {
		this.type = type;
	}
	
}
