/*
 * Describes the call to /account/unbindBankCard, which sends the bank card id given to the
 * constructor as "cardId". allowEmptyData answers true, as in RewardRequest and
 * RechargeResultRequest.
 */
package com.jallelor.bluegogo.module.user.wallet.request;

import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.HashMap;
import java.util.Map;

/**
 * Unbinds the bank card.
 */
public class UnbindBankCardRequest extends ApiSpec {
    /**
     * Held from construction, so each getParams call sends the same id.
     */
    private String cardId;

    public UnbindBankCardRequest(String cardId) {
        this.cardId = cardId;
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/unbindBankCard";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("cardId", cardId);
        return map;
    }

    @Override
    protected boolean allowEmptyData() {
        return true;
    }
}
