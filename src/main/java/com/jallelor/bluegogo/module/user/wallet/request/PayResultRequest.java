package com.jallelor.bluegogo.module.user.wallet.request;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;
import com.jallelor.bluegogo.module.user.wallet.bean.BGPrivilegeCardBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Result of a privilege card payment: the card bought, and whether an active card is held.
 */
public class PayResultRequest extends ApiSpec {
    private String orderId;

    public PayResultRequest(String orderId) {
        this.orderId = orderId;
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/privilegeCardPayResult";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("orderId", orderId);
        return map;
    }

    @Override
    protected Class<? extends BGBaseBean> getBeanClass() {
        return BGPrivilegeCardBean.class;
    }

    /**
     * The bean is data.card; without it the answer has no bean.
     */
    @Override
    public String parseData(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        JSONObject bean = data == null ? null : data.optJSONObject("card");
        return bean == null ? null : bean.toString();
    }

    /**
     * Puts hasActiveCard from data into the extras, boxed as the screens read them.
     */
    @Override
    public Map<String, Object> parseExtras(JSONObject json) {
        Map<String, Object> map = super.parseExtras(json);
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            if (data.has("hasActiveCard")) {
                map.put("hasActiveCard", data.optInt("hasActiveCard"));
            }
        }
        return map;
    }
}
