// Stand-in for the AMap map SDK's UiSettings: the stand-in map draws no controls, so they are only kept.
package com.amap.api.maps;

/**
 * The setters only store each value in a private field that nothing reads, so no setting changes
 * the map, unlike the SDK, which applies each to its map.
 */
public class UiSettings {
    private boolean scrollGestures = true;
    private boolean zoomGestures = true;
    private boolean tiltGestures = true;
    private boolean rotateGestures = true;
    private boolean zoomControls = true;
    private boolean scaleControls = false;
    private boolean compass = false;
    private boolean myLocationButton = false;
    private int logoPosition = 0;

    UiSettings() {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setLogoPosition(int position) {
        logoPosition = position;
    }
}
