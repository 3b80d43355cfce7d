/*
 * Describes the call that redeems a voucher code at /account/voucherExchange. The code given to
 * the constructor goes out as "code", and getBeanClass names BGRedeemBean as the type the answer
 * is read into.
 */
package com.jallelor.bluegogo.module.user.wallet.request;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;
import com.jallelor.bluegogo.module.user.wallet.bean.BGRedeemBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Redeems a voucher code; the answer tells what it gave.
 */
public class VoucherExchangeRequest extends ApiSpec {
    private String code;

    public VoucherExchangeRequest(String code) {
        // The code is sent as passed in; nothing here trims it or changes its case.
        this.code = code;
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/voucherExchange";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("code", code);
        return map;
    }

    @Override
    protected Class<? extends BGBaseBean> getBeanClass() {
        return BGRedeemBean.class;
    }
}
