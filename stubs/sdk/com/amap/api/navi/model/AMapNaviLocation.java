// Stand-in for the AMap navigation SDK's AMapNaviLocation.
package com.amap.api.navi.model;

/** A position fix during navigation. */
public class AMapNaviLocation {
    private final NaviLatLng coord;
    private final float accuracy;
    private final long time;

    public AMapNaviLocation(NaviLatLng coord, float accuracy, long time) {
        this.coord = coord;
        this.accuracy = accuracy;
        this.time = time;
    }

    public NaviLatLng getCoord() {
        return coord;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public long getTime() {
        return time;
    }
}
