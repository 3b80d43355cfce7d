/*
 * Cancels a reservation by id through the useBike cancelReserve endpoint, sending the id and an
 * isForce integer. It names BGOrderBean as the bean class for the reply and also allows the reply
 * data to be empty.
 */
package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.bean.BGOrderBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.HashMap;
import java.util.Map;

public class CancelReserveRequest extends ApiSpec {
    private String reserveId = "";
    /**
     * The only constructor overwrites the "" and 0 defaults, so they never reach getParams. A null
     * reserveId passed in is put into the map as a null value.
     */
    private int isForce = 0;

    public CancelReserveRequest(String reserveId, int isForce) {
        this.reserveId = reserveId;
        this.isForce = isForce;
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/useBike/cancelReserve";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("reserveId", reserveId);
        map.put("isForce", isForce);
        return map;
    }

    @Override
    protected Class<? extends BGBaseBean> getBeanClass() {
        return BGOrderBean.class;
    }

    @Override
    protected boolean allowEmptyData() {
        return true;
    }

}
