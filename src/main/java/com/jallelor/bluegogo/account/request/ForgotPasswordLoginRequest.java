/*
 * Sends mobile, password and deviceId to "/account/loginForget" and maps the reply to
 * BGUserInfoBean. These are the same parameters and bean as LoginRequest, which differs only in
 * its endpoint path.
 */
package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.bean.BGUserInfoBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.HashMap;
import java.util.Map;

public class ForgotPasswordLoginRequest extends ApiSpec {

    private String mobile;
    private String password;
    private String deviceId;

    public ForgotPasswordLoginRequest(String mobile, String password, String deviceId) {
        this.mobile = mobile;
        this.password = password;
        this.deviceId = deviceId;
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/loginForget";
    }

    @Override
    public Map<String, Object> getParams() {
        // The order of these puts changes neither the map's contents nor its iteration order,
        // because HashMap orders distinct keys by hash rather than by insertion.
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("deviceId", deviceId);
        params.put("password", password);
        return params;
    }

    @Override
    protected Class<? extends BGBaseBean> getBeanClass() {
        return BGUserInfoBean.class;
    }
}
