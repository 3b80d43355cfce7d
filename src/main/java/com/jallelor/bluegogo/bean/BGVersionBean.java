/*
 * Carries the result of a version check: version string, its size, a force-upgrade flag, download
 * url and update details. The strings stay null and isforce stays 0 until set, and nothing here
 * validates or compares versions.
 */
package com.jallelor.bluegogo.bean;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;

/**
 * 描述：检测版本的的类
 */

public class BGVersionBean extends BGBaseBean {
	private String version;//			string		版本号
	private String version_size;//	string		版本号大小
	/**
	 * Kept as an int rather than a boolean; this class gives no meaning to particular values.
	 */
	private int isforce;//				int			是否需要强制升级
	private String url;//				url			下载链接
	private String detail;//			string		更新详情

	public String getDetail() {
		return detail;
	}

	public int getIsforce() {
		return isforce;
	}

	public String getUrl() {
		return url;
	}

	public String getVersion() {
		return version;
	}

	public String getVersion_size() {
		return version_size;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setIsforce(int isforce) {
		this.isforce = isforce;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setVersion_size(String version_size) {
		this.version_size = version_size;
	}
}
