/*
 * Describes one page of the balance transaction list from /account/transactionList. The
 * constructor's lastBeginTime and pageSize go out as params. parseData cuts the answer down to
 * data.list wrapped as {"list": [...]}, which matches the map-of-lists data type. parseExtras
 * hands data.lastBeginTime back through the extras.
 */
package com.jallelor.bluegogo.module.user.wallet.request;

import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Balance transactions, a page ("list") after lastBeginTime.
 */
public class TransactionListRequest extends ApiSpec {
    private long lastBeginTime;
    private int pageSize;

    public TransactionListRequest(long lastBeginTime, int pageSize) {
        this.lastBeginTime = lastBeginTime;
        this.pageSize = pageSize;
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/transactionList";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("lastBeginTime", lastBeginTime);
        map.put("pageSize", pageSize);
        return map;
    }

    @Override
    public Type getDataType() {
        return new com.google.gson.reflect.TypeToken<Map<String, List<Map<String, Object>>>>(){}.getType();
    }

    /**
     * The data is data.list alone (lastBeginTime goes to the extras).
     */
    @Override
    public String parseData(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        JSONArray list = data == null ? null : data.optJSONArray("list");
        // For example, data {"list":[a,b],"lastBeginTime":5} gives the string {"list":[a,b]}; with
        // no data object or no list array, the result is null.
        return list == null ? null : "{\"list\":" + list + "}";
    }

    /**
     * Puts lastBeginTime from data into the extras, boxed as the screens read them.
     */
    @Override
    public Map<String, Object> parseExtras(JSONObject json) {
        Map<String, Object> map = super.parseExtras(json);
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            if (data.has("lastBeginTime")) {
                // optLong gives a primitive long, which autoboxing stores in the map as a Long.
                map.put("lastBeginTime", data.optLong("lastBeginTime"));
            }
        }
        return map;
    }
}
