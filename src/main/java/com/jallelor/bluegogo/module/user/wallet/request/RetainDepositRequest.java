/*
 * Describes a call to /account/retainDeposit that sends no parameters. getParams gives a new empty
 * map on each call, and allowEmptyData answers true.
 */
package com.jallelor.bluegogo.module.user.wallet.request;

import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the deposit after an offer to stay.
 */
public class RetainDepositRequest extends ApiSpec {
    public RetainDepositRequest() {
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/retainDeposit";
    }

    @Override
    public Map<String, Object> getParams() {
        // A fresh empty map on each call, so a caller that adds to it changes no other request.
        Map<String, Object> map = new HashMap<String, Object>();
        return map;
    }

    @Override
    protected boolean allowEmptyData() {
        return true;
    }
}
