/*
 * Holds a single text to show when a score list is empty. It is stored and returned as given, and
 * null until set.
 */
package com.jallelor.bluegogo.module.user.wallet.bean;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;

public class BGScoreEmptyBean extends BGBaseBean {

    private String emptyContent;

    public String getEmptyContent() {
        return emptyContent;
    }

    public void setEmptyContent(String emptyContent) {
        this.emptyContent = emptyContent;
    }
}
