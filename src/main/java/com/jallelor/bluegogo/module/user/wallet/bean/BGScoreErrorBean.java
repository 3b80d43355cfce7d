/*
 * Holds a single error text for the score screens. The accessors are spelled geterrorContent and
 * seterrorContent, with a lower-case e, so callers must use that exact spelling.
 */
package com.jallelor.bluegogo.module.user.wallet.bean;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;

public class BGScoreErrorBean extends BGBaseBean {

    private String errorContent;

    public String geterrorContent() {
        return errorContent;
    }

    public void seterrorContent(String errorContent) {
        this.errorContent = errorContent;
    }

}
