/*
 * Builds the request for the "/account/activity" endpoint. It sends only the city code and asks
 * for the reply to be parsed as a map of string keys to lists of BGAdInfoBean.
 */
package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.bean.BGAdInfoBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdInfoRequest extends ApiSpec {

	private String cityCode;

    /**
     * 广告请求接口
     */
    public AdInfoRequest(String cityCode) {
        this.cityCode = cityCode;
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/activity";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String,Object> map  = new HashMap();
        map.put("citycode",cityCode);

        return map;
    }

    @Override
    public Type getDataType() {
        // The anonymous TypeToken subclass keeps the generic type at runtime, so a parser reading
        // this Type sees Map<String, List<BGAdInfoBean>> rather than a raw Map.
        return new TypeToken<Map<String, List<BGAdInfoBean>>>() {
        }.getType();
    }
}
