/*
 * Entry point for sending an ApiSpec. execute checks connectivity and parameter validity, creates
 * the spec's response class reflectively, attaches the spec and hands the request to
 * RequestManager, then returns the request id used for cancelling. Instances of this class, or of
 * a subclass, carry the spec through the queue, choose the HTTP method, turn the data string into
 * a bean, and may replace the standard request body.
 */
package com.jallelor.bluegogo.libcommon.network.request;

import android.text.TextUtils;

import com.android.volley.Request;
import com.jallelor.bluegogo.libcommon.CommonApplication;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.utils.NetworkUtils;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.Map;

public class ApiRequest {
    private static final String TAG = ApiRequest.class.getName();
    protected ApiSpec spec;

    /**
     * Returns null whenever the request is not queued. The checks run in order: no network gives
     * error code 3 (toasted under flag 0x08), and invalid parameters give code 1 (toasted under
     * flag 0x02).
     */
    public static String execute(ApiSpec spec, String requestGroup) {
        String requestId = null;

        if (!NetworkUtils.isNetworkAvailable(CommonApplication.getInstance())) {
            if ((spec.getErrorFlags() & 8) != 0) {
                ToastUtils.show(R.string.tv_net_network_connection_failure);
            }
            if (spec.getCallback() != null) {
                spec.getCallback().onError(3,
                        CommonApplication.getInstance().getString(R.string.tv_net_network_connection_failure));
            }
            return requestId;
        }

        if (!spec.isParamValid()) {
            if ((spec.getErrorFlags() & 2) != 0) {
                ToastUtils.show(R.string.tv_net_parameter_not_valid);
            }
            if (spec.getCallback() != null) {
                spec.getCallback().onError(1,
                        CommonApplication.getInstance().getString(R.string.tv_net_parameter_not_valid));
            }
            return requestId;
        }

        // getResponseClass must have a public no-argument constructor. Any failure here is
        // reported the same way as invalid parameters, with code 1.
        try {
            ApiRequest request = spec.getResponseClass().getConstructor().newInstance();
            request.setSpec(spec);

            requestId = RequestManager.getInstance().enqueue(request, requestGroup);
        } catch (Exception e) {
            e.printStackTrace();

            if ((spec.getErrorFlags() & 2) != 0) {
                ToastUtils.show(R.string.tv_net_parameter_not_valid);
            }
            if (spec.getCallback() != null) {
                spec.getCallback().onError(1,
                        CommonApplication.getInstance().getString(R.string.tv_net_parameter_not_valid));
            }
        }

        return requestId;
    }

    public static void cancelRequest(String requestId) {
        if (!TextUtils.isEmpty(requestId)) {
            RequestManager.getInstance().cancelRequest(requestId);
        }
    }

    public static String request(ApiSpec spec) {
        return execute(spec, null);
    }

    public static void cancelGroup(String group) {
        if (!TextUtils.isEmpty(group)) {
            RequestManager.getInstance().cancelGroup(group);
        }
    }

    public ApiSpec getSpec() {
        return spec;
    }

    public void setSpec(ApiSpec spec) {
        this.spec = spec;
    }

    /**
     * The default is POST, and subclasses may override it.
     */
    public int getMethod() {
        return Request.Method.POST;
    }

    /**
     * Deserialises with Gson into spec.getBeanClass(). A parse error yields null, which the
     * response handler treats as invalid data unless the spec allows empty data.
     */
    public BGBaseBean parseBean(String data) {
        BGBaseBean bean = null;

        Gson gson = new Gson();
        try {
            bean = gson.fromJson(data, spec.getBeanClass());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bean;
    }

    /**
     * Null makes the request build its usual wrapped JSON body. A non-null map replaces that body
     * entirely and is sent as form fields.
     */
    public Map<String, String> getExtraParams() {
        return null;
    }
}
