/*
 * Keeps version and order markers in preferences through PrefsUtil. isKeyVersionChanged compares
 * the stored "key_version" with the running version name and reports a change until saveKeyVersion
 * records it. shouldShowUpdate limits prompts for each offered version, and the order-alert pair
 * remembers only the last order id shown.
 */
package com.jallelor.bluegogo.util;

import android.content.Context;
import android.text.TextUtils;

import com.jallelor.bluegogo.libcommon.utils.PrefsUtil;
import com.jallelor.bluegogo.libcommon.utils.StorageUtil;
import com.jallelor.bluegogo.libcommon.utils.VersionUtil;

import java.io.File;

public class VersionCheckHelper {

    //检查keyVersion是否变化
    public static boolean isKeyVersionChanged(Context context) {
        String version = PrefsUtil.getString(context, "key_version");
        return TextUtils.isEmpty(version) || !version.equals(VersionUtil.getVersionName(context));
    }

    //检查是否弹出更新框
    public static boolean shouldShowUpdate(Context context, String versionName) {
        // A new or changed version is stored with the current time and count 1, and the prompt is
        // shown. For the same version (trimmed, case-insensitive), it shows again only after more
        // than five days and while count is below 2. The time is never refreshed, so one version
        // shows at most twice.
        boolean shouldShow = true;
        String version = PrefsUtil.getString(context, "check_update_version");
        if (TextUtils.isEmpty(version)) {
            PrefsUtil.putString(context, "check_update_version", versionName);
            PrefsUtil.putLong(context, "check_update_time", System.currentTimeMillis());
            PrefsUtil.putInt(context, "check_update_count", 1);
        } else {
            if (version.trim().equalsIgnoreCase(versionName.trim())) {
                long lastCheckTime = PrefsUtil.getLong(context, "check_update_time");
                // Math.abs makes a clock set back by more than five days count as elapsed too;
                // 5*24*60*60*1000 is 432,000,000, which fits in an int.
                if (Math.abs(System.currentTimeMillis() - lastCheckTime) > 5 * 24 * 60 * 60 * 1000) {
                    int count = PrefsUtil.getInt(context, "check_update_count");
                    if (count < 2) {
                        PrefsUtil.putInt(context, "check_update_count", ++count);
                    } else {
                        shouldShow = false;
                    }
                } else {
                    shouldShow = false;
                }
            } else {
                PrefsUtil.putString(context, "check_update_version", versionName);
                PrefsUtil.putLong(context, "check_update_time", System.currentTimeMillis());
                PrefsUtil.putInt(context, "check_update_count", 1);
            }
        }
        return shouldShow;
    }

    //保存当前keyVersion
    public static boolean saveKeyVersion(Context context) {
        return PrefsUtil.putString(context, "key_version", VersionUtil.getVersionName(context));
    }

    public static boolean isOrderAlertNeeded(Context context, String orderId) {
        String savedOrderId = PrefsUtil.getString(context, "mark_show_order_id_alert");
        // Only one id is stored, so an order that was marked before needs its alert again once
        // another order has been marked.
        return TextUtils.isEmpty(savedOrderId) || !TextUtils.equals(savedOrderId, orderId);
    }

    public static String getCacheDirPath(Context context) {
        File file = StorageUtil.getDownloadDir(context);
        // Returns null when StorageUtil gives no download directory, so callers must check before
        // building paths.
        return file != null ? file.getAbsolutePath() : null;
    }

    public static void markOrderAlertShown(Context context, String orderId) {
        PrefsUtil.putString(context, "mark_show_order_id_alert", orderId);
    }
}
