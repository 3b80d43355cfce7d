package com.jallelor.bluegogo.module.user.wallet.request;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;
import com.jallelor.bluegogo.module.user.wallet.bean.BGBankCardBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Withdraws an amount (fen) of the cash balance to the bank card; the answer is the card with the transfer text and the amount.
 */
public class WithdrawRequest extends ApiSpec {
    private float amount;
    private String cardId;

    public WithdrawRequest(float amount, String cardId) {
        this.amount = amount;
        this.cardId = cardId;
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/withdraw";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("amount", amount);
        map.put("cardId", cardId);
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
     * Puts transferDesc, amount from data into the extras, boxed as the screens read them.
     */
    @Override
    public Map<String, Object> parseExtras(JSONObject json) {
        Map<String, Object> map = super.parseExtras(json);
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            if (data.has("transferDesc")) {
                map.put("transferDesc", data.optString("transferDesc", null));
            }
            if (data.has("amount")) {
                map.put("amount", data.optInt("amount"));
            }
        }
        return map;
    }
}
