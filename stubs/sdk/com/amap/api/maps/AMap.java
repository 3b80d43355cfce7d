// Stand-in for the AMap map SDK's AMap: the map model behind a plain MapView (nothing is rendered).
package com.amap.api.maps;

import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the camera, markers, polylines, polygons and listeners of one map. Markers, polylines and
 * polygons stay here as objects (getMapScreenMarkers, getPolylines, getPolygons) for code and tests to
 * read. Camera moves apply at once; the camera-change listener and animation callbacks run on the main
 * looper. A tap on the view hits the nearest marker within 24 dp, else reports a map click.
 */
public class AMap {
    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 20f;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final List<Polygon> polygons = new ArrayList<Polygon>();
    private Marker infoWindowMarker;

    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnCameraChangeListener cameraChangeListener;

    /**
     * Traffic is only stored and no layer is drawn here, whereas the real SDK overlays live
     * traffic on the map.
     */
    private boolean trafficEnabled = false;
    private boolean myLocationEnabled = false;
    /**
     * Type, rotate angle and style are stored but never read, so no my-location dot is drawn,
     * unlike the real SDK.
     */
    private int myLocationType = 1;
    private float myLocationRotateAngle = 0f;
    private MyLocationStyle myLocationStyle;
    private LocationSource locationSource;
    private boolean sourceActive = false;
    private Location myLocation;

