// Stand-in for the AMap location SDK's AMapLocation.
package com.amap.api.location;

import android.location.Location;

/** A location fix; error code 0 means success. */
public class AMapLocation extends Location {
    /** Set by LocationSetting for a device whose location is off. */
    int errorCode = 0;
    private String address = "";
    private String cityCode = "";
    /** The city code of the setting, handed out only when the option asks for an address. */
    String cityCodeSetting = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAddress() {
        return address;
    }

    void setAddress(String address) {
        this.address = address;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
}
