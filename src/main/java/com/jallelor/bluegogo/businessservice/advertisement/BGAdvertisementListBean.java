/*
 * Holds a list of advertisement beans. The list starts empty rather than null, and the setter
 * replaces it by reference.
 */
package com.jallelor.bluegogo.businessservice.advertisement;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;

import java.util.ArrayList;
import java.util.List;

public class BGAdvertisementListBean extends BGBaseBean {
	private List<BGAdvertisementBean> list = new ArrayList<BGAdvertisementBean>();

	public List<BGAdvertisementBean> getList() {
		return list;
	}

	public void setList(List<BGAdvertisementBean> list) {
		this.list = list;
	}
	
}
