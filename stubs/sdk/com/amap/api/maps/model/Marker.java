// Stand-in for the AMap map SDK's Marker: a marker kept as an object in the AMap model.
package com.amap.api.maps.model;

/**
 * A marker on an AMap (AMap.getMapScreenMarkers lists them). The map that adds it overrides the
 * protected hooks to drop it from its list and to show or hide its info window.
 */
public class Marker {
    private final String title;
    private final LatLng position;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private Object object;
    private boolean infoWindowShown = false;

    protected Marker(MarkerOptions options) {
        this.title = options.title;
        this.position = options.position;
        this.icon = options.icon;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
    }

    public LatLng getPosition() {
        return position;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setAnchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        onInfoWindowChanged();
    }

    public void hideInfoWindow() {
        if (infoWindowShown) {
            infoWindowShown = false;
            onInfoWindowChanged();
        }
    }

    public void remove() {
        hideInfoWindow();
        onRemove();
    }

    /** Draws the icon with its anchor at the given screen point (the stand-in's rendering). */
    public void draw(android.graphics.Canvas canvas, android.graphics.Point at) {
        if (icon != null && icon.getBitmap() != null) {
            canvas.drawBitmap(icon.getBitmap(), at.x - anchorU * icon.getBitmap().getWidth(), at.y - anchorV * icon.getBitmap().getHeight(), null);
        }
    }

    protected void onInfoWindowChanged() {
    }

    protected void onRemove() {
    }
}
