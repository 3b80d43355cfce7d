/*
 * Pages through the account credit list. getParams sends a page size and, when one is given, the
 * lastId cursor. parseData keeps only data.creditList under the same key, so the result matches
 * the Map<String, List<BGCreditBean>> type from getDataType. parseExtras reads the reply's lastId
 * and total count.
 */
package com.jallelor.bluegogo.account.request;

import android.text.TextUtils;

import com.jallelor.bluegogo.bean.BGCreditBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CreditListRequest extends ApiSpec {
    private String lastId;
    private int pageSize;
    public CreditListRequest(String lastId, int pageSize) {
        this.lastId = lastId;
        this.pageSize = pageSize;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/v1/creditList";
    }

    @Override
    public String parseData(JSONObject data) {
        String dataStr = null;
        try {
            JSONObject newData = new JSONObject();
            newData.put("creditList", data.getJSONObject("data").getJSONArray("creditList"));
            dataStr = newData.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataStr;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        // TextUtils.isEmpty treats both null and "" as empty, so in either case lastId is left out
        // and only pageSize is sent.
        if (!TextUtils.isEmpty(lastId))
            map.put("lastId", lastId);
        map.put("pageSize", pageSize);
        return map;
    }

    @Override
    public Map<String, Object> parseExtras(JSONObject responseObj) {
        // lastId is put before total. A reply that has lastId but no total therefore leaves the
        // new lastId in the map, and only total is absent.
        Map<String, Object> map = super.parseExtras(responseObj);
        try {
            map.put("lastId", responseObj.getJSONObject("data").getString("lastId"));
            map.put("total", responseObj.getJSONObject("data").getInt("total"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    @Override
    public Type getDataType() {
        return new com.google.gson.reflect.TypeToken<Map<String, List<BGCreditBean>>>(){}.getType();
    }
}
