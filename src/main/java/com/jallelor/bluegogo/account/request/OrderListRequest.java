/*
 * Pages through the account order list using a double lastBeginTime cursor. getParams sends
 * pageSize, plus lastBeginTime when it is non-zero. parseData trims the reply to {"orderList":
 * [...]} to fit Map<String, List<BGOrderBean>>, and parseExtras returns the next cursor under the
 * same lastBeginTime key.
 */
package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.libcommon.bean.BGOrderBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrderListRequest extends ApiSpec {
    private double lastBeginTime;
    private int pageSize;

    public OrderListRequest(double lastBeginTime, int pageSize) {
        this.lastBeginTime = lastBeginTime;
        this.pageSize = pageSize;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/orderList";
    }

    @Override
    public String parseData(JSONObject data) {
        String dataStr = null;
        try {
            JSONObject newData = new JSONObject();
            newData.put("orderList", data.getJSONObject("data").getJSONArray("orderList"));
            dataStr = newData.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataStr;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        // Only exactly 0.0 counts as "no cursor". Unlike the > 0 test in DepositListRequest, a
        // negative value is still sent.
        if (lastBeginTime != 0.0)
            map.put("lastBeginTime", lastBeginTime);
        map.put("pageSize", pageSize);
        return map;
    }

    @Override
    public Map<String, Object> parseExtras(JSONObject responseObj) {
        Map<String, Object> map = super.parseExtras(responseObj);
        try {
            // getDouble keeps the cursor in the same double type the constructor takes. A missing
            // value leaves the map as super.parseExtras built it.
            map.put("lastBeginTime", responseObj.getJSONObject("data").getDouble("lastBeginTime"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    @Override
    public Type getDataType() {
        return new com.google.gson.reflect.TypeToken<Map<String, List<BGOrderBean>>>(){}.getType();
    }
}
