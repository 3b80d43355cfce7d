// Stand-in for the AMap map SDK's Projection: Web Mercator screen maths on the camera and view size.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/** Converts between view pixels and coordinates for the map's camera (tilt is not drawn). */
public class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point point) {
        CameraPosition camera = map.getCameraPosition();
        double scale = AMap.worldSize(camera.zoom);
        double dx = point.x - map.viewWidth() / 2.0;
        double dy = point.y - map.viewHeight() / 2.0;
        double b = Math.toRadians(camera.bearing);
        double wx = dx * Math.cos(b) - dy * Math.sin(b);
        double wy = dx * Math.sin(b) + dy * Math.cos(b);
        return AMap.fromWorld(AMap.worldX(camera.target) + wx / scale, AMap.worldY(camera.target) + wy / scale);
    }

    public Point toScreenLocation(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double scale = AMap.worldSize(camera.zoom);
        double wx = (AMap.worldX(latLng) - AMap.worldX(camera.target)) * scale;
        double wy = (AMap.worldY(latLng) - AMap.worldY(camera.target)) * scale;
        double b = Math.toRadians(camera.bearing);
        double dx = wx * Math.cos(b) + wy * Math.sin(b);
        double dy = -wx * Math.sin(b) + wy * Math.cos(b);
        return new Point((int) Math.round(map.viewWidth() / 2.0 + dx), (int) Math.round(map.viewHeight() / 2.0 + dy));
    }
}
