/*
 * Loads the feedback type list for one entrance from the account getFeedbackTypes endpoint. The
 * data is decoded as a map from string keys to lists of BGFeedbackTypeBean, and getVersion is
 * overridden to return 2.
 */
package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.bean.BGFeedbackTypeBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackTypesRequest extends ApiSpec {
    private String entrance;
    public FeedbackTypesRequest(String entrance) {
        this.entrance = entrance;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/getFeedbackTypes";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        // entrance is always sent, even when it is null.
        map.put("entrance", entrance);
        return map;
    }

    @Override
    public Type getDataType() {
        return new com.google.gson.reflect.TypeToken<Map<String, List<BGFeedbackTypeBean>>>(){}.getType();
    }

    @Override
    protected int getVersion() {
        return 2;
    }

}
