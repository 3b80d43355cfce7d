package com.jallelor.bluegogo.module.user.wallet.request;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;
import com.jallelor.bluegogo.module.user.wallet.bean.BGBankCardBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The bound bank card (none when no card is bound) with the withdraw limits in fen.
 */
public class BankCardInfoRequest extends ApiSpec {
    public BankCardInfoRequest() {
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/bankCardInfo";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        return map;
    }

    @Override
    protected Class<? extends BGBaseBean> getBeanClass() {
        return BGBankCardBean.class;
    }

    /**
     * The bean is data.bankCard; without it the answer has no bean.
     */
    @Override
    public String parseData(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        JSONObject bean = data == null ? null : data.optJSONObject("bankCard");
        return bean == null ? null : bean.toString();
    }

    /**
     * Puts desc, minAmount, maxAmount, cashableAmount from data into the extras, boxed as the screens read them.
     */
    @Override
    public Map<String, Object> parseExtras(JSONObject json) {
        Map<String, Object> map = super.parseExtras(json);
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            if (data.has("desc")) {
                map.put("desc", data.optString("desc", null));
            }
            if (data.has("minAmount")) {
                map.put("minAmount", data.optInt("minAmount"));
            }
            if (data.has("maxAmount")) {
                map.put("maxAmount", data.optInt("maxAmount"));
            }
            if (data.has("cashableAmount")) {
                map.put("cashableAmount", data.optInt("cashableAmount"));
            }
        }
        return map;
    }

    @Override
    protected boolean allowEmptyData() {
        return true;
    }
}
