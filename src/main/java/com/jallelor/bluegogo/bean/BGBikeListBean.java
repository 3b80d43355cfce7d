/*
 * Wraps a list of bike beans; the list starts empty rather than null, but setBikes can replace it
 * with any list.
 */
package com.jallelor.bluegogo.bean;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.bean.BGBikeBean;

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
