package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.Map;

public class WithdrawDepositsRequest extends ApiSpec {

    /**
     * The constructor only sets errorFlags to 238.
     */
    public WithdrawDepositsRequest() {
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/withdrawDeposits";
    }

    /**
     * Returns null, not an empty map. This request has no parameters.
     */
    @Override
    public Map<String, Object> getParams() {
        return null;
    }

    @Override
    protected boolean allowEmptyData() {
        return true;
    }
}
