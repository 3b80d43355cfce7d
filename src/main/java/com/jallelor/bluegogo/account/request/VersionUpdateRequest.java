/*
 * Checks for an app update at the account versionUpdate endpoint with no parameters. The reply is
 * mapped to BGVersionBean and may be empty.
 */
package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.bean.BGVersionBean;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.Map;

public class VersionUpdateRequest extends ApiSpec {
    public VersionUpdateRequest() {
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/versionUpdate";
    }

    @Override
    public Map<String, Object> getParams() {
        // It returns null rather than an empty map, the same choice WithdrawDepositsRequest makes
        // when it has no error codes.
        return null;
    }


    @Override
    protected Class<? extends BGBaseBean> getBeanClass() {
        return BGVersionBean.class;
    }

    @Override
    protected boolean allowEmptyData() {
        return true;
    }
}
