/*
 * Describes the score mall sign-in for ApiSpec. It sends no parameters to the scoreAutoLogin
 * endpoint and parses the answer into BGScoreAutoLoginBean.
 */
package com.jallelor.bluegogo.module.user.wallet.request;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;
import com.jallelor.bluegogo.module.user.wallet.bean.BGScoreAutoLoginBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs in to the score mall; the answer holds its url and the score.
 */
public class AutoLoginRequest extends ApiSpec {
    public AutoLoginRequest() {
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/scoreAutoLogin";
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
        return BGScoreAutoLoginBean.class;
    }
}
