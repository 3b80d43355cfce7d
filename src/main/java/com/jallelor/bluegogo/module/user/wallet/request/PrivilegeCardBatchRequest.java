/*
 * Describes the call that fetches one privilege card type on sale, by batch, for ApiSpec. It sends
 * batchId to the privilegeCardBatch endpoint and parses the answer into BGPrivilegeCardTypeBean,
 * the type PrivilegeCardTypeFragment shows.
 */
package com.jallelor.bluegogo.module.user.wallet.request;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;
import com.jallelor.bluegogo.module.user.wallet.bean.BGPrivilegeCardTypeBean;

import java.util.HashMap;
import java.util.Map;

/**
 * One privilege card type on sale, by its batch.
 */
public class PrivilegeCardBatchRequest extends ApiSpec {
    /**
     * Identifies the batch, the same id the purchase and pay order calls use.
     */
    private String batchId;

    public PrivilegeCardBatchRequest(String batchId) {
        this.batchId = batchId;
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/privilegeCardBatch";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        // The only parameter, sent unchanged.
        map.put("batchId", batchId);
        return map;
    }

    @Override
    protected Class<? extends BGBaseBean> getBeanClass() {
        // The same bean the card type list rows use.
        return BGPrivilegeCardTypeBean.class;
    }
}
