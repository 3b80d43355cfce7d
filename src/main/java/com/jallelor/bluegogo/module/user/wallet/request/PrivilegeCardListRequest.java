/*
 * Describes a call to /account/privilegeCardList that sends no parameters. Its data is read as a
 * plain map of keys to untyped values.
 */
package com.jallelor.bluegogo.module.user.wallet.request;

import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * The privilege cards owned ("ownList") and for sale ("saleList").
 */
public class PrivilegeCardListRequest extends ApiSpec {
    public PrivilegeCardListRequest() {
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/privilegeCardList";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        return map;
    }

    @Override
    public Type getDataType() {
        // The anonymous TypeToken subclass keeps the generic Map<String, Object> type at run time,
        // which a plain Map.class would lose.
        return new com.google.gson.reflect.TypeToken<Map<String, Object>>(){}.getType();
    }
}
