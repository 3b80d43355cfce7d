// Stand-in for the AMap map SDK's Polygon: kept as an object in the AMap model.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A polygon on an AMap (AMap.getPolygons lists them); the map overrides onRemove. */
public class Polygon {
    private final List<LatLng> points;
    private final int fillColor;
    private final int strokeColor;
    private final float strokeWidth;

    protected Polygon(PolygonOptions options) {
        this.points = new ArrayList<LatLng>(options.points);
        this.fillColor = options.fillColor;
        this.strokeColor = options.strokeColor;
        this.strokeWidth = options.strokeWidth;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void remove() {
        onRemove();
    }

    protected void onRemove() {
    }
}
