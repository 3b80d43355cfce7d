/*
 * Describes one API call for the shared network layer. getUrl builds the endpoint from NetConfig,
 * and getParams sends the mobile and its code as a two-entry map. allowEmptyData, here true, tells
 * the base class how to treat a reply with no data.
 */
package com.jallelor.bluegogo.module.user.changemobile.request;

import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks the signed-in user's current mobile with the SMS code sent to it, before a new one is
 * bound.
 */
public class VerifyOldMobileRequest extends ApiSpec {
    private String mobile;
    private String verifyCode;

    public VerifyOldMobileRequest(String mobile, String verifyCode) {
        this.mobile = mobile;
        this.verifyCode = verifyCode;
        // Uses the same errorFlags value as the other requests shown alongside it.
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/verifyOldMobile";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("mobile", mobile);
        map.put("verifyCode", verifyCode);
        return map;
    }

    @Override
    protected boolean allowEmptyData() {
        return true;
    }
}
