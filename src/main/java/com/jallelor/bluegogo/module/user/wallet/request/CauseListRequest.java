/*
 * Describes the withdrawal cause list call for ApiSpec. It sends no parameters to the
 * withdrawCauseList endpoint and parses the data through getDataType, with no parseData override.
 */
package com.jallelor.bluegogo.module.user.wallet.request;

import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;
import com.jallelor.bluegogo.module.user.wallet.bean.BGWithdarwCauseBean;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Causes to pick from when the deposit is withdrawn ("list").
 */
public class CauseListRequest extends ApiSpec {
    public CauseListRequest() {
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/withdrawCauseList";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        // An empty map, because the call takes no parameters.
        return map;
    }

    @Override
    public Type getDataType() {
        // The data is parsed into a map whose "list" key holds BGWithdarwCauseBean items, the type
        // WithdrawCauseAdapter shows.
        return new com.google.gson.reflect.TypeToken<Map<String, List<BGWithdarwCauseBean>>>(){}.getType();
    }
}