    private boolean cameraReportPending = false;
    /**
     * Because of cameraReportPending, several moves made before the main looper runs give a single
     * onCameraChange and onCameraChangeFinish pair with the latest camera. The real SDK reports
     * onCameraChange repeatedly while the camera moves.
     */
    private final Runnable cameraReport = new Runnable() {
        @Override
        public void run() {
            cameraReportPending = false;
            if (infoWindowMarker != null) {
                view.moveInfoWindow(projection.toScreenLocation(infoWindowMarker.getPosition()));
            }
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(camera);
                cameraChangeListener.onCameraChangeFinish(camera);
            }
        }
    };

    AMap(MapView view) {
        this.view = view;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = apply(update);
        reportCameraChange();
    }

    /** Jumps to the new camera at once; the callback's onFinish runs after the duration. */
    public void animateCamera(CameraUpdate update, long durationMs, final CancelableCallback callback) {
        camera = apply(update);
        reportCameraChange();
        // Here onCancel is never called, though the real SDK calls it when another camera move
        // interrupts the animation.
        if (callback != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            }, Math.max(0, durationMs));
        }
    }

    public void setMyLocationRotateAngle(float angle) {
        myLocationRotateAngle = angle;
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    /** With my-location on, the source is activated; a replaced source is deactivated first. */
    public void setLocationSource(LocationSource source) {
        deactivateSource();
        locationSource = source;
        if (myLocationEnabled) {
            activateSource();
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            activateSource();
        } else {
            deactivateSource();
        }
    }

    /** The last position the location source handed to the map (the my-location dot). */
    public Location getMyLocation() {
        return myLocation;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options) {
            @Override
            protected void onInfoWindowChanged() {
                updateInfoWindow(this);
            }

            @Override
            protected void onRemove() {
                markers.remove(this);
            }
        };
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options) {
            @Override
            protected void onRemove() {
                polylines.remove(this);
            }
        };
        polylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options) {
            @Override
            protected void onRemove() {
                polygons.remove(this);
            }
        };
        polygons.add(polygon);
        return polygon;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<Marker>(markers);
    }

    /** Stand-in reading aid: the polylines on the map, in the order they were added. */
    public List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(polylines);
    }

    /** Stand-in reading aid: the polygons on the map, in the order they were added. */
    public List<Polygon> getPolygons() {
        return new ArrayList<Polygon>(polygons);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /**
     * The long-click listener is stored but never called, since the view reports only taps, unlike
     * the real SDK, which reports long presses.
     */
    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    void onTap(float x, float y) {
        // A tap hits a 24 dp circle round the marker's position, checked from the last added
        // marker down. The real SDK tests the drawn icon instead.
        float radius = 24 * view.getResources().getDisplayMetrics().density;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Point point = projection.toScreenLocation(marker.getPosition());
            if (Math.hypot(point.x - x, point.y - y) <= radius) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    void deactivateSource() {
        if (locationSource != null && sourceActive) {
            sourceActive = false;
            locationSource.deactivate();
        }
    }

    private void activateSource() {
        if (locationSource != null && !sourceActive) {
            sourceActive = true;
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Only the position is kept and the camera never follows it here, while the
                    // real SDK can move to the fix depending on the location type.
                    myLocation = location;
                }
            });
        }
    }

    /** One info window at a time, built by the adapter and shown on the view above the marker. */
    private void updateInfoWindow(final Marker marker) {
        if (marker.isInfoWindowShown()) {
            Marker previous = infoWindowMarker;
            infoWindowMarker = marker;
            if (previous != null && previous != marker) {
                previous.hideInfoWindow();
            }
            // With no adapter, or when both adapter calls return null, no window is shown. The
            // real SDK then draws a default window with the marker's title and snippet. Here
            // getInfoContents is also shown bare rather than inside that default frame.
            View window = null;
            if (infoWindowAdapter != null) {
                window = infoWindowAdapter.getInfoWindow(marker);
                if (window == null) {
                    window = infoWindowAdapter.getInfoContents(marker);
                }
            }
            if (window != null) {
                window.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (infoWindowClickListener != null) {
                            infoWindowClickListener.onInfoWindowClick(marker);
                        }
                    }
                });
            }
            view.showInfoWindow(window, projection.toScreenLocation(marker.getPosition()));
        } else if (infoWindowMarker == marker) {
            infoWindowMarker = null;
            view.showInfoWindow(null, null);
        }
    }

    private void reportCameraChange() {
        if (!cameraReportPending) {
            cameraReportPending = true;
            handler.post(cameraReport);
        }
    }

    private CameraPosition apply(CameraUpdate update) {
        switch (update.kind) {
            case CameraUpdate.LAT_LNG_ZOOM:
                return new CameraPosition(update.target, clampZoom(update.value), camera.tilt, camera.bearing);
            case CameraUpdate.BEARING:
                return new CameraPosition(camera.target, camera.zoom, camera.tilt, ((update.value % 360) + 360) % 360);
            case CameraUpdate.TILT:
                return new CameraPosition(camera.target, camera.zoom, Math.max(0, Math.min(60, update.value)), camera.bearing);
            default:
                return fit(update.bounds, update.width > 0 ? update.width : viewWidth(),
                        update.height > 0 ? update.height : viewHeight(), update.padding);
        }
    }

    /** Centres the bounds and takes the largest zoom at which they fit into the area. */
    private CameraPosition fit(LatLngBounds bounds, int width, int height, int padding) {
        double west = worldX(bounds.southwest), east = worldX(bounds.northeast);
        double north = worldY(bounds.northeast), south = worldY(bounds.southwest);
        LatLng center = fromWorld((west + east) / 2, (north + south) / 2);
        double room = Math.max(1, width - 2 * padding);
        double roomY = Math.max(1, height - 2 * padding);
        double zoom = MAX_ZOOM;
        if (east - west > 0) {
            zoom = Math.min(zoom, log2(room / (256 * (east - west))));
        }
        if (south - north > 0) {
            zoom = Math.min(zoom, log2(roomY / (256 * (south - north))));
        }
        return new CameraPosition(center, clampZoom((float) zoom), camera.tilt, camera.bearing);
    }

    int viewWidth() {
        return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    }

    int viewHeight() {
        return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    /** Pixels across the whole Web Mercator world at this zoom. */
    static double worldSize(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    static double worldX(LatLng latLng) {
        return (latLng.longitude + 180) / 360;
    }

    static double worldY(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latLng.latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng fromWorld(double x, double y) {
        double latitude = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
        return new LatLng(latitude, x * 360 - 180);
    }
}
