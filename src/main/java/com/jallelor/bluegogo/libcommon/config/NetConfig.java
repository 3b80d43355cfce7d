/*
 * Process-wide static network settings. encrypted, sendLanguage, sendConnection and connectionInfo
 * are read when request bodies are built and when replies are decoded.
 */
package com.jallelor.bluegogo.libcommon.config;

public class NetConfig {
    public static boolean encrypted = false;
    public static boolean sendLanguage = false;
    public static boolean sendConnection = false;
    public static String connectionInfo;

    public static String clientId;
    public static String clientSecret;
    public static String clientVersion;

    public static boolean IS_DEBUG = false;
    public static boolean IS_TEST = false;

    public static String getConnectionInfo() {
        return connectionInfo;
    }
}
