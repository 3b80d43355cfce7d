package com.jallelor.bluegogo.businessservice.advertisement;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;

/**
 * A splash advertisement: the image to show, the page it opens and whether that page may be shared.
 */
public class BGAdvertisementBean extends BGBaseBean {
	private String image;
	private String url;
	private boolean sharable;

	public String getImage() {
		return image;
	}

	public String getUrl() {
		return url;
	}

	public boolean isSharable() {
		return sharable;
	}

}
