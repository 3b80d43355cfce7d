/*
 * Callback base with empty defaults, so a caller overrides only the outcomes it needs.
 */
package com.jallelor.bluegogo.libcommon.request;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;

import java.util.Map;

public class ResponseListener {
    public void onSuccess(BGBaseBean response) {
    }

    public void onError(int errorCode, String errorMsg) {
    }

    public void onMapSuccess(Map<String, String> responses) {
    }
}
