package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.HashMap;
import java.util.Map;

public class WithdrawDepositsRequest extends ApiSpec {
    private String errorCodes;

    /**
     * The constructor only sets errorFlags to 238.
     */
    public WithdrawDepositsRequest() {
        errorFlags = 238;
    }

    /**
     * A retry after the server asked to confirm: the error codes already confirmed, joined as the
     * deposit screen keeps them ("" on the first try).
     */
    public WithdrawDepositsRequest(String errorCodes) {
        this();
        this.errorCodes = errorCodes;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/withdrawDeposits";
    }

    /**
     * Returns null, not an empty map, when no error codes were given.
     */
    @Override
    public Map<String, Object> getParams() {
        if (errorCodes == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("errorCodes", errorCodes);
        return map;
    }

    @Override
    protected boolean allowEmptyData() {
        return true;
    }
}
