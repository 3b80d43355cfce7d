/*
 * Posts reserveId and rid to "/useBike/renew" and reads the reply as BGReserveBean, the same bean
 * ReserveBikeRequest uses. errorFlags keeps its ApiSpec value.
 */
package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.bean.BGReserveBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.HashMap;
import java.util.Map;

public class RenewRequest extends ApiSpec {

    /**
     * The constructor overwrites these "" initial values, so a null argument is still sent as
     * null.
     */
    private String reserveId = "";
    private String rid = "";

    public RenewRequest(String reserveId, String rid) {
        this.reserveId = reserveId;
        this.rid = rid;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/useBike/renew";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("reserveId", reserveId);
        params.put("rid", rid);
        return params;
    }

    @Override
    protected Class<? extends BGBaseBean> getBeanClass() {
        return BGReserveBean.class;
    }

}
