/*
 * Request for the current account's profile. The URL joins the NetConfig prefix parts with
 * "/account/userInfo", no parameters are built, and the reply is read as a BGUserInfoBean.
 */
package com.jallelor.bluegogo.libcommon.business.user;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.bean.BGUserInfoBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.Map;

public class UserInfoRequest extends ApiSpec {

    public UserInfoRequest() {
        this.errorFlags = 0x0;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/userInfo";
    }

    @Override
    public Map<String, Object> getParams() {
        return null;
    }

    @Override
    protected Class<? extends BGBaseBean> getBeanClass() {
        // UserInfoManager.refresh casts the bean from onBeanResult to this class.
        return BGUserInfoBean.class;
    }

}
