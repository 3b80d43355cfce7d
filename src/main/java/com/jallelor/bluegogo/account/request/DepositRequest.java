/*
 * Sends a call to the account deposit endpoint with a single integer channel parameter.
 * errorFlags, bean class and data type are not set here, so each keeps the value ApiSpec gives it.
 */
package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.HashMap;
import java.util.Map;

public class DepositRequest extends ApiSpec {
    private int channel;

    public DepositRequest(int channel) {
        this.channel = channel;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/deposit";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("channel", channel);
        return map;
    }
}
