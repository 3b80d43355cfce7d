package com.jallelor.bluegogo.libcommon.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.jallelor.bluegogo.libcommon.CommonApplication;

import java.util.UUID;

/**
 * Facts about the device: a stable id for this installation (a random id made once and kept in the
 * settings), its model and system, whether it is a tablet; and the way to the location settings.
 */
public class DeviceUtils {

    private static final String KEY_DEVICE_ID = "device_id";

    private static String deviceId;

    public static synchronized String getDeviceId(Context context) {
        if (deviceId == null) {
            deviceId = PrefsUtil.getString(context, KEY_DEVICE_ID);
            if (TextUtils.isEmpty(deviceId)) {
                // 16 hex digits, short enough to serve as an MQTT client id.
                deviceId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                PrefsUtil.putString(context, KEY_DEVICE_ID, deviceId);
            }
        }
        return deviceId;
    }

    /** Maker, model and Android release, without commas (it ends the comma-separated clientInfo). */
    public static String getDeviceInfo() {
        return (Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE).replace(',', ' ');
    }

    public static boolean isTablet() {
        return (CommonApplication.getInstance().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void openGpsSettings(Activity activity) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
