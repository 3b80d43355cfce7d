/*
 * Describes the call that starts a recharge. The chosen recharge option's id and an int pay
 * channel are stored once and sent as "rechargeId" and "payType" to /account/recharge.
 */
package com.jallelor.bluegogo.module.user.wallet.request;

import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates a recharge payment with a pay channel; the answer holds "charge" and "orderId".
 */
public class RechargeRequest extends ApiSpec {
    private String rechargeId;
    private int payType;

    public RechargeRequest(String rechargeId, int payType) {
        this.rechargeId = rechargeId;
        this.payType = payType;
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/recharge";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("rechargeId", rechargeId);
        // payType is boxed to an Integer in the params; the values it may take are set by the
        // caller.
        map.put("payType", payType);
        return map;
    }
}
