/*
 * Pages through deposit records by creation time. The request sends pageSize, plus lastCreateTime
 * once that value is positive. parseData narrows the reply to {"depositList": [...]} to fit the
 * Map<String, List<BGDepositBean>> data type, and parseExtras adds the lastCreateTime the reply
 * reports.
 */
package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.bean.BGDepositBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DepositListRequest extends ApiSpec {
    private long lastCreateTime;
    private int pageSize;

    public DepositListRequest(long lastCreateTime, int pageSize) {
        this.lastCreateTime = lastCreateTime;
        this.pageSize = pageSize;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/depositList";
    }

    @Override
    public String parseData(JSONObject data) {
        String dataStr = null;
        try {
            JSONObject newData = new JSONObject();
            newData.put("depositList", data.getJSONObject("data").getJSONArray("depositList"));
            dataStr = newData.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataStr;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        // Zero or a negative value leaves the cursor out. For example, new DepositListRequest(0,
        // 20) sends only pageSize=20.
        if (lastCreateTime > 0)
            map.put("lastCreateTime", lastCreateTime);
        map.put("pageSize", pageSize);
        return map;
    }

    @Override
    public Map<String, Object> parseExtras(JSONObject responseObj) {
        Map<String, Object> map = super.parseExtras(responseObj);
        try {
            // If data or lastCreateTime is absent, the exception is printed and the map is
            // returned holding only what super.parseExtras put in it.
            map.put("lastCreateTime", responseObj.getJSONObject("data").getLong("lastCreateTime"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    @Override
    public Type getDataType() {
        return new com.google.gson.reflect.TypeToken<Map<String, List<BGDepositBean>>>(){}.getType();
    }
}
