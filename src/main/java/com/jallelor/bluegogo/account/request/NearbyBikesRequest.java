/*
 * Fetches bikes around a point from "/nearbyBikes" and splits the one reply into two results.
 * parseData keeps only the "bikes" array, rewrapped as {"bikes":[...]} for BGBikeListBean.
 * parseExtras decodes the "activities" array with Gson into BGActivityBean objects under the
 * "activities" extras key. Both read the same "data" object, and a failure in one does not stop
 * the other.
 */
package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.bean.BGActivityBean;
import com.jallelor.bluegogo.bean.BGBikeListBean;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NearbyBikesRequest extends ApiSpec {


    private double longitude;
    private double latitude;
    private String activityIds;

    public NearbyBikesRequest(double longitude, double latitude,String activityIds) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.activityIds = activityIds;
        errorFlags = 0;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/nearbyBikes";
    }

    @Override
    public String parseData(JSONObject jsonObject) {
        // A fresh JSONObject holding only the bikes array hides the other keys of "data" from the
        // bean parser. If "data" or "bikes" is missing or of the wrong type, the stack trace is
        // printed and null is returned.
        String _data = null;
        try{
            JSONObject obj  = new JSONObject();
            obj.put("bikes",jsonObject.getJSONObject("data").getJSONArray("bikes"));
            _data = obj.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return _data;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String,Object> map  = new HashMap();
        map.put("longitude",longitude);
        map.put("latitude",latitude);
        map.put("activityIds",activityIds);
        return map;
    }

    @Override
    public Map<String, Object> parseExtras(JSONObject jsonObject) {
        // Adds to whatever map the base class returns; if the activities cannot be read, the map
        // comes back without that key, so readers must treat "activities" as optional.
        Map<String, Object> extras = super.parseExtras(jsonObject);
        try{
            List<BGActivityBean> mList = new Gson().fromJson(jsonObject.getJSONObject("data").getJSONArray("activities").toString(),new TypeToken<List<BGActivityBean>>(){}.getType());
            extras.put("activities",mList);
        }catch (Exception e){
            e.printStackTrace();
        }

        return extras;
    }

    @Override
    protected Class<? extends BGBaseBean> getBeanClass() {
        return BGBikeListBean.class;
    }
}
