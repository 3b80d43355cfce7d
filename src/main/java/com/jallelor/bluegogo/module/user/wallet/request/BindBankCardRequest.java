/*
 * Describes the bank card binding call for ApiSpec. It sends the card number to the bindBankCard
 * endpoint and parses the answer into BGBankCardBean.
 */
package com.jallelor.bluegogo.module.user.wallet.request;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;
import com.jallelor.bluegogo.module.user.wallet.bean.BGBankCardBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds a bank card by its number; the answer is the card.
 */
public class BindBankCardRequest extends ApiSpec {
    /**
     * Sent exactly as given, with no checks or formatting applied here.
     */
    private String cardNo;

    public BindBankCardRequest(String cardNo) {
        this.cardNo = cardNo;
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/bindBankCard";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        // The key "cardNo" is the name the endpoint receives.
        map.put("cardNo", cardNo);
        return map;
    }

    @Override
    protected Class<? extends BGBaseBean> getBeanClass() {
        // The same bean BankCardInfoRequest uses for the bound card.
        return BGBankCardBean.class;
    }
}
