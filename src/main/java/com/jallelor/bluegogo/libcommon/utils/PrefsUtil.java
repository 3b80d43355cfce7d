/*
 * Wraps one private SharedPreferences file, named after this class, with typed getters and
 * setters. A missing key reads as "", false, 0 or 0L. Each write commits before returning and
 * reports whether it was saved.
 */
package com.jallelor.bluegogo.libcommon.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's plain settings in one SharedPreferences file. A missing string reads as "".
 */
public class PrefsUtil {

    private static SharedPreferences prefs(Context context) {
        // Every method opens the file by the same name, so all values share one store, and
        // MODE_PRIVATE keeps it to this app.
        return context.getSharedPreferences(PrefsUtil.class.getName(), Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static boolean putString(Context context, String key, String value) {
        // commit() writes to disk on the calling thread before returning, so a false result means
        // the value wasn't persisted.
        return prefs(context).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return prefs(context).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String key) {
        // Unlike the other types, int has no overload that takes a default, so a missing key
        // always reads as 0.
        return prefs(context).getInt(key, 0);
    }

    public static boolean putInt(Context context, String key, int value) {
        return prefs(context).edit().putInt(key, value).commit();
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, 0L);
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static boolean putLong(Context context, String key, long value) {
        return prefs(context).edit().putLong(key, value).commit();
    }
}
