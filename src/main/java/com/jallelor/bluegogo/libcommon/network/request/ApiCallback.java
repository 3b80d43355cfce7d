/*
 * Receives request outcomes. Every method is empty, so callers override only what they need.
 * RequestManager calls the plain result method first and then its WithMeta twin with the parsed
 * extras, and reports failures through onError.
 */
package com.jallelor.bluegogo.libcommon.network.request;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;

import java.util.Map;

public class ApiCallback {
    public void onBeanResult(BGBaseBean bean) {
    }

    public void onBeanResultWithMeta(BGBaseBean bean, Map<String, ?> map) {
    }

    public void onError(int errorCode, String errorMsg) {
    }

    public void onMapResult(Map<String, ?> map) {
    }

    public void onMapResultWithMeta(Map<String, ?> map, Map<String, ?> map2) {
    }

    public void onStringMapResult(Map<String, String> map) {
    }

    public void onStringMapResultWithMeta(Map<String, String> map, Map<String, ?> map2) {
    }
}
