// Stand-in for the app's back end: the wallet endpoints (wallet, deposit refund and records, score and credit records, feedback, the offered update).
package com.jallelor.bluegogo.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The wallet sums the user's vouchers, score records and deposit; a paid deposit is refunded unless
 * an order is unpaid (1033) or a ride is going on (1063). Feedback keeps the photos sent with it
 * and is handled once the store's clock has passed the seed's "wallet".feedbackSeconds after it was
 * sent. The update is offered to an app whose version code (first field of clientInfo) is lower
 * than the offered one.
 */
class WalletApi {

    private final Api api;
    private final Store store;

    WalletApi(Api api, Store store) {
        this.api = api;
        this.store = store;
        store.addWalletFiles();
        api.endpoints.put("/account/wallet", this::wallet);
        api.endpoints.put("/account/withdrawDeposits", this::withdrawDeposits);
        api.endpoints.put("/account/depositList", this::depositList);
        api.endpoints.put("/account/scoreList", call -> pointList(call, false));
        api.endpoints.put("/account/v1/creditList", call -> pointList(call, true));
        api.endpoints.put("/account/getFeedbackTypes", this::feedbackTypes);
        api.endpoints.put("/account/bikeStatus", this::bikeStatus);
        api.endpoints.put("/account/feedbackWithMultipart", this::feedback);
        api.endpoints.put("/account/feedbackDetail", this::feedbackDetail);
        api.endpoints.put("/account/versionUpdate", this::versionUpdate);
    }

