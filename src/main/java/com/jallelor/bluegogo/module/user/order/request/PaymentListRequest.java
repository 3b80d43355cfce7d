/*
 * Requests the pay channels from the account paymentList endpoint, sending the type string and the
 * amount as parameters. getDataType has the reply parsed into a plain string-to-object map through
 * a Gson type token instead of a bean class.
 */
package com.jallelor.bluegogo.module.user.order.request;

import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Pay channels offered for an order or a recharge of the given amount (fen); the answer holds "list".
 */
public class PaymentListRequest extends ApiSpec {
    private String type;
    private int amount;

    public PaymentListRequest(String type, int amount) {
        this.type = type;
        this.amount = amount;
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/paymentList";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("type", type);
        // The amount is put as an Integer, not a string. How it is encoded is left to the network
        // layer.
        map.put("amount", amount);
        return map;
    }

    @Override
    public Type getDataType() {
        // The anonymous TypeToken subclass keeps the generic Map<String, Object> type at runtime,
        // which a plain class literal would lose.
        return new com.google.gson.reflect.TypeToken<Map<String, Object>>(){}.getType();
    }
}
