// Stand-in for the app's back end: the module wallet endpoints (balance and transactions, recharges, bank cards, deposit refund steps, redeem codes, score tasks, privilege cards).
package com.jallelor.bluegogo.stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The module wallet screens' endpoints, answering from the store: the balance is what was
 * recharged (with its bonus, a gift that can't be withdrawn) less what was spent or withdrawn.
 * Payments go through charges that stay unpaid until the channel reports them paid.
 */
class ModuleWalletApi {

    private final Api api;
    private final Store store;

    ModuleWalletApi(Api api, Store store) {
        this.api = api;
        this.store = store;
        api.endpoints.put("/account/rechargeConfig", this::rechargeConfig);
        api.endpoints.put("/account/recharge", this::recharge);
        api.endpoints.put("/account/rechargeResult", this::rechargeResult);
        api.endpoints.put("/account/balanceDetail", this::balanceDetail);
        api.endpoints.put("/account/transactionList", this::transactionList);
        api.endpoints.put("/account/bankCardInfo", this::bankCardInfo);
        api.endpoints.put("/account/bindBankCard", this::bindBankCard);
        api.endpoints.put("/account/unbindBankCard", this::unbindBankCard);
        api.endpoints.put("/account/withdraw", this::withdraw);
        api.endpoints.put("/account/withdrawCauseList", this::causeList);
        api.endpoints.put("/account/applyRefund", this::applyRefund);
        api.endpoints.put("/account/retainDeposit", this::retainDeposit);
        api.endpoints.put("/account/voucherExchange", this::voucherExchange);
        api.endpoints.put("/account/taskList", this::taskList);
        api.endpoints.put("/account/receiveTask", this::receiveTask);
        api.endpoints.put("/account/scoreAutoLogin", this::scoreAutoLogin);
        api.endpoints.put("/account/privilegeCardList", this::cardList);
        api.endpoints.put("/account/privilegeCardBatch", this::cardBatch);
        api.endpoints.put("/account/buyPrivilegeCard", call -> sent(card(call)));
        api.endpoints.put("/account/payPrivilegeCard", this::payCard);
        api.endpoints.put("/account/privilegeCardPayResult", this::cardPayResult);
        api.endpoints.put("/account/activatePrivilegeCard", this::activateCard);
        api.endpoints.put("/account/privilegeCardReward", this::cardReward);
        api.endpoints.put("/account/privilegeCardRecord", this::cardRecord);
        store.putStaticFile("html/scoreMall.html", store.getModuleWalletTerms().scoreMallPage.getBytes(StandardCharsets.UTF_8));
    }

    /** The wallet's rows the module wallet reads beside the main ones: balance, privilege card, auto-pay. */
    static void addWalletRows(Store store, Store.User user, Map<String, Object> data) {
        List<String> inUse = new ArrayList<>();
        for (Store.PrivilegeCard card : store.getPrivilegeCards(user)) {
            if (card.status == 1) {
                inUse.add(card.cardType.name);
            }
        }
        data.put("balance", user.balance);
        data.put("cardDesc", String.join(", ", inUse));
        data.put("autoPay", user.autoPay);
        int bonus = 0;
        for (Store.RechargeOption option : store.getModuleWalletTerms().recharges) {
            bonus = Math.max(bonus, option.bouns);
        }
        data.put("bonusAvailable", bonus > 0 ? 1 : 0);
    }

    /** {list}: the recharge options. */
    private Object rechargeConfig(Api.Call call) {
        api.signedIn(call);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", store.getModuleWalletTerms().recharges);
        return data;
    }

    /** {charge, orderId}: a charge for the sent recharge option (rechargeId) through the sent channel (payType); 1 for an unknown option. */
    private Object recharge(Api.Call call) {
        Store.User user = api.signedIn(call);
        for (Store.RechargeOption option : store.getModuleWalletTerms().recharges) {
            if (option.id.equals(call.text("rechargeId"))) {
                return charged(store.addCharge(user, option.amount, option, null), (int) call.number("payType"));
            }
        }
        throw new Api.Failure(1, "No such recharge option.");
    }

    /** An answer without data once the sent recharge (orderId) is paid; 1 while it is not. */
    private Object rechargeResult(Api.Call call) {
        paidCharge(call);
        return null;
    }

    /** The user's charge named by the sent orderId, once paid; 1 while it is unpaid or unknown. */
    private Store.Charge paidCharge(Api.Call call) {
        Store.User user = api.signedIn(call);
        Store.Charge charge = store.getCharge(call.text("orderId"));
        if (charge == null || charge.user != user || !charge.paid) {
            throw new Api.Failure(1, "The payment has not arrived yet.");
        }
        return charge;
    }

    /**
     * {charge, orderId}: the text the app hands to the channel (payType 0 Alipay through Ping++, 4
     * WeChat) and the charge's id, by which the app asks for the result; 1037 for another channel.
     */
    private Object charged(Store.Charge charge, int payType) {
        JsonObject sent = new JsonObject();
        if (payType == 4) {
            sent.addProperty("appid", "stand-in");
            sent.addProperty("partnerid", "stand-in");
            sent.addProperty("prepayid", charge.id);
            sent.addProperty("noncestr", charge.id);
            sent.addProperty("timestamp", String.valueOf(store.now() / 1000));
            sent.addProperty("package", "Sign=WXPay");
            sent.addProperty("paySign", charge.id);
        } else if (payType == 0) {
            sent.addProperty("id", charge.id);
            sent.addProperty("object", "charge");
            sent.addProperty("amount", charge.amount);
            sent.addProperty("currency", "cny");
            sent.addProperty("channel", "alipay");
            sent.addProperty("paid", false);
        } else {
            throw new Api.Failure(1037, "This payment channel is not offered.");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("charge", sent.toString());
        data.put("orderId", charge.id);
        return data;
    }

    /** The balance (module BGBalanceDetailBean): its cash and gift parts; the cash can be withdrawn. */
    private Object balanceDetail(Api.Call call) {
        Store.User user = api.signedIn(call);
        int cash = user.balance - store.getGift(user);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("balance", user.balance);
        data.put("cash", cash);
        data.put("gift", store.getGift(user));
        data.put("cashable", cash > 0);
        data.put("withdrawDesc", "Only the cash part can be withdrawn.");
        return data;
    }

    /**
     * {list, lastBeginTime}: the user's transactions newest first, made before the sent
     * lastBeginTime (all when it is 0), at most pageSize; lastBeginTime is that of the last one
     * sent (the sent one when none is left).
     */
    private Object transactionList(Api.Call call) {
        Store.User user = api.signedIn(call);
        long before = (long) call.number("lastBeginTime");
        int pageSize = (int) call.number("pageSize");
        List<Store.Transaction> page = new ArrayList<>();
        long last = before;
        for (Store.Transaction transaction : store.getTransactions(user)) {
            if ((before == 0 || transaction.beginTime < before) && page.size() < pageSize) {
                page.add(transaction);
                last = transaction.beginTime;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", page);
        data.put("lastBeginTime", last);
        return data;
    }

    /** {bankCard (when one is bound), desc, minAmount, maxAmount, cashableAmount}: the card and the limits of a withdrawal, in cents. */
    private Object bankCardInfo(Api.Call call) {
        Store.User user = api.signedIn(call);
        Store.ModuleWalletTerms terms = store.getModuleWalletTerms();
        int cash = user.balance - store.getGift(user);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("bankCard", store.getBankCard(user));
        data.put("desc", "Cash that can be withdrawn: " + cash / 100.0 + " yuan");
        data.put("minAmount", terms.withdrawMin);
        data.put("maxAmount", terms.withdrawMax);
        data.put("cashableAmount", cash);
        return data;
    }

    /** The card bound by its sent number (cardNo, 16 to 19 digits); 1 for another number. */
    private Object bindBankCard(Api.Call call) {
        Store.User user = api.signedIn(call);
        String number = call.text("cardNo");
        if (number == null || !number.matches("[0-9]{16,19}")) {
            throw new Api.Failure(1, "Please enter a valid bank card number.");
        }
        return store.bindBankCard(user, number);
    }

    /** Unbinds the user's card named by the sent cardId; 1 when it is not bound. */
    private Object unbindBankCard(Api.Call call) {
        Store.User user = api.signedIn(call);
        Store.BankCard card = store.getBankCard(user);
        if (card == null || !card.id.equals(call.text("cardId"))) {
            throw new Api.Failure(1, "This bank card is not bound.");
        }
        store.bindBankCard(user, null);
        return null;
    }

    /**
     * {bankCard, transferDesc, amount}: takes the sent amount (cents) from the cash balance to the
     * bound card named by cardId; 1 for another card, for an amount outside the limits or more than
     * the cash.
     */
    private Object withdraw(Api.Call call) {
        Store.User user = api.signedIn(call);
        Store.BankCard card = store.getBankCard(user);
        if (card == null || !card.id.equals(call.text("cardId"))) {
            throw new Api.Failure(1, "Please bind a bank card first.");
        }
        int amount = (int) Math.round(call.number("amount"));
        Store.ModuleWalletTerms terms = store.getModuleWalletTerms();
        if (amount < terms.withdrawMin || amount > terms.withdrawMax) {
            throw new Api.Failure(1, "A withdrawal takes " + terms.withdrawMin / 100.0 + " to " + terms.withdrawMax / 100.0 + " yuan.");
        }
        if (amount > user.balance - store.getGift(user)) {
            throw new Api.Failure(1, "That is more than the cash you can withdraw.");
        }
        store.addTransaction(user, "Withdrawal", -amount, 0);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("bankCard", card);
        data.put("transferDesc", "Arrives within 3 working days");
        data.put("amount", amount);
        return data;
    }

    /**
     * The module deposit refund's steps, each asked once until its code is among the confirmed
     * ones ("1082,1083"): 1085 while the balance is owed (negative), 1082 while a privilege card
     * is in use (its cash back ends; "title#$#text"), 1083 for the refund's cause.
     */
    static void refundSteps(Store store, Store.User user, String confirmed) {
        List<String> codes = Arrays.asList(confirmed.split(","));
        if (user.balance < 0) {
            throw new Api.Failure(1085, "Please pay what your balance owes first.");
        }
        for (Store.PrivilegeCard card : store.getPrivilegeCards(user)) {
            if (card.status == 1 && !codes.contains("1082")) {
                throw new Api.Failure(1082, "Privilege card#$#Refunding the deposit ends the cash back of your " + card.cardType.name + ".");
            }
        }
        if (!codes.contains("1083")) {
            throw new Api.Failure(1083, "Please tell us why you refund the deposit.");
        }
    }

    /** {list}: the refund causes. */
    private Object causeList(Api.Call call) {
        api.signedIn(call);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", store.getModuleWalletTerms().refundCauses);
        return data;
    }

    /** Keeps the sent cause (causeId) of the refund, whatever it answers; 1 for an unknown one, 1084 the first time (the offer of a voucher to stay). */
    private Object applyRefund(Api.Call call) {
        Store.User user = api.signedIn(call);
        Store.RefundCause cause = null;
        for (Store.RefundCause offered : store.getModuleWalletTerms().refundCauses) {
            if (offered.id.equals(call.text("causeId"))) {
                cause = offered;
            }
        }
        if (cause == null) {
            throw new Api.Failure(1, "Please choose a cause.");
        }
        store.keepRefundCause(user, cause.id);
        if (store.offerRetainVoucher(user)) {
            throw new Api.Failure(1084, "Stay with us and get a " + store.getModuleWalletTerms().retainVoucherAmount / 100.0 + " yuan voucher.");
        }
        return null;
    }

    /** The user keeps the deposit and gets the offered voucher. */
    private Object retainDeposit(Api.Call call) {
        Store.User user = api.signedIn(call);
        Store.ModuleWalletTerms terms = store.getModuleWalletTerms();
        store.addVoucher(user, "Thanks for staying", "Any ride", terms.retainVoucherAmount, terms.retainVoucherDays);
        return null;
    }

    /**
     * {image, count, amount}: redeems the sent code, giving its vouchers (amount all of them
     * together, no image); 6501 for an unknown code, 6502 for one the user redeemed already.
     */
    private Object voucherExchange(Api.Call call) {
        Store.User user = api.signedIn(call);
        String code = call.text("code");
        Store.RedeemCode gives = store.getModuleWalletTerms().redeemCodes.get(code);
        if (gives == null) {
            throw new Api.Failure(6501, "This code is not valid.");
        }
        if (store.isRedeemed(user, code)) {
            throw new Api.Failure(6502, "You redeemed this code already.");
        }
        store.redeem(user, code, gives);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("image", "");
        data.put("count", gives.count);
        data.put("amount", gives.count * gives.amount);
        return data;
    }

    /** The user's score: the sum of the score records. */
    private int scoreTotal(Store.User user) {
        int total = 0;
        for (Store.PointRecord record : store.getPointRecords(user, false)) {
            total += record.amount;
        }
        return total;
    }

    /** A task as the user sees it (module BGScoreTaskBean): action 5 claimed, 1 reached, else its goAction. */
    private Map<String, Object> task(Store.User user, Store.ScoreTask task) {
        int progress = Math.min(task.total, store.getTaskProgress(user, task));
        Map<String, Object> sent = new LinkedHashMap<>();
        sent.put("id", task.id);
        sent.put("name", task.name);
        sent.put("desc", task.desc);
        sent.put("type", task.type);
        sent.put("action", store.isTaskClaimed(user, task) ? 5 : progress == task.total ? 1 : task.goAction);
        sent.put("totalProgress", task.total);
        sent.put("currentProgress", progress);
        return sent;
    }

    /** {taskList}: the score tasks with the user's progress. */
    private Object taskList(Api.Call call) {
        Store.User user = api.signedIn(call);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.ScoreTask task : store.getModuleWalletTerms().scoreTasks) {
            list.add(task(user, task));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("taskList", list);
        return data;
    }

    /**
     * {change, scoreTotal, task}: claims the score of the sent task (taskId) once it is reached; 1
     * for an unknown task, one not reached or claimed already.
     */
    private Object receiveTask(Api.Call call) {
        Store.User user = api.signedIn(call);
        for (Store.ScoreTask task : store.getModuleWalletTerms().scoreTasks) {
            if (task.id.equals(call.text("taskId")) && !store.isTaskClaimed(user, task)
                    && store.getTaskProgress(user, task) >= task.total) {
                store.claimTask(user, task);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("change", "+" + task.score);
                data.put("scoreTotal", scoreTotal(user));
                data.put("task", task(user, task));
                return data;
            }
        }
        throw new Api.Failure(1, "This task can't be claimed.");
    }

    /** {scoreTotal, url}: the user's score and the score mall's page. */
    private Object scoreAutoLogin(Api.Call call) {
        Store.User user = api.signedIn(call);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("scoreTotal", scoreTotal(user));
        data.put("url", "${base}/static/html/scoreMall.html");
        return data;
    }

    /** The card brought up to date for sending: its days left, the rides made with it (its reward's progress). */
    private Store.PrivilegeCard sent(Store.PrivilegeCard card) {
        card.rewardCurrent = store.getCardRides(card).size();
        card.leftdays = card.status == 1
                ? (int) Math.max(0, Math.ceil((card.validEndDate - store.now() / 1000.0) / 86400)) : card.cardType.duration;
        card.rewardDesc = new ArrayList<>();
        if (card.cardType.rewardTarget > 0) {
            card.rewardDesc.add(card.rewardCurrent + " of " + card.cardType.rewardTarget + " " + card.cardType.rewardTargetUnit
                    + (card.rewarded ? ", reward claimed" : ""));
        }
        return card;
    }

    /** The user's card named by the sent cardId; 1 when there is none. */
    private Store.PrivilegeCard card(Api.Call call) {
        Store.User user = api.signedIn(call);
        for (Store.PrivilegeCard card : store.getPrivilegeCards(user)) {
            if (card.cardId.equals(call.text("cardId"))) {
                return card;
            }
        }
        throw new Api.Failure(1, "No such privilege card.");
    }

    /** The card type named by the sent batchId; 1 when there is none. */
    private Store.CardType cardType(Api.Call call) {
        for (Store.CardType type : store.getModuleWalletTerms().cardTypes) {
            if (type.batchId.equals(call.text("batchId"))) {
                return type;
            }
        }
        throw new Api.Failure(1, "No such privilege card.");
    }

    /** {ownList, saleList}: the user's cards and the card types on sale. */
    private Object cardList(Api.Call call) {
        Store.User user = api.signedIn(call);
        List<Store.PrivilegeCard> own = new ArrayList<>();
        for (Store.PrivilegeCard card : store.getPrivilegeCards(user)) {
            own.add(sent(card));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ownList", own);
        data.put("saleList", store.getModuleWalletTerms().cardTypes);
        return data;
    }

    private Object cardBatch(Api.Call call) {
        api.signedIn(call);
        return cardType(call);
    }

    /**
     * {charge, orderId} (orderId alone for a free card, given at once with payType 2): a charge for
     * the sent card type (batchId) through the sent channel (payType); 3501 when it is sold out.
     */
    private Object payCard(Api.Call call) {
        Store.User user = api.signedIn(call);
        Store.CardType type = cardType(call);
        if (type.inventory <= 0) {
            throw new Api.Failure(3501, "This card is sold out.");
        }
        Store.Charge charge = store.addCharge(user, type.price, null, type);
        if (type.price == 0 && (int) call.number("payType") == 2) {
            store.chargePaid(charge.id);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("orderId", charge.id);
            return data;
        }
        return charged(charge, (int) call.number("payType"));
    }

    /** {card, hasActiveCard}: the card a paid card payment (orderId) gave; 3503 while it is unpaid. */
    private Object cardPayResult(Api.Call call) {
        Store.User user = api.signedIn(call);
        Store.Charge charge = store.getCharge(call.text("orderId"));
        if (charge == null || charge.user != user || !charge.paid) {
            throw new Api.Failure(3503, "The payment has not arrived yet.");
        }
        boolean active = false;
        for (Store.PrivilegeCard card : store.getPrivilegeCards(user)) {
            active |= card.status == 1;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("card", sent(charge.card));
        data.put("hasActiveCard", active ? 1 : 0);
        return data;
    }

    /** Activates the sent card (cardId); 3506 while another card is in use. */
    private Object activateCard(Api.Call call) {
        Store.PrivilegeCard card = card(call);
        for (Store.PrivilegeCard other : store.getPrivilegeCards(card.user)) {
            if (other.status == 1 && other != card) {
                throw new Api.Failure(3506, "Another privilege card is in use.");
            }
        }
        if (card.status == 0) {
            store.activateCard(card);
        }
        return sent(card);
    }

    /** Gives the card's price back to the gift balance once its reward is reached; 1 before, or once claimed. */
    private Object cardReward(Api.Call call) {
        Store.PrivilegeCard card = sent(card(call));
        if (card.rewarded || card.cardType.rewardTarget == 0 || card.rewardCurrent < card.cardType.rewardTarget) {
            throw new Api.Failure(1, "This card's reward can't be claimed.");
        }
        card.rewarded = true;
        store.addTransaction(card.user, card.cardType.name + " reward", card.cardType.price, card.cardType.price);
        return null;
    }

    /**
     * {list, lastBeginTime}: the rides made with the user's cards ({desc, discount, beginTime}:
     * what the card took off the price) newest first, begun before the sent lastBeginTime (all
     * when it is 0), at most pageSize; lastBeginTime is that of the last one sent.
     */
    private Object cardRecord(Api.Call call) {
        Store.User user = api.signedIn(call);
        long before = (long) call.number("lastBeginTime");
        int pageSize = (int) call.number("pageSize");
        List<Map<String, Object>> rides = new ArrayList<>();
        for (Store.PrivilegeCard card : store.getPrivilegeCards(user)) {
            for (Store.Order order : store.getCardRides(card)) {
                Map<String, Object> ride = new LinkedHashMap<>();
                ride.put("desc", card.cardType.name + ": ride on " + order.bikeNo);
                ride.put("discount", order.rawPrice - order.actualPrice);
                ride.put("beginTime", order.beginTime);
                rides.add(ride);
            }
        }
        rides.sort((a, b) -> Long.compare((long) b.get("beginTime"), (long) a.get("beginTime")));
        List<Map<String, Object>> page = new ArrayList<>();
        long last = before;
        for (Map<String, Object> ride : rides) {
            if ((before == 0 || (long) ride.get("beginTime") < before) && page.size() < pageSize) {
                page.add(ride);
                last = (long) ride.get("beginTime");
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", page);
        data.put("lastBeginTime", last);
        return data;
    }
}
