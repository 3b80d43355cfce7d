/*
 * Builds the general-config request. Every getParams call builds a fresh map containing the
 * location when one is known, the city when it is non-empty, and one version entry per config key
 * read from BillingReceiver. The URL joins the NetConfig prefix parts with "/generalconfig", and
 * the reply is typed as a map of maps.
 */
package com.jallelor.bluegogo.libcommon.billing;

import android.text.TextUtils;

import com.jallelor.bluegogo.libcommon.ConfigKeys;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;
import com.jallelor.bluegogo.libcommon.utils.LocationHolder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GeneralConfigRequest extends ApiSpec {

	/**
	 * Appended to every config key name. Because it is empty, keys are sent unchanged; for
	 * example, key "x" maps to receiver.getConfigVersion("x").
	 */
	private String suffix = "";

	public GeneralConfigRequest() {
		this.errorFlags = 0x0;
	}

	private Map<String, Object> buildParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		// longitude and latitude
		if (LocationHolder.getLatitude() != 0.0 && LocationHolder.getLongitude() != 0.0) {
			params.put("longitude", LocationHolder.getLongitude());
			params.put("latitude", LocationHolder.getLatitude());
		}
        if (!TextUtils.isEmpty(LocationHolder.getCity())) {
            params.put("city", LocationHolder.getCity());
        }
		// version of config keys
		BillingReceiver receiver = BillingReceiver.getInstance();
		for (String key : ConfigKeys.keys) {
			params.put(key + suffix, receiver.getConfigVersion(key));
		}
		return params;
	}

	@Override
	public String getUrl() {
		return NetConfig.clientSecret + NetConfig.clientVersion + "/generalconfig";
	}

	@Override
	public Map<String, Object> getParams() {
		return buildParams();
	}

	@Override
	public Type getDataType() {
		// Each top-level key in the reply maps to its own string-keyed map, which fits one entry
		// per config key.
		return new TypeToken<Map<String, Map<String, ?>>>() {
		}.getType();
	}

}
