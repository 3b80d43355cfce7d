/*
 * Packs a name and ID number into the "/account/auth" request and names BGVoucherBean as the reply
 * bean class. The constructor also sets the inherited errorFlags to 238, as most requests in this
 * package do.
 */
package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.bean.BGVoucherBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.HashMap;
import java.util.Map;

public class AuthRequest extends ApiSpec {

    private String name;
    private String idNo;

    public AuthRequest(String name, String idNo) {
        this.name = name;
        this.idNo = idNo;
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/auth";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        // The values are sent exactly as stored, with no trimming or checks; a null value is put
        // into the map as is, since HashMap accepts nulls.
        params.put("name", name);
        params.put("idNo", idNo);
        return params;
    }

    @Override
    protected Class<? extends BGBaseBean> getBeanClass() {
        return BGVoucherBean.class;
    }

}
