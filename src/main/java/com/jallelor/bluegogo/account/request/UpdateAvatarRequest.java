/*
 * Sends the avatar as one string parameter, imgString, to the account updateAvatar endpoint.
 * errorFlags and allowEmptyData stay as ApiSpec leaves them.
 */
package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.HashMap;
import java.util.Map;

public class UpdateAvatarRequest extends ApiSpec {
    /**
     * The constructor always replaces the "" default with its argument, even when that argument is
     * null.
     */
    private String imgString = "";

    public UpdateAvatarRequest(String imgString) {
        this.imgString = imgString;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/updateAvatar";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("imgString", imgString);
        return map;
    }
}
