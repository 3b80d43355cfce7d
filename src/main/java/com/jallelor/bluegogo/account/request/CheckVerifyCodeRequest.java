/*
 * Submits a mobile number, device id and verification code together to the account checkVerifyCode
 * endpoint. The three constructor arguments map one-to-one onto parameters of the same names, and
 * the reply may carry no data.
 */
package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.HashMap;
import java.util.Map;

public class CheckVerifyCodeRequest extends ApiSpec {
    private String mobile;
    private String deviceId;
    private String verifyCode;

    public CheckVerifyCodeRequest(String mobile, String deviceId, String verifyCode) {
        this.mobile = mobile;
        this.deviceId = deviceId;
        this.verifyCode = verifyCode;
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/checkVerifyCode";
    }

    @Override
    public Map<String, Object> getParams() {
        // All three keys are always present in the map, each holding whatever was passed to the
        // constructor, including null.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("mobile", mobile);
        map.put("deviceId", deviceId);
        map.put("verifyCode", verifyCode);
        return map;
    }

    @Override
    protected boolean allowEmptyData() {
        return true;
    }

}
