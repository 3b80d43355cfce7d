/*
 * Sends the old and new passwords as two string parameters to the account changePwd endpoint.
 * allowEmptyData answers true for the reply.
 */
package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordRequest extends ApiSpec {
    private String oldPassword = "";
    private String newPassword = "";


    public ChangePasswordRequest(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/changePwd";
    }

    @Override
    public Map<String, Object> getParams() {
        // Both keys are always put, so a null constructor argument goes into the map as a null
        // value rather than being left out.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("oldPassword", oldPassword);
        map.put("newPassword", newPassword);
        return map;
    }

    @Override
    protected boolean allowEmptyData() {
        return true;
    }
}
