/*
 * Tracks at most one pending request per type and turns broker replies and transport failures into
 * listener callbacks. send serialises a request into its body and stores it under its type,
 * replacing an earlier request of that type but keeping its processor, then flushes at once or
 * starts a connection through the abstract transport hooks. The handler is the one place where
 * outcomes reach requests: messages 0 and 1 fail every pending request, and message 2 is routed by
 * type and uuid. cancel drops a type and closes the transport once nothing is pending.
 */
package com.jallelor.bluegogo.libcommon.request;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.jallelor.bluegogo.libcommon.CommonApplication;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.libcommon.business.user.UserInfoManager;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class RequestManager {
    private static final String TAG = RequestManager.class.getName();

    /**
     * Keyed by request type and shared by send, the handler, cancel and the subclass's
     * flushPending; entries stay after a reply and leave only through cancel.
     */
    protected Map<String, RequestProcessor> requests = new HashMap<>();

    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // connecting or subscribing failed
                case 0:
                // The failure toast is shown at most once, if any pending request has bit 8 set;
                // then every request that has a listener gets error 3, and all of them stay
                // pending.
                case 1: {
                    boolean alertToast = false;
                    for (String key : requests.keySet()) {
                        RequestProcessor processor = requests.get(key);
                        if ((processor.getRequest().getFlags() & 8) != 0) {
                            alertToast = true;
                            break;
                        }
                    }

                    if (alertToast) {
                        ToastUtils.show(R.string.tv_net_network_connection_failure);
                    }

                    for (String key : requests.keySet()) {
                        if (requests.get(key).getRequest().getListener() != null) {
                            requests.get(key).getRequest().getListener().onError(3, CommonApplication.getInstance().getString(R.string.tv_net_network_connection_failure));
                        }
                    }
                    break;
                }
                // response arrived from the broker
                case 2: {
                    // A reply is JSON with type, uuid, errorCode, errorMsg and data; an empty or
                    // unknown type or a uuid that does not match returns silently, and a missing
                    // field throws into the catch below, so the listener is not called.
                    String response = msg.getData().getString("response");
                    try {
                        JSONObject json = new JSONObject(response);
                        String type = json.getString("type");
                        if (TextUtils.isEmpty(type)) {
                            return;
                        }

                        if (!requests.containsKey(type)) {
                            return;
                        }

                        RequestProcessor processor = requests.get(type);
                        if (processor.getRequest().uuid.equals(json.getString("uuid"))) {
                            // The code is compared as a string; with no bean class, data {"a":"1"}
                            // becomes the map {a=1} passed to onMapSuccess.
                            if ("0".equals(json.getString("errorCode"))) {
                                JSONObject data = json.getJSONObject("data");
                                if (requests.get(type).getRequest().getBeanClass() == null) {
                                    Map<String, String> result = new Gson().fromJson(data.toString(), new TypeToken<Map<String, String>>() {
                                    }.getType());
                                    if (requests.get(type).getRequest().getListener() != null) {
                                        requests.get(type).getRequest().getListener().onMapSuccess(result);
                                    }
                                } else {
                                    if (requests.get(type).getRequest().getListener() != null) {
                                        requests.get(type).getRequest().getListener().onSuccess(requests.get(type).parseResponse(data.toString()));
                                    }
                                }
                            } else {
                                // token timed out
                                if (json.getInt("errorCode") == 1001) {
                                    // Bit 0x20 selects the logout broadcast; the account extra
                                    // prefers the mobile number, falls back to the email, and both
                                    // are read before the user info is cleared.
                                    if ((requests.get(type).getRequest().getFlags() & 0x20) != 0) {
                                        Intent intent = new Intent("com.jallelor.bluegogo.logout");
                                        intent.putExtra("token_timeout", true);
                                        if (!TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().getMobile())) {
                                            intent.putExtra("account", UserInfoManager.getInstance().getUserInfo().getMobile());
                                        } else if (!TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().getEmail())) {
                                            intent.putExtra("account", UserInfoManager.getInstance().getUserInfo().getEmail());
                                        }
                                        UserInfoManager.getInstance().clearUserInfo();
                                        LocalBroadcastManager.getInstance(CommonApplication.getInstance()).sendBroadcast(intent);
                                    }

                                    if (requests.get(type).getRequest().getListener() != null) {
                                        requests.get(type).getRequest().getListener().onError(5, json.getString("errorMsg"));
                                    }
                                    return;
                                }

                                // freeze user account
                                if (json.getInt("errorCode") == 1012) {
                                    // Bit 0x80 selects the freeze broadcast; the listener gets
                                    // error 7 whether or not it is sent.
                                    if ((requests.get(type).getRequest().getFlags() & 0x80) != 0) {
                                        Intent intent = new Intent("com.jallelor.bluegogo.user.freeze");
                                        LocalBroadcastManager.getInstance(CommonApplication.getInstance()).sendBroadcast(intent);
                                    }

                                    if (requests.get(type).getRequest().getListener() != null) {
                                        requests.get(type).getRequest().getListener().onError(7, json.getString("errorMsg"));
                                    }
                                    return;
                                }

                                // For any other code, bit 0x10 shows the server's message and the
                                // listener receives the server's own code.
                                if ((processor.getRequest().getFlags() & 0x10) != 0) {
                                    ToastUtils.show(json.getString("errorMsg"));
                                }

                                if (requests.get(type).getRequest().getListener() != null) {
                                    requests.get(type).getRequest().getListener().onError(json.getInt("errorCode"), json.getString("errorMsg"));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    };

    /**
     * The body is the header map plus "data", e.g. type "t" with params {"id":1} gives
     * {"type":"t","uuid":…,"token":…,"clientInfo":…,"data":{"id":1}}. For a known type only the
     * processor's request is swapped, so the earlier request's listener will not be called. For a
     * new type, any exception while building the processor or body shows a toast if bit 2 is set,
     * reports error 1, stores nothing and returns null.
     */
    public String send(Request request) {
        if (requests.containsKey(request.getType())) {
            JSONObject header = new JSONObject(request.buildHeaders());
            if (request.getParams() != null) {
                JSONObject data = new JSONObject(request.getParams());
                try {
                    header.put("data", data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            request.setBody(header.toString());
            requests.get(request.getType()).setRequest(request);
        } else {
            try {
                Class clazz = request.getProcessorClass();
                RequestProcessor processor = (RequestProcessor) clazz.getConstructor().newInstance();
                JSONObject header = new JSONObject(request.buildHeaders());
                if (request.getParams() != null) {
                    JSONObject data = new JSONObject(request.getParams());
                    try {
                        header.put("data", data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                request.setBody(header.toString());
                processor.setRequest(request);
                requests.put(request.getType(), processor);
            } catch (Exception e) {
                e.printStackTrace();
                if ((request.getFlags() & 2) != 0) {
                    ToastUtils.show(R.string.tv_net_parameter_not_valid);
                }

                if (request.getListener() != null) {
                    request.getListener().onError(1, CommonApplication.getInstance().getString(R.string.tv_net_parameter_not_valid));
                }

                return null;
            }
        }

        // While a connection or subscription is in progress the body just waits in the map; the
        // subscribe callback flushes it later.
        if (isConnected()) {
            flushPending();
        } else if (!isConnecting()) {
            connect();
        }

        // The type is the handle that cancel takes.
        return request.getType();
    }

    public abstract boolean isConnected();

    public abstract boolean isConnecting();

    public abstract void connect();

    public abstract void disconnect();

    public abstract void flushPending();

    /**
     * An unknown type is ignored; removing the last pending type closes the transport.
     */
    public void cancel(String type) {
        if (requests.containsKey(type)) {
            requests.remove(type);
            if (requests.isEmpty()) {
                disconnect();
            }
        }
    }
}
