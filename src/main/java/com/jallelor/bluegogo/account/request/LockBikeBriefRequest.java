/*
 * Asks the useBike lockBikeBrief endpoint to lock a bike, sending its number, longitude and
 * latitude as doubles, and a force integer. The reply is read as BGOrderBean.
 */
package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.bean.BGOrderBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.HashMap;
import java.util.Map;

public class LockBikeBriefRequest extends ApiSpec {
    private String bikeNo;
    private double longitude;
    private double latitude;
    private int force;

    public LockBikeBriefRequest(String bikeNo, double longitude, double latitude, int force) {
        this.bikeNo = bikeNo;
        this.longitude = longitude;
        this.latitude = latitude;
        this.force = force;
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/useBike/lockBikeBrief";
    }

    @Override
    public Map<String, Object> getParams() {
        // The constructor takes longitude before latitude, and both are always sent, 0.0 included.
        // Nothing here checks that the two were passed in the right order.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("bikeNo", bikeNo);
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        map.put("force", force);
        return map;
    }

    @Override
    protected Class<? extends BGBaseBean> getBeanClass() {
        return BGOrderBean.class;
    }
}
