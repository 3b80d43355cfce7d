/*
 * Lists vouchers from the account voucherList endpoint, optionally filtered by an orderId. The
 * data is decoded as a map from string keys to lists of BGVoucherBean.
 */
package com.jallelor.bluegogo.account.request;

import android.text.TextUtils;

import com.jallelor.bluegogo.libcommon.bean.BGVoucherBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoucherListRequest extends ApiSpec {
    private String orderId;

    public VoucherListRequest(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/voucherList";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        // A null or empty orderId leaves the map with no entries, but the method still returns a
        // map, not null.
        if (!TextUtils.isEmpty(orderId))
            map.put("orderId", orderId);
        return map;
    }

    @Override
    public Type getDataType() {
        return new com.google.gson.reflect.TypeToken<Map<String, List<BGVoucherBean>>>(){}.getType();
    }
}
