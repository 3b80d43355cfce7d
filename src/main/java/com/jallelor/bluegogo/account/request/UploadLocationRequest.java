/*
 * Reports a position to "/useBike/uploadLocation", setting errorFlags to 238 and returning true
 * from allowEmptyData.
 */
package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.HashMap;
import java.util.Map;

public class UploadLocationRequest extends ApiSpec {

    private double longitude;
    private double latitude;

    public UploadLocationRequest(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/useBike/uploadLocation";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        // Unlike the reserve, ring and unlock requests, zero coordinates are not filtered here;
        // 0.0 is sent as a real value.
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        return params;
    }

    @Override
    protected boolean allowEmptyData() {
        return true;
    }
}
