/*
 * Query for the current bike-use state. The URL joins the NetConfig prefix parts with
 * "/useBike/state", and no parameters are built. The reply is a raw map that
 * UseStateReceiver.onMapResult reads by its "type" and "info" keys. Unlike the other requests
 * here, errorFlags is 128 and getVersion returns 2.
 */
package com.jallelor.bluegogo.libcommon.business.usestate;

import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class UseStateRequest extends ApiSpec {

    public UseStateRequest() {
        this.errorFlags = 128;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/useBike/state";
    }

    @Override
    public Map<String, Object> getParams() {
        return null;
    }

    @Override
    public Type getDataType() {
        // With Object values, Gson stores numbers as Double and nested objects as maps. That is
        // why the receiver checks for Number and re-serializes "info" into beans.
        return new TypeToken<Map<String, Object>>() {
        }.getType();
    }

    @Override
    protected int getVersion() {
        return 2;
    }

}
