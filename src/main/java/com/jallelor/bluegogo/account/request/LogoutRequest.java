/*
 * Describes the parameterless "/account/logout" call. getParams returns null rather than an empty
 * map, and allowEmptyData is overridden to return true.
 */
package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.Map;

public class LogoutRequest extends ApiSpec {

    /**
     * 用户注销接口
     */
    public LogoutRequest() {
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/logout";
    }

    @Override
    public Map<String, Object> getParams() {
        return null;
    }

    @Override
    protected boolean allowEmptyData() {
        return true;
    }
}
