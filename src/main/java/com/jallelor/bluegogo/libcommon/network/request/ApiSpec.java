/*
 * Describes one API call, and subclasses fill it in: URL, parameters, how the response data is
 * typed, and which errors raise toasts. RequestManager reads it to build the body
 * (buildCommonParams, with getParams nested under "data") and to choose which callback fires.
 * parseData and parseExtras pull the payload and the metadata out of the server's JSON reply.
 */
package com.jallelor.bluegogo.libcommon.network.request;

import android.text.TextUtils;

import com.jallelor.bluegogo.libcommon.CommonApplication;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.business.user.UserInfoManager;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.utils.DeviceUtils;
import com.jallelor.bluegogo.libcommon.utils.VersionUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public abstract class ApiSpec {

    private static final String TAG = ApiSpec.class.getName();

    private ApiCallback callback;

    // Error handling bits: 0x02 toast invalid params, 0x04 toast network error, 0x08 toast when offline,
    // 0x10 toast server message, 0x20 broadcast logout on expired token, 0x40 toast invalid data,
    // 0x80 broadcast account freeze
    protected int errorFlags = 254;

    public abstract String getUrl();

    public abstract Map<String, Object> getParams();

    protected int getVersion() {
        return 1;
    }

    /**
     * Used only when getBeanClass returns null. A non-null type parses the data as Map<String, ?>;
     * if both are null, the data becomes Map<String, String>.
     */
    public Type getDataType() {
        return null;
    }

    protected Class<? extends BGBaseBean> getBeanClass() {
        return null;
    }

    protected Class<? extends ApiRequest> getResponseClass() {
        return ApiRequest.class;
    }

    /**
     * When true, a missing data payload is delivered as a null result instead of error 6.
     */
    protected boolean allowEmptyData() {
        return false;
    }

    protected boolean isParamValid() {
        return true;
    }

    public List<byte[]> getFiles() {
        return null;
    }

    /**
     * Returns the "data" member only when it is a JSON object. An array or string there throws
     * inside and yields null, as does an absent member.
     */
    public String parseData(JSONObject json) {
        String data = null;

        try {
            if (json.has("data")) {
                data = json.getJSONObject("data").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Only "tm" is copied, as a double. Any failure yields an empty map, never null.
     */
    public Map<String, Object> parseExtras(JSONObject json) {
        Map<String, Object> map;

        try {
            map = new HashMap<String, Object>();

            if (json.has("tm")) {
                map.put("tm", json.getDouble("tm"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            map = new HashMap<String, Object>();
        }

        return map;
    }

    protected Map<String, Object> buildCommonParams() {
        Map<String, Object> params = new HashMap<>();
        // Example: version code 42 gives "42,BGGSite,1," followed by the device info string.
        params.put("clientInfo", VersionUtil.getVersionCode(CommonApplication.getInstance()) + ",BGGSite,1," + DeviceUtils.getDeviceInfo());
        params.put("token", UserInfoManager.getInstance().getUserInfo().getToken());
        params.put("version", getVersion());

        if (NetConfig.sendLanguage && !TextUtils.isEmpty(Locale.getDefault().getLanguage())) {
            params.put("lang", Locale.getDefault().getLanguage());
        }
        if (NetConfig.sendConnection && !TextUtils.isEmpty(NetConfig.getConnectionInfo())) {
            params.put("con", NetConfig.getConnectionInfo());
        }

        return params;
    }

    public void setCallback(ApiCallback callback) {
        this.callback = callback;
    }

    public ApiCallback getCallback() {
        return callback;
    }

    public int getErrorFlags() {
        return errorFlags;
    }
}
