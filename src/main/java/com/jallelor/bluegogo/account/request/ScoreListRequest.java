/*
 * Pages through score records using a string lastId cursor. parseData narrows the reply to
 * {"scoreList": [...]} to match the Map<String, List<BGScoreBean>> data type, and parseExtras
 * reads data.lastId from the same reply.
 */
package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.bean.BGScoreBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ScoreListRequest extends ApiSpec {
    private String lastId;
    private int pageSize;

    public ScoreListRequest(String lastId, int pageSize) {
        this.lastId = lastId;
        this.pageSize = pageSize;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/scoreList";
    }

    @Override
    public String parseData(JSONObject data) {
        String dataStr = null;
        try {
            JSONObject newData = new JSONObject();
            newData.put("scoreList", data.getJSONObject("data").getJSONArray("scoreList"));
            dataStr = newData.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataStr;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        // Unlike CreditListRequest, this class puts lastId unconditionally, so a null or "" cursor
        // is sent as a value rather than omitted.
        map.put("lastId", lastId);
        map.put("pageSize", pageSize);
        return map;
    }

    @Override
    public Map<String, Object> parseExtras(JSONObject responseObj) {
        Map<String, Object> map = super.parseExtras(responseObj);
        try {
            // Only lastId is added here, with no total count. A missing lastId leaves the map as
            // super.parseExtras built it.
            map.put("lastId", responseObj.getJSONObject("data").getString("lastId"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    @Override
    public Type getDataType() {
        return new com.google.gson.reflect.TypeToken<Map<String, List<BGScoreBean>>>(){}.getType();
    }
}
