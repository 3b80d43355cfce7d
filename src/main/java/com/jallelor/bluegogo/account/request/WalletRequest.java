/*
 * Fetches wallet info from the account wallet endpoint, sending only the isForce integer. The
 * reply is mapped to BGWalletInfoBean.
 */
package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.bean.BGWalletInfoBean;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.HashMap;
import java.util.Map;

public class WalletRequest extends ApiSpec {
    /**
     * The only constructor overwrites the 0 default, so isForce always holds the caller's value.
     */
    private int isForce = 0;
    public WalletRequest(int isForce) {
        this.isForce = isForce;
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/wallet";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("isForce", isForce);
        return map;
    }

    @Override
    protected Class<? extends BGBaseBean> getBeanClass() {
        return BGWalletInfoBean.class;
    }
}
