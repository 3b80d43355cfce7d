// Stand-in for the AMap map SDK's Polyline: kept as an object in the AMap model.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line on an AMap (AMap.getPolylines lists them); the map overrides onRemove. */
public class Polyline {
    private final List<LatLng> points;
    private final float width;
    private final int color;

    protected Polyline(PolylineOptions options) {
        this.points = new ArrayList<LatLng>(options.points);
        this.width = options.width;
        this.color = options.color;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public void remove() {
        onRemove();
    }

    protected void onRemove() {
    }
}
