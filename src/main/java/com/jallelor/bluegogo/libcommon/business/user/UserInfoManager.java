/*
 * Process-wide holder of the signed-in user's profile. initialize must run before getInstance. The
 * constructor reads the saved profile from SharedPreferences, decrypts it with DesHelper key B,
 * parses it with Gson, and then calls refresh to fetch a newer copy whenever a token exists. Every
 * accepted change is written back encrypted and announced with the local broadcast
 * "com.jallelor.bluegogo.userinfo.update"; clearUserInfo saves but does not broadcast.
 */
package com.jallelor.bluegogo.libcommon.business.user;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.jallelor.bluegogo.libcommon.CommonApplication;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.bean.BGUserInfoBean;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.utils.DesHelper;
import com.google.gson.Gson;

public class UserInfoManager {

    private static UserInfoManager instance;

    /**
     * Static and shared by all callers. The constructor always sets it to a bean, never leaving it
     * null.
     */
    private static BGUserInfoBean userInfo;

    private UserInfoManager(Context context) {
        String temp = context.getSharedPreferences(UserInfoManager.class.getName(),
                Context.MODE_PRIVATE).getString(BGUserInfoBean.class.getName(), null);
        // When nothing is stored yet, the manager starts from an empty bean.
        if (TextUtils.isEmpty(temp)) {
            userInfo = new BGUserInfoBean();
        } else {
            Gson gson;
            try {
                gson = new Gson();
                userInfo = gson.fromJson(DesHelper.decryptWithKeyB(temp), BGUserInfoBean.class);
                // Gson.fromJson can return null, for example for empty input, so an empty bean
                // stands in.
                if (userInfo == null) {
                    userInfo = new BGUserInfoBean();
                }
            } catch (Exception e) {
                // Any decryption or parse failure is only logged, and the manager falls back to an
                // empty bean instead of failing initialize.
                e.printStackTrace();
                userInfo = new BGUserInfoBean();
            }
        }
        refresh();
    }

    public static synchronized UserInfoManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(UserInfoManager.class.getName()
                    + " is not initialized, call initialize(..) method first.");
        }
        return instance;
    }

    /**
     * Only the first call does anything. Later calls, and the Context they pass, are ignored.
     */
    public synchronized static void initialize(Context context) {
        if (instance == null) {
            instance = new UserInfoManager(context);
        }
    }

    /**
     * commit writes synchronously on the calling thread. A failure is only logged, so memory and
     * storage can then differ.
     */
    private void saveUserInfo() {
        try {
            Gson gson = new Gson();
            CommonApplication.getInstance()
                    .getSharedPreferences(UserInfoManager.class.getName(), Context.MODE_PRIVATE).edit()
                    .putString(BGUserInfoBean.class.getName(), DesHelper.encryptWithKeyB(gson.toJson(userInfo)))
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when info differs by equals. In that case the new info is stored, saved
     * and broadcast; an equal bean changes nothing and returns false.
     */
    public boolean updateUserInfo(BGUserInfoBean info) {
        if (!userInfo.equals(info)) {
            userInfo = info;
            saveUserInfo();
            Intent intent = new Intent("com.jallelor.bluegogo.userinfo.update");
            LocalBroadcastManager.getInstance(CommonApplication.getInstance())
                    .sendBroadcast(intent);
            return true;
        }
        return false;
    }

    public void refresh() {
        // Without a token no request is sent, so an empty or cleared profile is never refreshed.
        if (!TextUtils.isEmpty(userInfo.getToken())) {
            UserInfoRequest request = new UserInfoRequest();
            request.setCallback(new ApiCallback() {

                @Override
                public void onBeanResult(BGBaseBean bean) {
                    // Updates only when the server bean differs, mirroring updateUserInfo, so an
                    // unchanged reply triggers no save or broadcast.
                    if (userInfo == null) {
                        userInfo = (BGUserInfoBean) bean;
                        saveUserInfo();
                        Intent intent = new Intent("com.jallelor.bluegogo.userinfo.update");
                        LocalBroadcastManager.getInstance(CommonApplication.getInstance())
                                .sendBroadcast(intent);
                    } else if (!userInfo.equals(bean)) {
                        userInfo = (BGUserInfoBean) bean;
                        saveUserInfo();
                        Intent intent = new Intent("com.jallelor.bluegogo.userinfo.update");
                        LocalBroadcastManager.getInstance(CommonApplication.getInstance())
                                .sendBroadcast(intent);
                    }
                }

            });
            ApiRequest.request(request);
        }
    }

    public BGUserInfoBean getUserInfo() {
        Gson gson = new Gson();
        // Round-trips the bean through JSON to return a separate copy, so editing the result
        // cannot change the held profile. Fields Gson skips are lost in the copy.
        return gson.fromJson(gson.toJson(userInfo), BGUserInfoBean.class);
    }

    public void clearUserInfo() {
        userInfo = new BGUserInfoBean();
        saveUserInfo();
    }

}
