/*
 * Builds a request to the account bikeStatus endpoint for one bike number. The URL is two
 * NetConfig fields joined with a fixed path, and the only parameter is that number under the key
 * "no".
 */
package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.HashMap;
import java.util.Map;

public class BikeStatusRequest extends ApiSpec {
    private String no;

    public BikeStatusRequest(String no) {
        this.no = no;
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/bikeStatus";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("no", no);
        return map;
    }
}
