package com.jallelor.bluegogo.module.user.wallet.bean;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;

/**
 * One cause to pick from when the deposit is withdrawn: its id and the text shown.
 */
public class BGWithdarwCauseBean extends BGBaseBean {

    private String id;
    private String desc;

    public String getId() {
        return id;
    }

    public String getDesc() {
        return desc;
    }
}
