// Stand-in for the AMap location device: the position comes from the amap.location system property.
package com.amap.api.location;

import java.util.Locale;

/**
 * The device position of the stand-in SDK. System property {@code amap.location} = "lat,lng,cityCode"
 * (read on every fix, so a test may move the device), or "off" for a device whose location is
 * switched off; the default is 22.547323,114.060381 in city 0755.
 */
public final class LocationSetting {
    public static final String PROPERTY = "amap.location";
    private static final String DEFAULT = "22.547323,114.060381,0755";
    public static final String OFF = "off";

    private LocationSetting() {
    }

    /**
     * The current position as a fix with error code 0, without address or city code; when the
     * location is off, a fix with error code 12 and no position.
     */
    public static AMapLocation current() {
        String[] parts = System.getProperty(PROPERTY, DEFAULT).split(",");
        AMapLocation location = new AMapLocation("gps");
        if (OFF.equals(parts[0])) {
            location.errorCode = 12;
            return location;
        }
        location.setLatitude(Double.parseDouble(parts[0].trim()));
        location.setLongitude(Double.parseDouble(parts[1].trim()));
        location.cityCodeSetting = parts.length > 2 ? parts[2].trim() : "";
        location.setAccuracy(10f);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The address text the stand-in gives a point: its coordinates, latitude first. */
    public static String formatAddress(double latitude, double longitude) {
        return String.format(Locale.US, "%.6f, %.6f", latitude, longitude);
    }
}
