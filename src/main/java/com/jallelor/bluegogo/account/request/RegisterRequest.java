/*
 * Sends the registration call to "/account/register" with mobile, deviceId and password, and reads
 * the reply as BGUserInfoBean. Location comes from the MapManager singleton when it has one:
 * longitude and latitude from the current point, and "city" from its city code.
 */
package com.jallelor.bluegogo.account.request;

import android.text.TextUtils;

import com.jallelor.bluegogo.businessservice.map.MapManager;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.bean.BGUserInfoBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.HashMap;
import java.util.Map;

public class RegisterRequest extends ApiSpec {

    private String mobile;
    private String password;
    private String deviceId;

    public RegisterRequest(String mobile, String password, String deviceId) {
        this.mobile = mobile;
        this.password = password;
        this.deviceId = deviceId;
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/register";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("deviceId", deviceId);
        params.put("password", password);
        // Coordinates are added only when a current point exists; with none, the request carries
        // no location keys at all rather than zeros.
        if(MapManager.getInstance().getCurrentPoint() != null){
            params.put("longitude", MapManager.getInstance().getCurrentPoint().getLongitude());
            params.put("latitude", MapManager.getInstance().getCurrentPoint().getLatitude());
        }
        // The "city" key is skipped when the code is null or empty, since TextUtils.isEmpty treats
        // both alike.
        if(!TextUtils.isEmpty(MapManager.getInstance().getCityCode())){
            params.put("city", MapManager.getInstance().getCityCode());
        }
        return params;
    }

    @Override
    protected Class<? extends BGBaseBean> getBeanClass() {
        return BGUserInfoBean.class;
    }

    @Override
    protected boolean allowEmptyData() {
        return true;
    }
}
