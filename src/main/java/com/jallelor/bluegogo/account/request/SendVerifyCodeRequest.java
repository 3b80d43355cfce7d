/*
 * Requests a verification code from "/account/sendVerifyCode" for a mobile number, device id and
 * flag string, all passed through unchanged.
 */
package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.HashMap;
import java.util.Map;

public class SendVerifyCodeRequest extends ApiSpec {

    private String mobile;
    private String flag;
    private String deviceId;

    /**
     * The constructor takes deviceId before flag, while the fields list flag second; callers must
     * follow the parameter order, not the field order.
     */
    public SendVerifyCodeRequest(String mobile, String deviceId, String flag) {
        this.mobile = mobile;
        this.flag = flag;
        this.deviceId = deviceId;
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/sendVerifyCode";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("deviceId", deviceId);
        params.put("flag", flag);
        return params;
    }

    @Override
    protected boolean allowEmptyData() {
        return true;
    }
}
