/*
 * Collects what an unlock needs: bike number, method, optional position and two integer switches.
 * It names BGUseBikeBean as the result bean, and the constructor sets the inherited flags to 42.
 */
package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.bean.BGUseBikeBean;
import com.jallelor.bluegogo.libcommon.request.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * Extends Request rather than ApiSpec. It is identified by getType() instead of a URL and sets
 * flags instead of errorFlags.
 */
public class UnlockBikeRequest extends Request {

    private String bikeNo = "";
    /**
     * -1 is only an initial value; the constructor always replaces it with the caller's method.
     */
    private int method = -1;
    private double longitude;
    private double latitude;
    private int considerEnclosure;
    private int disableDistance;

    public UnlockBikeRequest(String bikeNo, int method, double longitude, double latitude, int considerEnclosure, int disableDistance) {
        this.bikeNo = bikeNo;
        this.method = method;
        this.longitude = longitude;
        this.latitude = latitude;
        this.considerEnclosure = considerEnclosure;
        this.disableDistance = disableDistance;
        flags = 42;
    }

    @Override
    protected Class<? extends BGBaseBean> getBeanClass() {
        return BGUseBikeBean.class;
    }

    @Override
    public String getType() {
        return "UnlockBike";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("bikeNo", bikeNo);
        params.put("method", method);
        // Each coordinate is omitted when exactly 0, the same rule as ReserveBikeRequest.
        // considerEnclosure and disableDistance are always sent, and considerActivity is fixed at
        // 1 as in the reserve request.
        if (longitude != 0)
            params.put("longitude", longitude);
        if (latitude != 0)
            params.put("latitude", latitude);
        params.put("considerEnclosure", considerEnclosure);
        params.put("disableDistance", disableDistance);
        params.put("considerActivity", 1);
        return params;
    }
}
