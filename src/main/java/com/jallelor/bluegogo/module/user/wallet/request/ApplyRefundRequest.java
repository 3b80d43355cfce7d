/*
 * Describes the deposit refund application for ApiSpec. It sends causeId to the applyRefund
 * endpoint and names no bean class for the answer.
 */
package com.jallelor.bluegogo.module.user.wallet.request;

import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.HashMap;
import java.util.Map;

/**
 * Applies for the deposit refund with the chosen cause.
 */
public class ApplyRefundRequest extends ApiSpec {
    /**
     * The id of the chosen BGWithdarwCauseBean.
     */
    private String causeId;

    public ApplyRefundRequest(String causeId) {
        this.causeId = causeId;
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/applyRefund";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("causeId", causeId);
        return map;
    }

    /**
     * Returns true, and since no bean class is named, nothing here depends on the answer having
     * data.
     */
    @Override
    protected boolean allowEmptyData() {
        return true;
    }
}
