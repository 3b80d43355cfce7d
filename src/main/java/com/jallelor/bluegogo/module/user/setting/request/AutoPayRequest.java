/*
 * Sends the auto-pay flag as the single autoPay parameter. getBeanClass asks the network layer to
 * parse the reply as BGUserInfoBean, so the caller reads back the user's state after the change.
 */
package com.jallelor.bluegogo.module.user.setting.request;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.bean.BGUserInfoBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns auto-pay on (1) or off (0); the answer is the user info with the state the server kept.
 */
public class AutoPayRequest extends ApiSpec {
    private int autoPay;

    public AutoPayRequest(int autoPay) {
        this.autoPay = autoPay;
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/autoPay";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        // Sent exactly as given. The constructor does not check that the value is 0 or 1.
        map.put("autoPay", autoPay);
        return map;
    }

    @Override
    protected Class<? extends BGBaseBean> getBeanClass() {
        return BGUserInfoBean.class;
    }
}
