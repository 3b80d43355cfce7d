// Stand-in for the app's back end: the order endpoints (order list and detail, vouchers, paying an order).
package com.jallelor.bluegogo.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Orders made from finished rides, the user's vouchers, and paying an order less a voucher. */
class OrderApi {

    private static final Gson gson = new Gson();

    private final Api api;
    private final Store store;

    OrderApi(Api api, Store store) {
        this.api = api;
        this.store = store;
        api.endpoints.put("/account/orderList", this::orderList);
        api.endpoints.put("/account/orderDetail", this::orderDetail);
        api.endpoints.put("/account/voucherList", this::voucherList);
        api.endpoints.put("/account/pay", this::pay);
    }

    /**
     * {orderList, lastBeginTime}: the user's orders newest first, begun before the sent
     * lastBeginTime (all when it is left out), at most pageSize of them; lastBeginTime is that of
     * the last order sent (the sent one when none is left).
     */
    private Object orderList(Api.Call call) {
        Store.User user = api.signedIn(call);
        double before = call.number("lastBeginTime");
        int pageSize = (int) call.number("pageSize");
        List<Store.Order> orders = store.getOrders(user);
        orders.sort(Comparator.comparingLong((Store.Order order) -> order.beginTime).reversed());
        List<JsonObject> page = new ArrayList<>();
        double last = before;
        for (Store.Order order : orders) {
            if ((before == 0 || order.beginTime < before) && page.size() < pageSize) {
                page.add(sent(store, order));
                last = order.beginTime;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderList", page);
        data.put("lastBeginTime", last);
        return data;
    }

    /** {order}: one order of the user; 1030 when the user has no such order. */
    private Object orderDetail(Api.Call call) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("order", sent(store, order(call)));
        return data;
    }

    /**
     * {voucherList}: the user's usable vouchers, largest first; for an unpaid order only those
     * usable on it (all of them here: a voucher is good for any order).
     */
    private Object voucherList(Api.Call call) {
        Store.User user = api.signedIn(call);
        if (call.text("orderId") != null) {
            order(call);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("voucherList", store.getVouchers(user));
        return data;
    }

    /**
     * Pays an unpaid order less the sent voucher. Channel 2 settles an order that leaves nothing to
     * pay (1034 when something is left, so the app asks for a channel); channels 0 and 1 (Ping++:
     * alipay, wx) and 4 (WeChat) get {charge}, the text the app hands to that channel, and the order
     * is paid once the channel reports the charge paid (Store.chargePaid); channel 7 pays from the
     * wallet balance (3511 when it is too low). 1032 when the order is no
     * longer unpaid, 1036 for a voucher the user can't use.
     */
    private Object pay(Api.Call call) {
        Store.User user = api.signedIn(call);
        Store.Order order = order(call);
        if (order.status != 1) {
            throw new Api.Failure(1032, "This order is already paid.");
        }
        Store.Voucher voucher = null;
        String voucherId = call.text("voucherId");
        if (voucherId != null && !voucherId.isEmpty()) {
            for (Store.Voucher usable : store.getVouchers(user)) {
                if (usable.voucherId.equals(voucherId)) {
                    voucher = usable;
                }
            }
            if (voucher == null) {
                throw new Api.Failure(1036, "This voucher can't be used.");
            }
        }
        int amount = Store.due(order, voucher);
        int channel = (int) call.number("channel");
        if (channel == 7) {
            if (user.balance < amount) {
                throw new Api.Failure(3511, "Your balance is too low.");
            }
            user.balance -= amount;
            store.payOrder(order, voucher);
            return null;
        }
        if (channel == 2) {
            if (amount > 0) {
                throw new Api.Failure(1034, "Please choose how to pay.");
            }
            store.payOrder(order, voucher);
            return null;
        }
        Store.Charge charge = store.addCharge(order, voucher, amount, channel);
        JsonObject sent = new JsonObject();
        if (channel == 4) {
            sent.addProperty("appid", "stand-in");
            sent.addProperty("partnerid", "stand-in");
            sent.addProperty("prepayid", charge.id);
            sent.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            sent.addProperty("timestamp", String.valueOf(store.now() / 1000));
            sent.addProperty("package", "Sign=WXPay");
            sent.addProperty("paySign", charge.id);
        } else if (channel == 0 || channel == 1) {
            sent.addProperty("id", charge.id);
            sent.addProperty("object", "charge");
            sent.addProperty("order_no", order.orderId);
            sent.addProperty("amount", amount);
            sent.addProperty("currency", "cny");
            sent.addProperty("channel", channel == 0 ? "alipay" : "wx");
            sent.addProperty("paid", false);
        } else {
            throw new Api.Failure(1037, "This payment channel is not offered.");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("charge", sent.toString());
        return data;
    }

    /** The user's order named by the sent orderId; 1030 when there is none. */
    private Store.Order order(Api.Call call) {
        Store.Order order = store.getOrder(api.signedIn(call), call.text("orderId"));
        if (order == null) {
            throw new Api.Failure(1030, "No such order.");
        }
        return order;
    }

    /**
     * An order as the app reads it (BGOrderBean), with its voucher: for an unpaid order the
     * largest usable one (none when the user has none), for a paid one the voucher it used.
     */
    static JsonObject sent(Store store, Store.Order order) {
        JsonObject json = gson.toJsonTree(order).getAsJsonObject();
        Store.Voucher voucher = null;
        if (order.status == 1) {
            List<Store.Voucher> usable = store.getVouchers(order.user);
            voucher = usable.isEmpty() ? null : usable.get(0);
        } else if (order.status == 0) {
            voucher = store.getVoucherUsedOn(order);
        }
        if (voucher != null) {
            json.add("voucher", gson.toJsonTree(voucher));
        }
        ModuleOrderApi.addOrderFields(store, order, json);
        return json;
    }
}
