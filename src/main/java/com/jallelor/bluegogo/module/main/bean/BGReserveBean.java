/*
 * Reservation bean adding the reserved bike, which starts as an empty BGBikeBean instead of null.
 */
package com.jallelor.bluegogo.module.main.bean;

import com.jallelor.bluegogo.libcommon.bean.BGBaseReserveBean;

public class BGReserveBean extends BGBaseReserveBean {
    private BGBikeBean bike = new BGBikeBean();

    public BGBikeBean getBike() {
        return bike;
    }

    public void setBike(BGBikeBean bike) {
        this.bike = bike;
    }
}
