/*
 * Process-wide queue that turns an ApiRequest into a Volley request, sends it, and routes the
 * reply back to the spec's ApiCallback. enqueue builds either a multipart request or a
 * form-posting StringRequest, starts it, and records it under a random UUID tag in three maps: tag
 * to Volley request for cancelling, tag to ApiRequest, and group to tags. Both listeners end by
 * calling removeRequest, so the maps hold only requests still in flight. cancelRequest and
 * cancelGroup cancel requests and drop their entries early.
 */
package com.jallelor.bluegogo.libcommon.network.request;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.jallelor.bluegogo.libcommon.CommonApplication;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.libcommon.business.user.UserInfoManager;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.utils.DesHelper;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class RequestManager {
    private static final String TAG = RequestManager.class.getName();

    /**
     * Created lazily by getInstance. The synchronized getter keeps one instance even when the
     * first calls are concurrent.
     */
    public static RequestManager instance;
    /**
     * Uses no cache and a HurlStack network. The queue is started once, in the constructor, and is
     * not stopped anywhere in this class.
     */
    private RequestQueue requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
    /**
     * Maps each tag to its live Volley request so that cancel() can be called on it.
     */
    private Map<String, Request<String>> pendingRequests;
    private Map<String, ApiRequest> callbacks;
    /**
     * Maps a group name to the tags enqueued under it. A tag belongs to at most one group, because
     * enqueue adds it only to the single group passed in.
     */
    private Map<String, List<String>> requestGroups;

    private RequestManager() {
        // Starts the queue's dispatcher threads before any request can be added.
        requestQueue.start();
        pendingRequests = new HashMap<>();
        callbacks = new HashMap<>();
        requestGroups = new HashMap<>();
    }

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }

        return instance;
    }

    /**
     * Drops a finished request from every map. group may be null, and a group's list stays in the
     * map even after it becomes empty.
     */
    private void removeRequest(String requestId, String group) {
        if (callbacks.containsKey(requestId)) {
            callbacks.remove(requestId);
        }
        if (pendingRequests.containsKey(requestId)) {
            pendingRequests.remove(requestId);
        }
        if (group != null && requestGroups.containsKey(group) && requestGroups.get(group).contains(requestId)) {
            requestGroups.get(group).remove(requestId);
        }
    }

    public String enqueue(final ApiRequest apiRequest, final String group) {
        // This tag is the request id returned to callers and the key in all three maps.
        final String requestTag = UUID.randomUUID().toString();

        int method = apiRequest.getMethod();
        String url = apiRequest.getSpec().getUrl();

        Response.Listener<String> listener = new Response.Listener<String>() {

            // Runs for each successful HTTP reply. The body is decrypted when NetConfig.encrypted
            // is set, then parsed as an envelope with errorCode, errorMsg, data and an optional
            // tm.
            public void handleResponse(String response) {
                String dRes = response;

                if (NetConfig.encrypted) {
                    dRes = DesHelper.decryptBase64(response);
                }

                // Set just before a result callback fires, so the catch block can tell an
                // exception thrown from that callback apart from a parse failure.
                boolean delivered = false;
                try {
                    JSONObject obj = new JSONObject(dRes);
                    // errorCode 0 means success. The result shape is chosen by getBeanClass first,
                    // then by getDataType, and otherwise it is a Map<String, String>.
                    if (obj.getInt("errorCode") == 0) {
                        String data = apiRequest.getSpec().parseData(obj);
                        Class<? extends BGBaseBean> beanClass = apiRequest.getSpec().getBeanClass();
                        if (beanClass == null) {
                            Type type = apiRequest.getSpec().getDataType();
                            if (type == null) {
                                // With empty data allowed and no payload, both string-map
                                // callbacks receive null.
                                if (data == null && apiRequest.getSpec().allowEmptyData()) {
                                    if (apiRequest.getSpec().getCallback() != null) {
                                        delivered = true;
                                        apiRequest.getSpec().getCallback().onStringMapResult(null);
                                        // parseExtras reads the whole envelope, so the metadata
                                        // comes from top-level fields such as tm.
                                        apiRequest.getSpec().getCallback().onStringMapResultWithMeta(null, apiRequest.getSpec().parseExtras(obj));
                                    }
                                } else {
                                    Gson gson = new Gson();
                                    TypeToken<Map<String, String>> token = new TypeToken<Map<String, String>>() {
                                    };
                                    // Gson returns null for a null data string, so a missing
                                    // payload without allowEmptyData ends in error 6 below. A data
                                    // object with nested objects cannot be read as Map<String,
                                    // String>; it throws and reaches the catch block as error 6.
                                    Map<?, ?> map = gson.fromJson(data, token.getType());
                                    if (map != null) {
                                        if (apiRequest.getSpec().getCallback() != null) {
                                            delivered = true;
                                            apiRequest.getSpec().getCallback().onStringMapResult((Map<String, String>) map);
                                            apiRequest.getSpec().getCallback().onStringMapResultWithMeta((Map<String, String>) map, apiRequest.getSpec().parseExtras(obj));
                                        }
                                    } else {
                                        if ((apiRequest.getSpec().getErrorFlags() & 0x40) != 0) {
                                            ToastUtils.show(R.string.tv_net_invalid_data);
                                        }
                                        if (apiRequest.getSpec().getCallback() != null) {
                                            apiRequest.getSpec().getCallback().onError(6, CommonApplication.getInstance().getString(R.string.tv_net_invalid_data));
                                        }
                                    }
                                }
                            } else {
                                // Applies the same empty-data rule as the string-map branch, but
                                // through onMapResult and onMapResultWithMeta.
                                if (data == null && apiRequest.getSpec().allowEmptyData()) {
                                    if (apiRequest.getSpec().getCallback() != null) {
                                        delivered = true;
                                        apiRequest.getSpec().getCallback().onMapResult((Map<String, ?>) null);
                                        apiRequest.getSpec().getCallback().onMapResultWithMeta((Map<String, ?>) null, apiRequest.spec.parseExtras(obj));
                                    }
                                } else {
                                    Gson gson = new Gson();
                                    Map<String, ?> map = gson.fromJson(data, apiRequest.spec.getDataType());
                                    // Unlike the string-map branch, a null map is still delivered
                                    // here when allowEmptyData is true.
                                    if (map != null || apiRequest.getSpec().allowEmptyData()) {
                                        if (apiRequest.getSpec().getCallback() != null) {
                                            delivered = true;
                                            apiRequest.getSpec().getCallback().onMapResult(map);
                                            apiRequest.getSpec().getCallback().onMapResultWithMeta(map, apiRequest.spec.parseExtras(obj));
                                        }
                                    } else {
                                        if ((apiRequest.getSpec().getErrorFlags() & 0x40) != 0) {
                                            ToastUtils.show(R.string.tv_net_invalid_data);
                                        }
                                        if (apiRequest.getSpec().getCallback() != null) {
                                            apiRequest.getSpec().getCallback().onError(6, CommonApplication.getInstance().getString(R.string.tv_net_invalid_data));
                                        }
                                    }
                                }
                            }
                        } else {
                            // Bean branch: with no payload and empty data allowed, both bean
                            // callbacks receive null.
                            if (data == null && apiRequest.getSpec().allowEmptyData()) {
                                if (apiRequest.getSpec().getCallback() != null) {
                                    delivered = true;
                                    apiRequest.getSpec().getCallback().onBeanResult((BGBaseBean) null);
                                    apiRequest.getSpec().getCallback().onBeanResultWithMeta((BGBaseBean) null, apiRequest.spec.parseExtras(obj));
                                }
                            } else {
                                // parseBean swallows Gson errors and returns null, so a malformed
                                // payload reaches the invalid-data branch rather than the catch
                                // block.
                                BGBaseBean bean = apiRequest.parseBean(data);
                                if (bean != null || apiRequest.getSpec().allowEmptyData()) {
                                    if (apiRequest.getSpec().getCallback() != null) {
                                        delivered = true;
                                        apiRequest.getSpec().getCallback().onBeanResult(bean);
                                        apiRequest.getSpec().getCallback().onBeanResultWithMeta(bean, apiRequest.spec.parseExtras(obj));
                                    }
                                } else {
                                    if ((apiRequest.getSpec().getErrorFlags() & 0x40) != 0) {
                                        ToastUtils.show(R.string.tv_net_invalid_data);
                                    }
                                    if (apiRequest.getSpec().getCallback() != null) {
                                        apiRequest.getSpec().getCallback().onError(6, CommonApplication.getInstance().getString(R.string.tv_net_invalid_data));
                                    }
                                }
                            }
                        }
                    } else if (obj.getInt("errorCode") == 1001) {
                        // token expired
                        if ((apiRequest.getSpec().getErrorFlags() & 0x20) != 0) {
                            // Under flag 0x20, broadcasts a local logout that names the account by
                            // mobile number, or by email if there is no mobile.
                            Intent intent = new Intent("com.jallelor.bluegogo.logout");
                            intent.putExtra("token_timeout", true);
                            if (!TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().getMobile())) {
                                intent.putExtra("account", UserInfoManager.getInstance().getUserInfo().getMobile());
                            } else if (!TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().getEmail())) {
                                intent.putExtra("account", UserInfoManager.getInstance().getUserInfo().getEmail());
                            }
                            // User info is cleared before the broadcast is sent, so receivers
                            // reading it find the logged-out state.
                            UserInfoManager.getInstance().clearUserInfo();
                            LocalBroadcastManager.getInstance(CommonApplication.getInstance()).sendBroadcast(intent);
                        }
                        // Code 5, with the server's message, is reported whether or not the
                        // broadcast flag is set.
                        if (apiRequest.getSpec().getCallback() != null) {
                            apiRequest.getSpec().getCallback().onError(5, obj.getString("errorMsg"));
                        }
                    } else if (obj.getInt("errorCode") == 1012) {
                        // account frozen
                        if ((apiRequest.getSpec().getErrorFlags() & 0x80) != 0) {
                            // Flag 0x80 broadcasts the freeze, and the callback gets code 7 either
                            // way.
                            Intent intent = new Intent("com.jallelor.bluegogo.user.freeze");
                            LocalBroadcastManager.getInstance(CommonApplication.getInstance()).sendBroadcast(intent);
                        }
                        if (apiRequest.getSpec().getCallback() != null) {
                            apiRequest.getSpec().getCallback().onError(7, obj.getString("errorMsg"));
                        }
                    } else {
                        // Any other server code: its message is toasted under flag 0x10, and
                        // onError receives the server's own code and message.
                        if ((apiRequest.getSpec().getErrorFlags() & 0x10) != 0) {
                            ToastUtils.show(obj.getString("errorMsg"));
                        }
                        if (apiRequest.getSpec().getCallback() != null) {
                            apiRequest.getSpec().getCallback().onError(obj.getInt("errorCode"), obj.getString("errorMsg"));
                        }
                    }
                } catch (Exception e) {
                    // A delivered result means the exception came from the caller's callback, so
                    // the request is cleaned up and the exception rethrown instead of also
                    // reporting error 6.
                    if (delivered) {
                        removeRequest(requestTag, group);
                        throw new RuntimeException(e);
                    }
                    // Malformed JSON, a missing errorCode or a Gson failure lands here as error 6,
                    // toasted under flag 0x40.
                    if ((apiRequest.getSpec().getErrorFlags() & 0x40) != 0) {
                        ToastUtils.show(R.string.tv_net_invalid_data);
                    }
                    if (apiRequest.getSpec().getCallback() != null) {
                        apiRequest.getSpec().getCallback().onError(6, CommonApplication.getInstance().getString(R.string.tv_net_invalid_data));
                    }

                    e.printStackTrace();
                }

                // Cleanup runs after every handled reply, including replies with error codes.
                removeRequest(requestTag, group);
            }

            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Volley-level failures, such as a timeout, a connection failure or an HTTP error
                // status, report code 2, toasted under flag 0x04.
                if ((apiRequest.getSpec().getErrorFlags() & 4) != 0) {
                    ToastUtils.show(R.string.tv_net_network_connection_failure);
                }
                if (apiRequest.getSpec().getCallback() != null) {
                    apiRequest.getSpec().getCallback().onError(2,
                            CommonApplication.getInstance().getString(R.string.tv_net_network_connection_failure));
                }

                removeRequest(requestTag, group);
            }

        };

        Request<String> request;

        // A non-empty file list switches to a multipart body; otherwise the params are posted as a
        // form field.
        if (apiRequest.spec.getFiles() != null && apiRequest.spec.getFiles().size() > 0) {
            request = new MultipartRequest(method, url, listener, errorListener, apiRequest) {

                @Override
                public Map<String, String> getHeaders() {
                    // Replaces the default headers. Only x-unencrypt is sent, and only when
                    // encryption is off.
                    Map<String, String> headers = new HashMap<String, String>();

                    if (!NetConfig.encrypted) {
                        headers.put("x-unencrypt", "true");
                    }

                    return headers;
                }

            };
        } else {
            // Volley's StringRequest form-encodes getParams into the POST body and hands the reply
            // to the listener as a string.
            request = new StringRequest(method, url, listener, errorListener) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();

                    if (!NetConfig.encrypted) {
                        headers.put("x-unencrypt", "true");
                    }

                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    // Builds the same body as MultipartRequest.buildBody. Extra params take
                    // precedence; otherwise there is one "data" form field holding the JSON
                    // envelope, e.g. {"clientInfo":...,"token":...,"version":1,"data":{...}},
                    // encrypted when NetConfig.encrypted is set.
                    Map<String, String> params = apiRequest.getExtraParams();
                    if (params == null) {
                        JSONObject obj = new JSONObject(apiRequest.getSpec().buildCommonParams());
                        if (apiRequest.getSpec().getParams() != null) {
                            JSONObject dataObj = new JSONObject(apiRequest.getSpec().getParams());
                            try {
                                obj.put("data", dataObj);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        params = new HashMap<>();

                        String str = obj.toString();
                        if (NetConfig.encrypted) {
                            str = DesHelper.encrypt(str);
                        }

                        params.put("data", str);
                    }

                    return params;
                }

            };
        }

        // A 30-second timeout with zero retries, so Volley does not resend a POST after a timeout.
        // Responses are not cached.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        request.setShouldCache(false);
        requestQueue.add(request);

        // Recorded after the request is added to the queue. removeRequest and the cancel methods
        // look the tag up here.
        callbacks.put(requestTag, apiRequest);
        pendingRequests.put(requestTag, request);

        // With a null group, the request can be cancelled only by its own id.
        if (group != null) {
            if (requestGroups.containsKey(group)) {
                requestGroups.get(group).add(requestTag);
            } else {
                requestGroups.put(group, new ArrayList<String>());
                requestGroups.get(group).add(requestTag);
            }
        }

        return requestTag;
    }

    /**
     * Cancelling stops Volley from calling either listener, so the callback receives nothing, not
     * even onError. Unknown ids are ignored, and the loop stops at the first group that holds the
     * id.
     */
    public void cancelRequest(String requestId) {
        if (pendingRequests.containsKey(requestId)) {
            pendingRequests.get(requestId).cancel();
            pendingRequests.remove(requestId);
        }
        if (callbacks.containsKey(requestId)) {
            callbacks.remove(requestId);
        }

        for (String key : requestGroups.keySet()) {
            if (requestGroups.get(key).contains(requestId)) {
                requestGroups.get(key).remove(requestId);
                break;
            }
        }
    }

    /**
     * Cancels every tag recorded for the group, then removes the group itself. Finished tags were
     * already taken out of the list by removeRequest, so only in-flight requests are affected.
     */
    public void cancelGroup(String group) {
        if (requestGroups.containsKey(group)) {
            for (String tag : requestGroups.get(group)) {
                if (pendingRequests.containsKey(tag)) {
                    pendingRequests.get(tag).cancel();
                    pendingRequests.remove(tag);
                }
                if (callbacks.containsKey(tag)) {
                    callbacks.remove(tag);
                }
            }
            requestGroups.remove(group);
        }
    }
}
