/*
 * Sends a bike number to "/useBike/unlockBikeBrief" and reads the reply as BGUseBikeBean, the same
 * bean UnlockBikeRequest maps to.
 */
package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.bean.BGUseBikeBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.HashMap;
import java.util.Map;

public class UnlockBikeBriefRequest extends ApiSpec {

    private String bikeNo;

    public UnlockBikeBriefRequest(String bikeNo) {
        this.bikeNo = bikeNo;
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/useBike/unlockBikeBrief";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String,Object> map  = new HashMap();
        // The key here is "bikeNo", while ReserveBikeRequest and RingBikeRequest send the bike
        // number under "no".
        map.put("bikeNo",bikeNo);
        return map;
    }

    @Override
    protected Class<? extends BGBaseBean> getBeanClass() {
        return BGUseBikeBean.class;
    }

}