    /** The user's wallet (bean.BGWalletInfoBean): score, usable vouchers and deposit. */
    private Object wallet(Api.Call call) {
        Store.User user = api.signedIn(call);
        int score = 0;
        for (Store.PointRecord record : store.getPointRecords(user, false)) {
            score += record.amount;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("walletScore", score);
        data.put("voucherCount", store.getVouchers(user).size());
        data.put("depositStatus", user.depositStatus);
        data.put("depositPayable", store.getAccountTerms().depositPayable);
        data.put("depositPaid", user.depositPaid);
        ModuleWalletApi.addWalletRows(store, user, data);
        return data;
    }

    /**
     * Refunds the paid deposit; 1033 while an order is unpaid, 1063 with no deposit or during a
     * ride; the module deposit screen, which sends the codes it confirmed, takes the module steps first.
     */
    private Object withdrawDeposits(Api.Call call) {
        Store.User user = api.signedIn(call);
        if (store.getUnpaidOrder(user) != null) {
            throw new Api.Failure(1033, "Please pay your unpaid order first.");
        }
        if (user.depositStatus != 1) {
            throw new Api.Failure(1063, "You have no deposit to refund.");
        }
        if (store.getRide(user) != null) {
            throw new Api.Failure(1063, "The deposit can't be refunded during a ride.");
        }
        if (call.text("errorCodes") != null) {
            ModuleWalletApi.refundSteps(store, user, call.text("errorCodes"));
        }
        store.refundDeposit(user);
        return null;
    }

    /**
     * {depositList, lastCreateTime}: the user's deposit records newest first, made before the sent
     * lastCreateTime (all when it is left out), at most pageSize; lastCreateTime is that of the last
     * record sent (the sent one when none is left).
     */
    private Object depositList(Api.Call call) {
        Store.User user = api.signedIn(call);
        double before = call.number("lastCreateTime");
        int pageSize = (int) call.number("pageSize");
        List<Store.DepositRecord> page = new ArrayList<>();
        double last = before;
        for (Store.DepositRecord record : store.getDepositRecords(user)) {
            if ((before == 0 || record.createtime < before) && page.size() < pageSize) {
                page.add(record);
                last = record.createtime;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("depositList", page);
        data.put("lastCreateTime", (long) last);
        return data;
    }

    /**
     * {scoreList | creditList, lastId[, total]}: the user's score or credit records newest first,
     * those after the sent lastId (from the first when it is empty), at most pageSize; lastId is
     * the id of the last record sent (the sent one when none is left); total, for credit, the
     * sum of all the user's credit records.
     */
    private Object pointList(Api.Call call, boolean credit) {
        Store.User user = api.signedIn(call);
        String lastId = call.text("lastId");
        int pageSize = (int) call.number("pageSize");
        List<Store.PointRecord> records = store.getPointRecords(user, credit);
        boolean after = lastId == null || lastId.isEmpty();
        List<Store.PointRecord> page = new ArrayList<>();
        String last = lastId == null ? "" : lastId;
        int total = 0;
        for (Store.PointRecord record : records) {
            total += record.amount;
            if (after && page.size() < pageSize) {
                page.add(record);
                last = record.id;
            }
            after |= record.id.equals(lastId);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(credit ? "creditList" : "scoreList", page);
        data.put("lastId", last);
        if (credit) {
            data.put("total", total);
        }
        return data;
    }

    /** {typeList}: the feedback types (bean.BGFeedbackTypeBean) of the sent entrance. */
    private Object feedbackTypes(Api.Call call) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("typeList", store.getFeedbackTypes(call.text("entrance")));
        return data;
    }

    /** {desc}: what the bike with the sent number is doing. */
    private Object bikeStatus(Api.Call call) {
        Store.Bike bike = store.getBike(call.text("no"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("desc", bike == null ? "No bike has this number." : store.isHeld(bike) ? "This bike is in use." : "This bike is free.");
        return data;
    }

    /**
     * Keeps a feedback with its entrance and the photos sent as files or as Base64 texts in
     * "photos"; 1 for an unknown type, 1053 when the lock problem of the sent order was reported
     * already.
     */
    private Object feedback(Api.Call call) {
        Store.User user = api.signedIn(call);
        Store.FeedbackType type = store.getFeedbackType(call.text("typeId"));
        if (type == null) {
            throw new Api.Failure(1, "Please choose a problem type.");
        }
        String orderId = call.text("orderId");
        if (orderId != null && store.getFeedback(user, orderId) != null) {
            throw new Api.Failure(1053, "This ride's problem was reported already.");
        }
        List<byte[]> photos = new ArrayList<>(call.files);
        if (call.params.has("photos") && call.params.get("photos").isJsonArray()) {
            for (JsonElement photo : call.params.getAsJsonArray("photos")) {
                photos.add(Base64.getDecoder().decode(photo.getAsString()));
            }
        }
        store.addFeedback(user, call.text("no"), type, call.text("content"), orderId, (int) call.number("userPrice"), photos).entrance = call.text("entrance");
        return null;
    }

    /**
     * The feedback on the sent order (bean.BGFeedbackDetailBean): status 1 while it is being
     * handled, 3 with the result once handled; 1 when there is none.
     */
    private Object feedbackDetail(Api.Call call) {
        Store.User user = api.signedIn(call);
        Store.Feedback feedback = store.getFeedback(user, call.text("orderId"));
        if (feedback == null) {
            throw new Api.Failure(1, "No feedback on this order.");
        }
        boolean handled = store.isHandled(feedback);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("createDate", feedback.createDate);
        data.put("content", feedback.content);
        data.put("userPrice", feedback.userPrice);
        data.put("status", handled ? 3 : 1);
        data.put("typeDes", handled ? "Handled" : "Being handled");
        if (handled) {
            data.put("result", feedback.type.typeDes + ": settled at " + feedback.userPrice / 100.0 + " yuan.");
        }
        return data;
    }

    /** The offered version (bean.BGVersionBean) when it is newer than the app's, else an answer without data. */
    private Object versionUpdate(Api.Call call) {
        Store.Update update = store.getWalletTerms().update;
        int appVersion = 0;
        try {
            appVersion = Integer.parseInt(call.clientInfo.split(",")[0].trim());
        } catch (RuntimeException e) {
            // no version sent: any offered version is newer
        }
        if (update.versionCode <= appVersion) {
            return JsonNull.INSTANCE;
        }
        byte[] file = store.getStaticFile(update.file);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("version", update.version);
        data.put("version_size", String.format("%.1fK", (file == null ? 0 : file.length) / 1024.0));
        data.put("isforce", update.isforce);
        data.put("url", "${base}/static/" + update.file);
        data.put("detail", update.detail);
        return data;
    }
}
