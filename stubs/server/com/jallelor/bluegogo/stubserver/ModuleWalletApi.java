// Stand-in for the app's back end: the module wallet endpoints (balance and transactions, recharges, bank cards, privilege cards, score tasks, redeem codes, refund causes).
package com.jallelor.bluegogo.stubserver;

import java.util.ArrayList;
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
    }
}
