/*
 * Holds the current request of one type inside the manager and parses its reply data into the
 * request's bean class; its static methods are the entry points that pass requests to, and cancel
 * them in, the shared MqttManager.
 */
package com.jallelor.bluegogo.libcommon.request;

import com.jallelor.bluegogo.libcommon.CommonApplication;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.google.gson.Gson;

public class RequestProcessor {
    private static final String TAG = RequestProcessor.class.getName();

    protected Request request;

    /**
     * Returns the type to use with cancelRequest, or null when the request is refused here or by
     * send.
     */
    public static String submit(Request request) {
        if (!request.needsToken()) {
            if ((request.getFlags() & 2) != 0) {
                ToastUtils.show(R.string.tv_net_parameter_not_valid);
            }

            if (request.getListener() != null) {
                request.getListener().onError(1, CommonApplication.getInstance().getString(R.string.tv_net_parameter_not_valid));
            }

            return null;
        }

        return MqttManager.getInstance().send(request);

    }

    public static void cancelRequest(String type) {
        MqttManager.getInstance().cancel(type);
    }

    public Request getRequest() {
        return this.request;
    }

    /**
     * Gson maps the data JSON onto the request's bean class; a parse failure is printed and
     * returns null, which onSuccess then receives.
     */
    public BGBaseBean parseResponse(String data) {
        Gson gson = new Gson();
        BGBaseBean response = null;
        try {
            response = gson.fromJson(data, request.getBeanClass());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    public void setRequest(Request request) {
        this.request = request;
    }
}
