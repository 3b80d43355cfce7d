package com.jallelor.bluegogo.libcommon.utils;

/**
 * The last known position and city code, set by the map and read by requests that send them.
 */
public class LocationHolder {

    private static volatile double latitude;
    private static volatile double longitude;
    private static volatile String city;

    public static double getLatitude() {
        return latitude;
    }

    public static void setLatitude(double latitude) {
        LocationHolder.latitude = latitude;
    }

    public static double getLongitude() {
        return longitude;
    }

    public static void setLongitude(double longitude) {
        LocationHolder.longitude = longitude;
    }

    public static String getCity() {
        return city;
    }

    public static void setCity(String city) {
        LocationHolder.city = city;
    }
}
