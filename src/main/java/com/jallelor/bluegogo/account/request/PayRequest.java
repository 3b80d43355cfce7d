/*
 * Pays an order through the account pay endpoint, sending the order id, voucher id and an integer
 * channel. errorFlags is set to 16 rather than the 238 several sibling requests use, and empty
 * reply data is accepted.
 */
package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.HashMap;
import java.util.Map;

public class PayRequest extends ApiSpec {
    private String orderId = "";    //订单号
    private String voucherId = "";
    private int channel = 0;

    public PayRequest(String orderId, String voucherId, int channel) {
        this.orderId = orderId;
        this.voucherId = voucherId;
        this.channel = channel;
        errorFlags = 16;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/pay";
    }

    @Override
    public Map<String, Object> getParams() {
        // All three keys are always put, so an empty voucherId string is sent rather than omitted.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("orderId", orderId);
        map.put("channel", channel);
        map.put("voucherId", voucherId);
        return map;
    }

    @Override
    protected boolean allowEmptyData() {
        return true;
    }
}
