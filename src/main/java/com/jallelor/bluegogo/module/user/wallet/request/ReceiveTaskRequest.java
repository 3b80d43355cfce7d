/*
 * Describes the call that claims a task's score. The constructor stores the task id, getParams
 * sends it as "taskId" to /account/receiveTask, and getBeanClass names BGScoreReceiveBean as the
 * type the answer is read into.
 */
package com.jallelor.bluegogo.module.user.wallet.request;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;
import com.jallelor.bluegogo.module.user.wallet.bean.BGScoreReceiveBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Claims the score of a finished task.
 */
public class ReceiveTaskRequest extends ApiSpec {
    /**
     * Sent as given: a null id goes into the params as a null value, which HashMap permits.
     */
    private String taskId;

    public ReceiveTaskRequest(String taskId) {
        this.taskId = taskId;
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/receiveTask";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("taskId", taskId);
        return map;
    }

    @Override
    protected Class<? extends BGBaseBean> getBeanClass() {
        return BGScoreReceiveBean.class;
    }
}
