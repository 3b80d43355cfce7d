/*
 * Describes the call that asks /account/rechargeResult for the outcome of a recharge order. It
 * sends as "orderId" the order id that a RechargeRequest answer holds.
 */
package com.jallelor.bluegogo.module.user.wallet.request;

import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.HashMap;
import java.util.Map;

/**
 * Result of a recharge payment; an answer means it was paid.
 */
public class RechargeResultRequest extends ApiSpec {
    private String orderId;

    public RechargeResultRequest(String orderId) {
        this.orderId = orderId;
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/rechargeResult";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("orderId", orderId);
        return map;
    }

    /**
     * Answers true to ApiSpec's allowEmptyData, since the class comment counts any answer as paid,
     * whatever its data.
     */
    @Override
    protected boolean allowEmptyData() {
        return true;
    }
}
