/*
 * Wraps a list of bikes that starts empty rather than null, though setBikes stores whatever it is
 * given, null included.
 */
package com.jallelor.bluegogo.module.main.bean;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;

import java.util.ArrayList;

public class BGBikeListBean extends BGBaseBean {
    private ArrayList<BGBikeBean> bikes = new ArrayList<>();

    public ArrayList<BGBikeBean> getBikes() {
        return bikes;
    }

    public void setBikes(ArrayList<BGBikeBean> bikes) {
        this.bikes = bikes;
    }
}
