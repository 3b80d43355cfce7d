/*
 * Describes the call that buys another card like an owned one, for ApiSpec. It sends the owned
 * card's id to the buyPrivilegeCard endpoint and parses the answer into BGPrivilegeCardBean.
 */
package com.jallelor.bluegogo.module.user.wallet.request;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;
import com.jallelor.bluegogo.module.user.wallet.bean.BGPrivilegeCardBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Buys another card like an owned one; the answer is the card.
 */
public class BuyPrivilegeCardRequest extends ApiSpec {
    /**
     * The id of the owned card to copy, not a batch id.
     */
    private String cardId;

    public BuyPrivilegeCardRequest(String cardId) {
        this.cardId = cardId;
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/buyPrivilegeCard";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        // Sent under "cardId", the same key ActivateCardRequest uses.
        map.put("cardId", cardId);
        return map;
    }

    @Override
    protected Class<? extends BGBaseBean> getBeanClass() {
        return BGPrivilegeCardBean.class;
    }
}
