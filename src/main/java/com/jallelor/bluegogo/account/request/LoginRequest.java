/*
 * Builds the "/account/login" request from mobile, password and deviceId and names BGUserInfoBean
 * as the reply bean. Apart from the path, it matches ForgotPasswordLoginRequest.
 */
package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.bean.BGUserInfoBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.HashMap;
import java.util.Map;

public class LoginRequest extends ApiSpec {

    private String mobile;
    private String password;
    private String deviceId;

    /**
     * The fields are assigned in a different order from the parameters, which has no effect;
     * callers must still pass mobile, then password, then deviceId.
     */
    public LoginRequest(String mobile, String password, String deviceId) {
        this.mobile = mobile;
        this.deviceId = deviceId;
        this.password = password;
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/login";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("deviceId", deviceId);
        return params;
    }

    @Override
    protected Class<? extends BGBaseBean> getBeanClass() {
        return BGUserInfoBean.class;
    }
}
