/*
 * Sends a bike number and optional position to "/useBike/ring". errorFlags keeps its ApiSpec
 * value, and allowEmptyData returns true.
 */
package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.HashMap;
import java.util.Map;

public class RingBikeRequest extends ApiSpec {

    private String no = "";
    private double longitude;
    private double latitude;

    public RingBikeRequest(String no, double longitude, double latitude) {
        this.no = no;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/useBike/ring";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("no", no);
        // As in ReserveBikeRequest, each coordinate is dropped when it is exactly 0, so a caller
        // without a location can pass 0, 0 and send only "no".
        if (longitude != 0)
            params.put("longitude", longitude);
        if (latitude != 0)
            params.put("latitude", latitude);
        return params;
    }

    @Override
    protected boolean allowEmptyData() {
        return true;
    }
}
