/*
 * Splits one comma-separated preset into four string fields, kept unparsed.
 */
package com.jallelor.bluegogo.libcommon.bean;

/**
 * A mock location preset of the debug config screen, read from "name,cityCode,lat,lng".
 */
public class BGDebugLocationConfigBean extends BGBaseBean {

    private String name;

    private String cityCode;

    private String latitude;
    private String longitude;

    public BGDebugLocationConfigBean(String string) {
        // For example, "A,1,2.5,3.5" gives name A, cityCode 1, latitude 2.5 and longitude 3.5.
        // Extra parts are ignored, and fewer than four throw ArrayIndexOutOfBoundsException.
        String[] array = string.split(",");
        this.name = array[0];
        this.cityCode = array[1];
        this.latitude = array[2];
        this.longitude = array[3];
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }
}
