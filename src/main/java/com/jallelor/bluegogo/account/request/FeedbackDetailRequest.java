/*
 * Fetches feedback detail for an order id from the account feedbackDetail endpoint and maps the
 * reply to BGFeedbackDetailBean. The two constructors differ only in isForce, and both paths
 * always send orderId and isForce.
 */
package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.bean.BGFeedbackDetailBean;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.HashMap;
import java.util.Map;

public class FeedbackDetailRequest extends ApiSpec {
    private long orderId;
    private int isForce = 0;

    /**
     * The one-argument form leaves isForce at its default of 0, which matches new
     * FeedbackDetailRequest(orderId, 0).
     */
    public FeedbackDetailRequest(long orderId) {
        this.orderId = orderId;
        errorFlags = 238;
    }

    public FeedbackDetailRequest(long orderId, int isForce) {
        this.orderId = orderId;
        this.isForce = isForce;
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/feedbackDetail";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("orderId", orderId);
        map.put("isForce", isForce);
        return map;
    }

    @Override
    protected Class<? extends BGBaseBean> getBeanClass() {
        return BGFeedbackDetailBean.class;
    }
}
