/*
 * Base for one kind of request: a subclass supplies a type and a parameter map, and
 * RequestManager.send turns buildHeaders plus the parameters under "data" into the JSON body that
 * MqttManager publishes. The type is the key the manager stores the request under, and the random
 * uuid is matched against each reply, so a reply to an earlier request of the same type is
 * ignored.
 */
package com.jallelor.bluegogo.libcommon.request;

import android.text.TextUtils;

import com.jallelor.bluegogo.libcommon.CommonApplication;
import com.jallelor.bluegogo.libcommon.business.user.UserInfoManager;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.utils.DeviceUtils;
import com.jallelor.bluegogo.libcommon.utils.VersionUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public abstract class Request {
    private static final String TAG = Request.class.getName();
    protected ResponseListener listener;
    // bit mask that selects toasts and broadcasts for this request
    protected int flags = 186;
    /**
     * A fresh value for each instance; resending the same instance keeps it, while a new instance
     * of the same type makes replies to the old one unmatched.
     */
    protected String uuid = UUID.randomUUID().toString();
    protected String body;

    /**
     * Serves as the "type" header, the key in the manager's map and the field that replies are
     * routed by, so two live requests with equal types replace each other.
     */
    public abstract String getType();

    /**
     * The manager builds this class through its public no-argument constructor; if that fails,
     * send reports error 1.
     */
    protected Class<? extends RequestProcessor> getProcessorClass() {
        return RequestProcessor.class;
    }

    /**
     * A null return leaves the "data" field out of the body.
     */
    public abstract Map<String, Object> getParams();

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    /**
     * The token is read from the current user info for each call; "lang" and "con" are added only
     * when their NetConfig switch is on and the value is not empty.
     */
    protected Map<String, String> buildHeaders() {
        Map<String, String> header = new HashMap<>();
        header.put("clientInfo", VersionUtil.getVersionCode(CommonApplication.getInstance()) + ",BGGSite,1," + DeviceUtils.getDeviceInfo());
        header.put("token", UserInfoManager.getInstance().getUserInfo().getToken());
        header.put("type", getType());
        header.put("uuid", uuid);
        if (NetConfig.sendLanguage && !TextUtils.isEmpty(Locale.getDefault().getLanguage())) {
            header.put("lang", Locale.getDefault().getLanguage());
        }
        if (NetConfig.sendConnection && !TextUtils.isEmpty(NetConfig.getConnectionInfo())) {
            header.put("con", NetConfig.getConnectionInfo());
        }
        return header;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    /**
     * Null means the reply data is delivered as a string map through onMapSuccess; a class makes
     * the processor parse the data into that bean for onSuccess.
     */
    protected Class<? extends BGBaseBean> getBeanClass() {
        return null;
    }

    /**
     * submit refuses any request that returns false here and reports error 1.
     */
    protected boolean needsToken() {
        return true;
    }

    public ResponseListener getListener() {
        return listener;
    }

    public int getFlags() {
        return this.flags;
    }
}
