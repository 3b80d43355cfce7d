// Stand-in for the AMap map SDK's CameraUpdate.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/** A camera change; AMap works out the new camera when it applies it. */
public final class CameraUpdate {
    static final int LAT_LNG_ZOOM = 0;
    static final int BOUNDS = 1;
    static final int BEARING = 2;
    static final int TILT = 3;

    final int kind;
    LatLng target;
    float value;
    LatLngBounds bounds;
    int width;
    int height;
    int padding;

    CameraUpdate(int kind) {
        this.kind = kind;
    }
}
