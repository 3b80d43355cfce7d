package com.jallelor.bluegogo.module.user.changemobile.request;

import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds the new mobile, verified by its SMS code, to the signed-in user. The old mobile and its
 * code are empty when the old number was not checked first.
 */
public class BindNewMobileRequest extends ApiSpec {
    private String mobile;
    private String verifyCode;
    private String oldMobile;
    private String oldVerifyCode;

    public BindNewMobileRequest(String mobile, String verifyCode, String oldMobile, String oldVerifyCode) {
        this.mobile = mobile;
        this.verifyCode = verifyCode;
        this.oldMobile = oldMobile;
        this.oldVerifyCode = oldVerifyCode;
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/bindNewMobile";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("mobile", mobile);
        map.put("verifyCode", verifyCode);
        map.put("oldMobile", oldMobile);
        map.put("oldVerifyCode", oldVerifyCode);
        return map;
    }

    @Override
    protected boolean allowEmptyData() {
        return true;
    }
}
