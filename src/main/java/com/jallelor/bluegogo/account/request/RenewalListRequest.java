/*
 * Requests "/useBike/renewalList" with no parameters, as getParams returns null. The reply is
 * parsed as a map from string keys to lists of BGRenewalBean, captured through an anonymous
 * TypeToken.
 */
package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.bean.BGRenewalBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 续租接口的到的续租列表
 */
public class RenewalListRequest extends ApiSpec {

    public RenewalListRequest() {
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/useBike/renewalList";
    }

    @Override
    public Map<String, Object> getParams() {
        return null;
    }

    @Override
    public Type getDataType() {
        return new TypeToken<Map<String, List<BGRenewalBean>>>() {
        }.getType();
    }

}
