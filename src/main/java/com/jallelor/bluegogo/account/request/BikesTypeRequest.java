/*
 * Queries the useBike bikesType endpoint for one city code and reads the reply as a plain
 * string-keyed map rather than a bean. errorFlags is set to 0 here, whereas several sibling
 * requests set it to 238.
 */
package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class BikesTypeRequest extends ApiSpec {
    private String cityCode;

    public BikesTypeRequest(String cityCode) {
        this.cityCode = cityCode;
        errorFlags = 0;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/useBike/bikesType";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("cityCode", cityCode);
        return map;
    }

    @Override
    public Type getDataType() {
        // Gson's TypeToken, subclassed anonymously, captures the full generic type Map<String,
        // Object>, so the reply data is decoded as a plain map with no bean class.
        return new com.google.gson.reflect.TypeToken<Map<String, Object>>(){}.getType();
    }

    @Override
    protected boolean allowEmptyData() {
        return true;
    }


}
