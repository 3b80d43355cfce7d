package com.jallelor.bluegogo.libcommon.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jallelor.bluegogo.libcommon.ConfigKeys;
import com.jallelor.bluegogo.libcommon.bean.BGBillingModelBean;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the general configuration from /generalconfig: one map per config key, stored with its
 * version so that the server sends a key again only when it changed. The billing models come
 * under the key "billingModel", one entry per model id. Registered for the application's
 * background broadcast, on which it asks the server again.
 */
public class BillingReceiver extends BroadcastReceiver {

    private static final Type MAP_TYPE = new TypeToken<Map<String, ?>>() {
    }.getType();

    private static BillingReceiver instance;

    private final SharedPreferences prefs;

    private final Map<String, Map<String, ?>> configs = new HashMap<>();

    /**
     * Starts from the stored configuration and asks the server for what changed.
     */
    private BillingReceiver(Context context) {
        prefs = context.getSharedPreferences(BillingReceiver.class.getName(), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        for (String key : ConfigKeys.keys) {
            String json = prefs.getString(key, null);
            if (json != null) {
                configs.put(key, (Map<String, ?>) gson.fromJson(json, MAP_TYPE));
            }
        }
        requestConfig();
    }

    public static synchronized BillingReceiver getInstance() {
        if (instance == null) {
            throw new IllegalStateException(BillingReceiver.class.getName()
                    + " is not initialized, call initialize(..) method first.");
        }
        return instance;
    }

    public synchronized static void initialize(Context context) {
        if (instance == null) {
            instance = new BillingReceiver(context);
        }
    }

    public String getConfigVersion(String key) {
        return prefs.getString(key + ".version", "0");
    }

    /**
     * A copy that the caller may change; an empty map when the key was never received.
     */
    public Map<String, String> getConfigMap(String key) {
        Map<String, ?> config = configs.get(key);
        return config == null ? new HashMap<String, String>() : new HashMap<>((Map<String, String>) config);
    }

    public List<String> getStringList(String key) {
        return new ArrayList<>(getConfigMap(key).values());
    }

    /**
     * A new bean each time, built from the configuration: callers change it to show an activity's
     * offer. Null when no model has the id.
     */
    public BGBillingModelBean getBillingModel(String id) {
        Object raw = configs.containsKey("billingModel") ? configs.get("billingModel").get(id) : null;
        Gson gson = new Gson();
        return raw == null ? null : gson.fromJson(gson.toJson(raw), BGBillingModelBean.class);
    }

    private void requestConfig() {
        GeneralConfigRequest request = new GeneralConfigRequest();
        request.setCallback(new ApiCallback() {

            @Override
            public void onMapResult(Map<String, ?> result) {
                Gson gson = new Gson();
                Map<String, ?> versions = (Map<String, ?>) result.get("version");
                SharedPreferences.Editor editor = prefs.edit();
                for (Map.Entry<String, ?> entry : result.entrySet()) {
                    if (entry.getKey().equals("version") || entry.getValue() == null) {
                        continue;
                    }
                    configs.put(entry.getKey(), (Map<String, ?>) entry.getValue());
                    editor.putString(entry.getKey(), gson.toJson(entry.getValue()));
                    editor.putString(entry.getKey() + ".version", versions == null ? "0" : String.valueOf(versions.get(entry.getKey())));
                }
                editor.apply();
            }

        });
        ApiRequest.request(request);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        requestConfig();
    }
}
