/*
 * Loads one order from "/account/orderDetail" by orderId and isForce, with getVersion overridden
 * to 2. parseData narrows the reply to the nested "order" object, which is then read as
 * BGOrderBean. errorFlags is not set here and keeps its ApiSpec value.
 */
package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.bean.BGOrderBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderDetailRequest extends ApiSpec {

    private String orderId;
    private int isForce;

    public OrderDetailRequest(String orderId,int isForce) {
        this.orderId = orderId;
        this.isForce = isForce;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/orderDetail";
    }

    @Override
    public String parseData(JSONObject jsonObject) {
        // Example: the reply {"data":{"order":{...}}} yields only the inner {...} as a string. If
        // either key is absent, the exception is printed and null is returned.
        String _data = null;
        try {
            JSONObject dataObj = jsonObject.getJSONObject("data").getJSONObject("order");
            _data = dataObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _data;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("isForce", isForce);
        return params;
    }

    @Override
    protected int getVersion() {
        return 2;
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
