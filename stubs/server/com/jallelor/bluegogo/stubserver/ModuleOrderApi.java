// Stand-in for the app's back end: the module order screens' endpoint (the payment list) and the order fields they read.
package com.jallelor.bluegogo.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The payment channels the store offers for an order or a recharge, and what the module order
 * screens read on each order: the user's wallet balance, whether a payment list is offered, and
 * the order's raffle.
 */
class ModuleOrderApi {

    private static final Gson gson = new Gson();

    private final Api api;
    private final Store store;

    ModuleOrderApi(Api api, Store store) {
        this.api = api;
        this.store = store;
        api.endpoints.put("/account/paymentList", this::paymentList);
    }

    /** {list}: the channels ({type}) offered for the sent type of payment ("order" or "recharge"). */
    private Object paymentList(Api.Call call) {
        api.signedIn(call);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", store.getPaymentChannels(call.text("type")));
        return data;
    }

    /** Adds walletBalance, hasPaymentList and the raffle (raffleUrl, raffleIcon, raffleImage) to a sent order. */
    static void addOrderFields(Store store, Store.Order order, JsonObject json) {
        json.addProperty("walletBalance", order.user.balance);
        json.addProperty("hasPaymentList", !store.getPaymentChannels("order").isEmpty());
        Store.Raffle raffle = store.getRaffle(order);
        if (raffle != null) {
            for (Map.Entry<String, JsonElement> field : gson.toJsonTree(raffle).getAsJsonObject().entrySet()) {
                json.add(field.getKey(), field.getValue());
            }
        }
    }
}
