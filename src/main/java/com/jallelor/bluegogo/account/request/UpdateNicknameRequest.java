/*
 * Sends a new nickname under the key "nick" to the account updateNickname endpoint and accepts a
 * reply with empty data. errorFlags is not touched here.
 */
package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.HashMap;
import java.util.Map;

public class UpdateNicknameRequest extends ApiSpec {
    private String nick;

    public UpdateNicknameRequest(String nick) {
        this.nick = nick;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/updateNickname";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        // A null nick goes into the map as a null entry; it is not dropped.
        map.put("nick", nick);
        return map;
    }

    @Override
    protected boolean allowEmptyData() {
        return true;
    }
}
