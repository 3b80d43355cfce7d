/*
 * Describes the balance detail call for ApiSpec. It sends no parameters to the balanceDetail
 * endpoint and parses the answer into BGBalanceDetailBean.
 */
package com.jallelor.bluegogo.module.user.wallet.request;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;
import com.jallelor.bluegogo.module.user.wallet.bean.BGBalanceDetailBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Balance detail: balance, cash and gift parts, what can be withdrawn.
 */
public class BalanceDetailRequest extends ApiSpec {
    public BalanceDetailRequest() {
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/balanceDetail";
    }

    @Override
    public Map<String, Object> getParams() {
        // An empty map, because the call takes no parameters.
        Map<String, Object> map = new HashMap<String, Object>();
        return map;
    }

    @Override
    protected Class<? extends BGBaseBean> getBeanClass() {
        // The answer's data is parsed into this bean.
        return BGBalanceDetailBean.class;
    }
}
