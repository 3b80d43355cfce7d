/*
 * Describes a call to /account/rechargeConfig that sends no parameters. getDataType reads the data
 * as a map of keys to lists of BGWalletRechargeInfoBean. parseExtras lifts the image and url
 * strings out of the same data object into the extras, beside whatever ApiSpec's own parseExtras
 * returns.
 */
package com.jallelor.bluegogo.module.user.wallet.request;

import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;
import com.jallelor.bluegogo.module.user.wallet.bean.BGWalletRechargeInfoBean;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Recharge amounts ("list") with the banner image and rules url.
 */
public class RechargeConfigRequest extends ApiSpec {
    public RechargeConfigRequest() {
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/rechargeConfig";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        return map;
    }

    @Override
    public Type getDataType() {
        return new com.google.gson.reflect.TypeToken<Map<String, List<BGWalletRechargeInfoBean>>>(){}.getType();
    }

    /**
     * Puts image, url from data into the extras, boxed as the screens read them.
     */
    @Override
    public Map<String, Object> parseExtras(JSONObject json) {
        Map<String, Object> map = super.parseExtras(json);
        // With no data object, or one without these keys, the map from the base class comes back
        // with nothing added.
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            // A key is put only when present, so a screen can tell an absent image or url from a
            // present one by containsKey.
            if (data.has("image")) {
                map.put("image", data.optString("image", null));
            }
            if (data.has("url")) {
                map.put("url", data.optString("url", null));
            }
        }
        return map;
    }
}
