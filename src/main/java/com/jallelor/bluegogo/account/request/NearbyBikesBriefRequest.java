/*
 * Asks "/useBike/nearbyBikesBrief" about one coordinate pair and reports its data type as a plain
 * Map<String, Object> instead of a bean class. It sets errorFlags to 0 rather than the 238 most
 * requests here use.
 */
package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class NearbyBikesBriefRequest extends ApiSpec {


    private double longitude;
    private double latitude;

    public NearbyBikesBriefRequest(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
        errorFlags = 0;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/useBike/nearbyBikesBrief";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String,Object> map  = new HashMap();
            // Both doubles are always sent, including 0.0, unlike ReserveBikeRequest and
            // RingBikeRequest, which drop a coordinate that is exactly zero.
            map.put("longitude",longitude);
            map.put("latitude",latitude);
        return map;
    }

    @Override
    public Type getDataType() {
        return new TypeToken<Map<String, Object>>(){}.getType();
    }

    @Override
    protected boolean allowEmptyData() {
        return true;
    }
}
