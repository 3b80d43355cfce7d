/*
 * Queries "/account/authStatus", passing the isForce integer straight through and naming
 * BGAuthStatusBean as the bean class for the reply.
 */
package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.bean.BGAuthStatusBean;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.HashMap;
import java.util.Map;

public class AuthStatusRequest extends ApiSpec {

    private int isForce;

    public AuthStatusRequest(int isForce) {
        this.isForce = isForce;
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/authStatus";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        // isForce is autoboxed to Integer here; no range is checked, so whatever int the caller
        // gives is sent.
        params.put("isForce", isForce);
        return params;
    }

    @Override
    protected Class<? extends BGBaseBean> getBeanClass() {
        return BGAuthStatusBean.class;
    }
}
