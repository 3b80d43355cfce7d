/*
 * Describes the call that creates a privilege card payment, for ApiSpec. It sends the pay channel
 * code and batch id to the payPrivilegeCard endpoint. It names neither a bean class nor a data
 * type.
 */
package com.jallelor.bluegogo.module.user.wallet.request;

import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the payment of a privilege card with a pay channel; the answer holds "charge" and "orderId".
 */
public class PayOrderRequest extends ApiSpec {
    /**
     * A channel code passed through as given.
     */
    private int payType;
    /**
     * The batch of the card type being bought, as passed to onPurchaseClicked.
     */
    private String batchId;

    public PayOrderRequest(int payType, String batchId) {
        this.payType = payType;
        this.batchId = batchId;
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/payPrivilegeCard";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("payType", payType);
        // batchId is sent under "batchId", while BuyPrivilegeCardRequest sends "cardId".
        map.put("batchId", batchId);
        return map;
    }
}
