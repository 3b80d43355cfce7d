/*
 * Reserves a bike by its number through "/useBike/reserve", with getVersion set to 2 and the reply
 * read as BGReserveBean.
 */
package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.bean.BGReserveBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.HashMap;
import java.util.Map;

public class ReserveBikeRequest extends ApiSpec {

    private String no = "";
    private double longitude;
    private double latitude;
    private int disableEnclosure;

    public ReserveBikeRequest(String no, double longitude, double latitude, int disableEnclosure) {
        this.no = no;
        this.longitude = longitude;
        this.latitude = latitude;
        this.disableEnclosure = disableEnclosure;
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/useBike/reserve";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("no", no);
        // Each coordinate that is exactly 0 is treated as unknown and its key is left out, and the
        // two are checked separately: (0.0, 39.9) sends latitude but no longitude.
        if (longitude != 0)
            params.put("longitude", longitude);
        if (latitude != 0)
            params.put("latitude", latitude);
        // disableEnclosure is always sent as given, while considerActivity is fixed at 1 and
        // callers cannot change it.
        params.put("disableEnclosure", disableEnclosure);
        params.put("considerActivity", 1);
        return params;
    }

    @Override
    protected Class<? extends BGBaseBean> getBeanClass() {
        return BGReserveBean.class;
    }

    @Override
    protected int getVersion() {
        return 2;
    }

}
