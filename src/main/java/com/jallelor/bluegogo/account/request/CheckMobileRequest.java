/*
 * Checks one mobile number against the account checkMobile endpoint. The reply is read into a
 * Map<String, Object> through a Gson TypeToken instead of a bean, and empty data is allowed.
 */
package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class CheckMobileRequest extends ApiSpec {
    private String mobile;

    public CheckMobileRequest(String mobile) {
        this.mobile = mobile;
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/checkMobile";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        // The number is passed through exactly as given; this class does no trimming or format
        // check.
        map.put("mobile", mobile);
        return map;
    }

    @Override
    public Type getDataType() {
        return new com.google.gson.reflect.TypeToken<Map<String, Object>>(){}.getType();
    }

    @Override
    protected boolean allowEmptyData() {
        return true;
    }
}
