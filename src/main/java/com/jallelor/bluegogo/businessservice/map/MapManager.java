/*
 * Wraps the AMap SDK in one process-wide singleton that the app's screens drive. It owns a shared
 * map view built by initMap, a navigation view built by initNaviView, several location clients and
 * the device sensors used for heading. Fixes from the map's location source, from the client
 * started by startLocating and from the navigation engine all write the same currentPoint,
 * lastAccuratePoint and lastFixTime fields, which the getters expose. Searches for walk routes,
 * reverse geocoding and input tips are keyed by caller ids and report back through MapListener
 * callbacks. Markers, route lines, pins and enclosure polygons are kept in lists and maps so they
 * can be removed later, and hosting screens must forward their lifecycle calls.
 */
package com.jallelor.bluegogo.businessservice.map;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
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
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.jallelor.bluegogo.ApplicationCn;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.BGMainActivity;
import com.jallelor.bluegogo.activity.BGMapNaviActivity;
import com.jallelor.bluegogo.activity.BGUserOrderDetailActivity;
import com.jallelor.bluegogo.libcommon.billing.BillingReceiver;
import com.jallelor.bluegogo.libcommon.utils.LocationHolder;
import com.jallelor.bluegogo.libcommon.utils.PrefsUtil;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MapManager {
    //地图组件相关
    private AMapLocationClient locationClient;
    /**
     * Created by startLocating using continuousOption, not singleLocationOption, and torn down by
     * stopSingleLocation. While it is non-null, startLocating ignores further calls.
     */
    private AMapLocationClient singleLocationClient;
    /**
     * Options for locationClient, built lazily on the first LocationSource.activate. The location
     * callback later turns off address lookup on this same object once a city code arrives.
     */
    private AMapLocationClientOption locationOption;
    /**
     * Options for startLocating's client. They are set once in the constructor, with the interval
     * taken from remote config.
     */
    private AMapLocationClientOption continuousOption = new AMapLocationClientOption();
    /**
     * The one shared map view. attachMapView moves it between containers and onMapDestroy nulls
     * it.
     */
    private MapView mapView;
    private ViewGroup mapParent;
    /**
     * Map object of the shared view. It stays null until initMap runs, and the camera and marker
     * methods depend on it.
     */
    private AMap aMap;
    private AMapNaviView naviView;
    /**
     * Set once mapView.onCreate has run for the current view and cleared by onMapDestroy, so the
     * saved bundle is forwarded only once per view.
     */
    private boolean mapCreated = false;
    /**
     * Guards naviView.onCreate the same way mapCreated guards the map view; onNaviDestroy resets
     * it.
     */
    private boolean naviViewCreated = false;

    private LocationSource.OnLocationChangedListener locationListener;   //显示的经纬度变化的监听对象
    /**
     * Stays false until the map location source delivers a successful fix; that fix chooses
     * whether the camera jumps or animates.
     */
    private boolean firstLocationReceived = false;        //记录第一次经纬度变化的标记
    /**
     * Set to true when the first fix is handled. updateBearing does nothing while it is false.
     */
    private boolean followingLocation = false;        //视角会根据定位结果移动，包括直接跳跃或者缓慢移动到定位结果
    /**
     * True while the camera animates to the first fix. Fixes arriving meanwhile still update the
     * position fields but neither move the location marker nor rotate the map.
     */
    private boolean animatingToLocation = false;
    private AMapLocation lastLocationChange = null;         //最后一次经纬度变化的事件信息，用来传递给locationListener
    /**
     * Holds a MapError after a failed fix and is reset to null by every successful fix from any
     * source.
     */
    private MapError lastError;
    private AMapLocationClientOption singleLocationOption = new AMapLocationClientOption();
    /**
     * At zoom levels at or below this value updateEnclosures uses level 2 (tinted fill); above it,
     * level 1.
     */
    static private float zoomThreshold = 13;
    // 正在进行中的请求 id，防止重复请求
    private List<String> pendingWalkKeys = new ArrayList<>();
    private List<String> pendingDriveKeys = new ArrayList<>();
    /**
     * Like pendingWalkKeys and pendingTipKeys, this holds the ids of requests in flight. A search
     * adds its id before issuing the request and removes it in the callback. A repeat call with an
     * id still present returns at once without calling the listener.
     */
    private List<String> pendingRegeoKeys = new ArrayList<>();
    private List<String> pendingTipKeys = new ArrayList<>();
    /**
     * Maps a marker id to the listener given when the marker was added. The marker click handler
     * looks up the callback here, and removeMarker and clearMarkers keep it in step with
     * markersById.
     */
    private Map<String, MapListener> markerCallbacks = new HashMap<String, MapListener>();

    //摄像机相关
    private int cameraMode;

    /**
     * Last position from whichever source reported most recently. Errors from the map source or
     * the startLocating client set it to null.
     */
    private GeoPoint currentPoint;
    /**
     * Updated only by fixes that pass isAccurate, so it can lag behind currentPoint. Errors never
     * reset it.
     */
    private GeoPoint lastAccuratePoint;
    /**
     * Timestamp of the newest accurate fix. It only moves forward, because an older timestamp is
     * ignored.
     */
    private long lastFixTime;
    private String cityCode = null;     //记录当前城市代码
    private MapViewport viewport;       //地图的viewport
    /**
     * Point under the centre pixel of mapView, recomputed each time a camera move finishes.
     */
    private GeoPoint mapCenter;


    private SensorManager sensorManager;
    private SensorEventListener magneticListener;
    private SensorEventListener rotationSensorListener;
    /**
     * Latest gravity vector. Float.MIN_VALUE in the first slot means no reading yet, so
     * computeOrientation waits until both vectors have arrived.
     */
    private float[] accelValues = new float[]{Float.MIN_VALUE, Float.MIN_VALUE, Float.MIN_VALUE};
    /**
     * Latest magnetic field vector, using the same Float.MIN_VALUE marker for no reading.
     */
    private float[] magneticValues = new float[]{Float.MIN_VALUE, Float.MIN_VALUE, Float.MIN_VALUE};
    /**
     * Heading in degrees from the sensors. Float.MAX_VALUE means no heading yet, which makes
     * updateBearing return without doing anything.
     */
    private float bearing = Float.MAX_VALUE;
    /**
     * Wall-clock milliseconds of the last applied rotation, compared with rotateThrottleMs for
     * unforced updates.
     */
    private long lastRotateTime;
    private final float rotateThrottleMs = 0.05f;
    /**
     * Unforced rotations are skipped when the heading differs from the camera bearing by less than
     * this many degrees. For example, with a camera at 90, a heading of 91 is skipped and 93 is
     * applied.
     */
    private final float bearingTolerance = 2.0f;
    /**
     * Non-null while a walking navigation session is set up. startWalkNavi ignores calls while it
     * is set, and stopNavi destroys and clears it.
     */
    private AMapNavi naviEngine = null;
    private AMapNaviListener naviListener = null;

    private int updateLimit = 100;

    /**
     * Enclosure polygons on the shared map. drawEnclosures appends to this list; clearEnclosures
     * and updateEnclosures remove its members.
     */
    private List<Polygon> enclosurePolygons = new ArrayList<>();
    /**
     * Lines drawn by drawTrack, removed by clearRoutes.
     */
    private List<Polyline> routePolylines = new ArrayList<Polyline>();
    /**
     * Start pins drawn by drawTrack, removed by clearRoutes.
     */
    private List<Marker> pinMarkers = new ArrayList<Marker>();
    /**
     * Id of the marker last tapped. Further taps on it are ignored until clearRoutes(true)
     * restores its icon and clears this field.
     */
    private String selectedMarkerId;

    /**
     * Runs once, from the eager static instance field. It configures continuousOption for repeated
     * high-accuracy fixes with address lookup, and singleLocationOption for a single fix. The
     * continuous interval comes from remote config; if that value is missing or not numeric,
     * parseInt throws while the class is being initialised.
     */
    private MapManager() {
        super();
        continuousOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy); //使用高精度模式
        continuousOption.setNeedAddress(true);                  //进行address反查，地址信息也放在AMapLocation里面
        continuousOption.setWifiActiveScan(false);              //倡导不开启Wifi网络协助定位
        continuousOption.setMockEnable(false);                  //不允许模拟位置
        // The config value is in seconds; multiplying by 1000L gives milliseconds, so 10 becomes
        // 10000.
        continuousOption.setInterval(1000L *
            Integer.parseInt(BillingReceiver.getInstance().getConfigMap("uploadUsingLocationInterval").get("value")));

        continuousOption.setOnceLocation(false);            //持续定位
        continuousOption.setOnceLocationLatest(false);


        singleLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy); //使用高精度模式
        singleLocationOption.setNeedAddress(true);                  //进行address反查，地址信息也放在AMapLocation里面
        singleLocationOption.setWifiActiveScan(false);              //倡导不开启Wifi网络协助定位
        singleLocationOption.setMockEnable(false);                  //不允许模拟位置
        singleLocationOption.setOnceLocation(true);                 //取一次定位结果
        singleLocationOption.setOnceLocationLatest(false);

        if ("pp".equals("defaultFlavor")) {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    loadMockLocation();
                }
            };
            IntentFilter filter = new IntentFilter("action_change_location");
            LocalBroadcastManager.getInstance(ApplicationCn.getInstance()).registerReceiver(receiver, filter);
            loadMockLocation();
        }
    }

    /**
     * A navigation fix counts as accurate when its accuracy is non-negative and strictly below the
     * remote accurcyThreshold_Android value, which is read and parsed on every call. With a
     * threshold of 50, an accuracy of 30 passes, while 50 and -1 both fail.
     */
    private boolean isAccurate(AMapNaviLocation location) {
        int accurcyThreshold = Integer.parseInt(BillingReceiver.getInstance().getConfigMap("accurcyThreshold_Android").get("value"));
        return location.getAccuracy() >= 0 && location.getAccuracy() < accurcyThreshold;
    }

    /**
     * Applies the same accuracy rule to fixes from the location clients.
     */
    private boolean isAccurate(AMapLocation location) {
        int accurcyThreshold = Integer.parseInt(BillingReceiver.getInstance().getConfigMap("accurcyThreshold_Android").get("value"));
        return location.getAccuracy() >= 0 && location.getAccuracy() < accurcyThreshold;
    }

    /**
     * Parses semicolon-separated "longitude,latitude" pairs into points, skipping any piece that
     * does not split into exactly two parts; a non-numeric part makes parseDouble throw. It adds
     * one polygon to the given view's map and, when points were found, frames their bounds. Unlike
     * drawEnclosures, the polygon is not recorded in enclosurePolygons, so clearEnclosures leaves
     * it in place.
     */
    private void drawEnclosure(final MapView mapView, String polylineStr) {
        List<LatLng> enclosurePoints = new ArrayList<LatLng>();
        String points[] = polylineStr.split(";");
        for(String point: points) {
            String latlong[] = point.split(",");
            if (latlong.length == 2) {
                // LatLng takes latitude first, so the second number of each pair is passed before
                // the first; "116.40,39.90" becomes latitude 39.90, longitude 116.40.
                enclosurePoints.add(new LatLng(Double.parseDouble(latlong[1]), Double.parseDouble(latlong[0])));
            }
        }
        double minLatitude = Double.MAX_VALUE;
        double maxLatitude = Double.MIN_VALUE;
        double minLongitude= Double.MAX_VALUE;
        double maxLongitude = Double.MIN_VALUE;
        for (LatLng point: enclosurePoints) {
            double latitude = point.latitude, longitude = point.longitude;
            if (latitude < minLatitude) minLatitude = latitude;
            if (latitude > maxLatitude) maxLatitude = latitude;
            if (longitude < minLongitude) minLongitude = longitude;
            if (longitude > maxLongitude) maxLongitude = longitude;
        }
        // With no parsed points the minimums keep their starting value, and the camera is not
        // moved.
        if (minLatitude == Double.MAX_VALUE | maxLatitude == Double.MIN_VALUE | minLongitude == Double.MAX_VALUE | maxLongitude == Double.MIN_VALUE) {
        } else {
            final LatLng ne = new LatLng(maxLatitude, maxLongitude);
            final LatLng sw = new LatLng(minLatitude, minLongitude);
            final LatLngBounds bounds = new LatLngBounds(sw, ne);
            // The move is posted rather than run inline, and the runnable reads the parent's
            // current size. The view must have a ViewGroup parent by the time the runnable runs.
            mapView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mapView.getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, ((ViewGroup) mapView.getParent()).getWidth(), ((ViewGroup) mapView.getParent()).getHeight(), 0), 1, null);
                }
            }, 0);
        }

        PolygonOptions polygonOptions = new PolygonOptions();
        polygonOptions.addAll(enclosurePoints)
                .fillColor(Color.parseColor("#1F0090FF"))
                .strokeColor(Color.parseColor("#FF0090FF"))
                .strokeWidth(2 * ApplicationCn.getInstance().getResources().getDisplayMetrics().density);

        mapView.getMap().addPolygon(polygonOptions);
    }

    /**
     * Error passed to onError and onRouteFailed. Codes used in this class: 1 for empty results, 2
     * for failed requests, 4 for location errors, and 8 when the location client reports error
     * code 12.
     */
    static public class MapError {
        public MapError(int code, String message) {
            this.code = code;
            this.message = message;
        }
        private int code;
        private String message;
    }

    /**
     * Visible span and centre computed after each finished camera move. Only this class builds
     * one, because the constructor is package-private.
     */
    static public class MapViewport {
        MapViewport(MapSpan span, GeoPoint center) {
            this.span = span;
            this.center = center;
        }
        private MapSpan span;
        private GeoPoint center;
    }

    /**
     * Per-marker data attached to the AMap marker with setObject, so the click listener, the info
     * window adapter and clearRoutes can get back its id, icons and fetched image. The highlight
     * bitmap is shown when the marker is added or deselected; iconBitmap replaces it while the
     * marker is selected.
     */
    static public class MarkerData {
        private String id;
        private GeoPoint position;
        private int priority;
        private Bitmap iconBitmap;
        /**
         * When non-empty, selecting the marker fetches this image through Fresco and shows it in
         * the info window.
         */
        private String imageUrl;
        private Bitmap highlightBitmap;

        /**
         * Filled from the fetched image while the marker is selected and cleared by
         * clearRoutes(true). The info window adapter shows whatever it holds, including null.
         */
        private Bitmap infoWindowImage;
        public void setId(String id) {
            this.id = id;
        }
        public String getId() {
            return this.id;
        }
        public void setPosition(GeoPoint position) {
            this.position = position;
        }
        public void setIconBitmap(Bitmap bitmap) {
            this.iconBitmap = bitmap;
        }
        public Bitmap getIconBitmap() {
            return this.iconBitmap;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }
        public void setHighlightBitmap(Bitmap bitmap) {
            this.highlightBitmap = bitmap;
        }
        public Bitmap getHighlightBitmap() {
            return this.highlightBitmap;
        }
    }

    /**
     * Coordinate whose constructor takes longitude first, the reverse of LatLng, so every
     * conversion in this class swaps the order.
     */
    static public class GeoPoint {
        private double longitude;
        private double latitude;
        public GeoPoint(double longitude, double latitude) {
            this.longitude = longitude;
            this.latitude = latitude;
        }
        public double getLongitude() {
            return this.longitude;
        }
        public double getLatitude() {
            return this.latitude;
        }
    }

    /**
     * One suggestion passed to onTipsFound. searchTips builds SearchTips only for tips that have a
     * point.
     */
    static public class SearchTip {
        private String name;
        private GeoPoint point;
        private String district;

        public void setPoint(GeoPoint point) {
            this.point = point;
        }
        public void setName(String name) {
            this.name = name;
        }
        public String getName() {
            return this.name;
        }
        public void setDistrict(String district) {
            this.district = district;
        }
        public String getDistrict() {
            return this.district;
        }
    }

    /**
     * Walking route passed to onRouteFound. getPoints holds the RouteStep instructions and
     * getSteps holds the GeoPoint geometry, so go by the element types rather than the accessor
     * names.
     */
    static public class WalkRoute {
        public WalkRoute(long distance, long duration, List<RouteStep> points, List<GeoPoint> steps) {
            this.distance = distance;
            this.duration = duration;
            this.points = points;
            this.steps = steps;
        }
        public long getDistance() {
            return this.distance;
        }
        public long getDuration() {
            return this.duration;
        }
        public List<RouteStep> getPoints() {
            return this.points;
        }
        public List<GeoPoint> getSteps() {
            return this.steps;
        }
        private long distance;
        private long duration;
        private List<RouteStep> points;
        private List<GeoPoint> steps;

        /**
         * One walking instruction with a turn code from classifyRoadType. The action text is
         * classified when it is non-empty, otherwise the instruction text. For example, an empty
         * action with an instruction containing 右 and 前 gives 5.
         */
        public static class RouteStep {
            String instruction;
            String action;
            int turnCode;
            public RouteStep(String instruction, String action) {
                this.instruction = instruction;
                this.action = action;
                if (!TextUtils.isEmpty(action))
                    this.turnCode = classifyRoadType(action);
                else
                    this.turnCode = classifyRoadType(instruction);
            }
            public String getInstruction() {
                return instruction;
            }
            public void setInstruction(String instruction) {
                this.instruction = instruction;
            }
            public void setTurnCode(int turnCode) {
                this.turnCode = turnCode;
            }
            public int getTurnCode() {
                return turnCode;
            }
        }

    }

    static public class MapSpan {
        public MapSpan(double lonSpan, double latSpan) {
            this.lonSpan = lonSpan;
            this.latSpan = latSpan;
        }
        private double lonSpan;
        private double latSpan;
    }

    /**
     * Snapshot of one navigation progress update, copied field by field from NaviInfo. Only the
     * current road, remaining path distance and time, and the icon type have getters.
     */
    static public class NaviGuidance {
        int curStepRetainDistance;
        int curStepRetainTime;
        String currentRoad;
        String nextRoad;
        int pathRetainDistance;
        int pathRetainTime;
        NaviGuidance(String currentRoad, String nextRoad,
            int curStepRetainDistance, int curStepRetainTime,
            int pathRetainDistance, int pathRetainTime,
            int iconType) {
            this.currentRoad = currentRoad;
            this.nextRoad = nextRoad;
            this.curStepRetainDistance = curStepRetainDistance;
            this.curStepRetainTime = curStepRetainTime;
            this.pathRetainDistance = pathRetainDistance;
            this.pathRetainTime = pathRetainTime;
            this.iconType = iconType;
        }
        public String getCurrentRoad() {
            return currentRoad;
        }
        public int getPathRetainDistance() {
            return this.pathRetainDistance;
        }
        public int getPathRetainTime() {
            return this.pathRetainTime;
        }
        public int getIconType() {
            return this.iconType;
        }
        int iconType;
    }

    /**
     * Callback base class whose methods all have empty bodies, so callers override only what they
     * need. The same type serves map events in initMap, marker taps in addMarker, searches keyed
     * by id, and navigation in startWalkNavi. Tip and geocode searches also report empty results
     * and failures through onRouteFailed.
     */
    static public class MapListener {
        public void onGeocoded(String id, String address) {

        }
        public void onRouteFailed(String id, MapError error) {
        }
        public void onRouteFound(String id, WalkRoute route) {
        }
        public void onLocationUpdate(GeoPoint location, String addressText) {
        }
        public void onMarkerClick(String markerId) {

        }
        public void onInfoWindowClick(String markerId) {

        }
        public void onMapClick() {

        }
        public void onCameraChanged(MapViewport viewport, GeoPoint center) {

        }
        public void onError(MapError error) {
        }
        public void onSingleLocation(GeoPoint location, String addressText) {
        }

        public void onNaviInfo(NaviGuidance guidance) {

        }

        public void onNaviFinished() {

        }

        public void onReroute() {

        }

        public void onRouteReady() {

        }

        public void onTipsFound(String id, List<SearchTip> tips) {

        }
    }

    /**
     * Maps text to a turn code by substring tests in a fixed order, where the first match wins. 左
     * gives 4 with 前, 2 with 后, else 0; 右 likewise gives 5, 3 or 1. Then 直 gives 10, 人行 7, 过街 8,
     * 地下 9, 目的 or 终点 6, and any other text 11. Null or empty text gives 6. Because left and right
     * are tested first, "左转直行" gives 0, not 10.
     */
    static private int classifyRoadType(String action) {
        int turnCode = 6;
        if (!TextUtils.isEmpty(action)) {
            if (action.contains("左")) {
                if (action.contains("前"))
                    turnCode = 4;
                else if (action.contains("后"))
                    turnCode = 2;
                else turnCode = 0;
            } else if (action.contains("右")) {
                if (action.contains("前"))
                    turnCode = 5;
                else if (action.contains("后"))
                    turnCode = 3;
                else turnCode = 1;
            } else if (action.contains("直")) {
                turnCode = 10;
            } else if (action.contains("人行")) {
                turnCode = 7;
            } else if (action.contains("过街")) {
                turnCode = 8;
            } else if (action.contains("地下")) {
                turnCode = 9;
            } else if (action.contains("目的") || action.contains("终点")) {
                turnCode = 6;
            } else {
                turnCode = 11;
            }
        }
        return turnCode;
    }

    /**
     * Created eagerly, so the constructor and its remote-config read run the first time the class
     * is touched.
     */
    static private MapManager instance = new MapManager();

    static public MapManager getInstance() {
        return instance;
    }

    /**
     * Handles taps on markers that carry MarkerData. A tap on a marker other than the selected one
     * calls that marker's own listener from markerCallbacks, marks it selected, shows its selected
     * icon and, if it has an imageUrl, starts an image fetch. Tapping the selected marker again
     * does nothing. Returning true for every tap tells AMap the event is consumed, so its default
     * marker handling is skipped.
     */
    private AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(final Marker marker) {
            if (marker.getObject() instanceof MarkerData) {
                final String markerId = ((MarkerData) marker.getObject()).getId();
                if (!markerId.equals(selectedMarkerId)) {
                    markerCallbacks.get(markerId).onMarkerClick(markerId);
                    selectedMarkerId = markerId;
                    MarkerData markerData = (MarkerData) marker.getObject();
                    if (markerData.getIconBitmap() != null) {
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(markerData.getIconBitmap()));
                        marker.setAnchor(0.5f, 0.8863636f);
                    }

                    if (!TextUtils.isEmpty(markerData.imageUrl)) {
                        // Progressive rendering is off, so the subscriber receives a finished
                        // bitmap rather than partial ones.
                        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(markerData.imageUrl)).setAutoRotateEnabled(true).setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH);
                        requestBuilder = requestBuilder.setProgressiveRenderingEnabled(false);
                        ImageRequest request = requestBuilder.build();
                        DataSource dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, null);
                        // Results are delivered on the UI thread, so the marker lookup and
                        // selectedMarkerId check in the callback run on the main thread.
                        dataSource.subscribe(new BaseBitmapDataSubscriber() {
                            @Override
                            public void onNewResultImpl(@Nullable Bitmap bitmap) {
                                if (bitmap != null) {
                                    // ignore results for a marker that is no longer selected
                                    if (!markerId.equals(selectedMarkerId))
                                        return;
                                    // The marker is looked up again by id rather than reusing the
                                    // captured one, so a marker removed in the meantime by
                                    // removeMarker or clearMarkers is skipped.
                                    Marker marker = markersById.get(markerId);
                                    if (marker != null) {
                                        MarkerData markerData = (MarkerData) marker.getObject();
                                        if (markerData != null) {
                                            markerData.infoWindowImage = bitmap;
                                            // Showing the window makes initMap's adapter rebuild
                                            // it, and the adapter reads the infoWindowImage set
                                            // just above.
                                            marker.showInfoWindow();
                                        }
                                    }
                                }
                            }
                            @Override
                            public void onFailureImpl(DataSource source) {
                                // No cleanup required here
                            }
                        }, UiThreadImmediateExecutorService.getInstance());
                    }
                }

            }
            return true;
        }
    };

    /**
     * Straight-line distance between two points from AMapUtils, after swapping each GeoPoint into
     * LatLng's latitude-first order.
     */
    public float distanceBetween(GeoPoint p1, GeoPoint p2) {
        return AMapUtils.calculateLineDistance(new LatLng(p1.latitude, p1.longitude), new LatLng(p2.latitude, p2.longitude));
    }

    /**
     * Builds a standalone RouteMapView, separate from the shared mapView, for one route string.
     * The string is only stored here; fitRouteView draws it later. The view restores from
     * BGUserOrderDetailActivity.savedState and is locked flat with north up, with tilt and
     * rotation gestures off.
     */
    public MapView createRouteMapView(ViewGroup.LayoutParams layoutParams, String bounds) {
        final RouteMapView view = new RouteMapView(ApplicationCn.getInstance());
        view.route = bounds;
        view.onCreate(BGUserOrderDetailActivity.savedState);
        final AMap map = view.getMap();
        map.setTrafficEnabled(false);
        map.getUiSettings().setScrollGesturesEnabled(true);
        map.getUiSettings().setZoomGesturesEnabled(true);
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setScaleControlsEnabled(false);
        map.getUiSettings().setLogoPosition(2);
        map.moveCamera(CameraUpdateFactory.changeBearing(0));
        map.moveCamera(CameraUpdateFactory.changeTilt(0));
        view.setLayoutParams(layoutParams);
        return view;
    }

    public GeoPoint getCurrentPoint() {
        return currentPoint;
    }

    /**
     * Mode 0 sets the camera flat and facing north, leaving heading to the location marker's
     * rotation. Mode 1 tilts the camera 50 degrees and zeroes the marker rotation, so the camera
     * itself turns. Any other value is only stored. The forced updateBearing then applies the
     * current heading at once. aMap must already exist, so initMap has to have run.
     */
    public void setCameraMode(int cameraMode) {
        this.cameraMode = cameraMode;
        switch (cameraMode) {
            case 0:
                aMap.moveCamera(CameraUpdateFactory.changeBearing(0));
                aMap.moveCamera(CameraUpdateFactory.changeTilt(0));
                break;
            case 1:
                aMap.setMyLocationRotateAngle(0);
                aMap.moveCamera(CameraUpdateFactory.changeTilt(50));
                break;
        }
        updateBearing(true);
    }

    /**
     * Runs onCreate only once for each MapView; later calls do nothing.
     */
    public void onCreate(Bundle savedInstanceState) {
        // Requires mapView to exist. initMap calls this right after building a view, so later
        // calls from an activity do nothing until onMapDestroy clears the flag.
        if (mapView != null && !mapCreated) {
            mapView.onCreate(savedInstanceState);
            mapCreated = true;
        }
    }

    /**
     * Builds the shared MapView only on the first call, or the first after onMapDestroy. Every
     * call re-registers the click, info window, camera and location-source listeners with the
     * given listener, so only the most recent listener receives map events. The local mapCreated
     * shadows the field and is true only on the call that built the view, so the location style
     * is set up once for each view.
     */
    public void initMap(ViewGroup.LayoutParams layoutParams, int cameraMode, final MapListener listener) {
        boolean mapCreated = false;
        if (mapView == null) {
            mapCreated = true;
            // Uses the application context, so the view is not tied to any one activity.
            mapView = new MapView(ApplicationCn.getInstance());
            // Restores from BGMainActivity.savedBundle. onCreate runs here because mapCreated is
            // false, either on first use or after onMapDestroy.
            onCreate(BGMainActivity.savedBundle);
            aMap = mapView.getMap();
            aMap.setTrafficEnabled(false);
            aMap.getUiSettings().setTiltGesturesEnabled(false);
            aMap.getUiSettings().setRotateGesturesEnabled(false);
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setScaleControlsEnabled(false);
            aMap.getUiSettings().setCompassEnabled(false);
            aMap.getUiSettings().setLogoPosition(2);
        }
        aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                String markerId = ((MarkerData)marker.getObject()).getId();
                listener.onInfoWindowClick(markerId);
            }
        });

        // getInfoWindow returns a complete custom window for every marker, inflated with
        // BGMainActivity's inflater and showing the marker's infoWindowImage. Because it never
        // returns null, getInfoContents is not used.
        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Inflate the info window layout
                View infoWindowLayout = BGMainActivity.getInstance().getLayoutInflater().inflate(R.layout.mapinfowindow, null);
                if (marker != null) {
                    MarkerData markerData = (MarkerData) marker.getObject();
                    // Modify the view
                    if (markerData != null) {
                        ImageView image = (ImageView) infoWindowLayout.findViewById(R.id.imageView);
                        image.setImageBitmap(markerData.infoWindowImage);
                    }
                }
                return infoWindowLayout;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
        // The shared listener object is reused on every call; marker taps go to the per-marker
        // callbacks in markerCallbacks, not to this call's listener.
        aMap.setOnMarkerClickListener(markerClickListener);
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (listener != null) {
                    listener.onMapClick();
                }
            }
        });
        // Long presses are reported to the listener the same way as ordinary taps.
        aMap.setOnMapLongClickListener(new AMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                if (listener != null) {
                    listener.onMapClick();
                }
            }
        });
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            // When a move finishes, the two screen corners are projected to coordinates and their
            // bounding box gives the span and the midpoint. The screen centre is projected
            // separately for mapCenter. The listener is then notified, and the enclosure style is
            // checked against the new zoom.
            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                Projection projection = aMap.getProjection();
                LatLng leftSide = projection.fromScreenLocation(new Point(mapView.getWidth(), mapView.getHeight()));
                LatLng rightSide = projection.fromScreenLocation(new Point(0, 0));
                LatLngBounds bounds = LatLngBounds.builder().include(leftSide).include(rightSide).build();
                LatLng chLocation = bounds.southwest;
                LatLng modelLocation = bounds.northeast;
                // The local names are crossed, and so is the constructor call below, so MapSpan
                // ends up with the longitude difference as lonSpan. For example, corners at
                // 39.90/116.38 and 39.92/116.41 give a lonSpan of 0.03 and a latSpan of 0.02.
                double lonSpan = Math.abs(chLocation.latitude - modelLocation.latitude);
                double latSpan = Math.abs(chLocation.longitude - modelLocation.longitude);
                // Adds half the difference to the north-east corner; latitudes 39.90 and 39.92
                // give 39.91.
                double lat = (chLocation.latitude - modelLocation.latitude) / 2 + modelLocation.latitude;
                double lon = (chLocation.longitude - modelLocation.longitude) / 2 + modelLocation.longitude;
                MapViewport viewport = new MapViewport(new MapSpan(latSpan, lonSpan), new GeoPoint(lon, lat));
                MapManager.this.viewport = viewport;
                LatLng mapCenter = projection.fromScreenLocation(new Point(mapView.getWidth() / 2, mapView.getHeight() / 2));
                MapManager.this.mapCenter = new GeoPoint(mapCenter.longitude, mapCenter.latitude);
                if (listener != null)
                    listener.onCameraChanged(viewport, MapManager.this.mapCenter);

                // Runs after every move, but updateEnclosures redraws only when the zoom crosses
                // zoomThreshold.
                updateEnclosures();
            }
        });
        // AMap calls activate when the my-location layer is enabled and passes the listener that
        // moves its location marker. locationClient is created once and reused across activations,
        // but its callback is replaced on each activation so fixes reach the latest listeners.
        aMap.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener changedListener) {
                locationListener = changedListener;
                if (locationClient == null) {
                    locationClient = new AMapLocationClient(ApplicationCn.getInstance());
                    locationOption = new AMapLocationClientOption();
                    locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                    locationOption.setOnceLocation(false);
                    // Fixed two-second interval, separate from the remote interval used by
                    // continuousOption.
                    locationOption.setInterval(2000);
                    locationOption.setWifiActiveScan(false);              //倡导不开启Wifi网络协助定位
                    locationOption.setOnceLocationLatest(false);
                    locationOption.setNeedAddress(true);
                    locationClient.setLocationOption(locationOption);
                }
                locationClient.setLocationListener(new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation aMapLocation) {
                        // With no AMap listener yet, or a null fix, the callback reports an error
                        // and changes no state.
                        if (locationListener == null || aMapLocation == null) {
                            if (listener != null) {
                                listener.onError(new MapError(1, "单次定位没得到数据哎..."));
                            }
                            return;
                        }
                        if (aMapLocation.getErrorCode() == 0) {
                            if ("pp".equals("defaultFlavor")) {
                                if (mockLocation != null) {
                                    aMapLocation = mockLocation;
                                }
                            }
                            GeoPoint point = new GeoPoint(aMapLocation.getLongitude(), aMapLocation.getLatitude());
                            String addressText = aMapLocation.getAddress();
                            if (TextUtils.isEmpty(addressText)) addressText = "";
                            String cityCode = aMapLocation.getCityCode();
                            // setCityCode shortens the code before storing it; see that method.
                            if (!TextUtils.isEmpty(cityCode)) {
                                setCityCode(cityCode);
                                // 已拿到城市代码，之后不再反查地址
                                locationOption.setNeedAddress(false);
                                // The option object is re-applied to the client after being
                                // changed.
                                locationClient.setLocationOption(locationOption);
                            }

                            // Accurate fixes update lastAccuratePoint and, if the fix is newer,
                            // lastFixTime. Every successful fix updates currentPoint regardless of
                            // accuracy.
                            if (isAccurate(aMapLocation)) {
                                lastAccuratePoint = point;
                                long currentFixTime = aMapLocation.getTime();
                                if (currentFixTime > lastFixTime)
                                    lastFixTime = currentFixTime;
                            }
                            currentPoint = point;
                            lastLocationChange = aMapLocation;
                            lastError = null;
                            // While the first-fix animation runs, the marker and camera are left
                            // alone. onFinish later hands the latest lastLocationChange to AMap.
                            if (!animatingToLocation) {
                                // On the first fix, if following is already on, the camera jumps
                                // to the fix at the current zoom and the marker updates at once.
                                // Otherwise the camera animates to a box 0.005 degrees on each
                                // side of the fix, and the marker waits until the animation
                                // finishes.
                                if (!firstLocationReceived) {
                                    if (followingLocation) {
                                        LatLng newLocation = new LatLng(lastLocationChange.getLatitude(), lastLocationChange.getLongitude());
                                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(newLocation, aMap.getCameraPosition().zoom));

                                        // Re-applies the tilt and bearing of the current camera
                                        // mode after the jump.
                                        setCameraMode(MapManager.this.cameraMode);

                                        if (locationListener != null)
                                            locationListener.onLocationChanged(lastLocationChange);
                                        updateBearing(true);
                                    } else {
                                        animatingToLocation = true;
                                        // A fix at 39.9000, 116.4000 gives bounds of 39.8950 to
                                        // 39.9050 latitude by 116.3950 to 116.4050 longitude,
                                        // fitted with zero padding.
                                        final LatLng ne = new LatLng(lastLocationChange.getLatitude() + 0.005, lastLocationChange.getLongitude() + 0.005);
                                        final LatLng sw = new LatLng(lastLocationChange.getLatitude() - 0.005, lastLocationChange.getLongitude() - 0.005);
                                        final LatLngBounds bounds = new LatLngBounds(sw, ne);
                                        // A one-millisecond duration makes this close to a jump
                                        // while still calling onFinish or onCancel.
                                        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0), 1, new AMap.CancelableCallback() {
                                            @Override
                                            public void onFinish() {
                                                if (locationListener != null)
                                                    locationListener.onLocationChanged(lastLocationChange);
                                                animatingToLocation = false;
                                                updateBearing(true);
                                            }
                                            // On cancel the marker is not updated; the next fix
                                            // takes the later branch, because
                                            // firstLocationReceived is already true.
                                            @Override
                                            public void onCancel() {
                                                animatingToLocation = false;
                                            }
                                        });
                                        // Set right after the animation starts, so from then on
                                        // only animatingToLocation holds back updateBearing, until
                                        // onFinish clears it.
                                        followingLocation = true;
                                    }
                                    firstLocationReceived = true;

                                } else {
                                    if (locationListener != null)
                                        locationListener.onLocationChanged(lastLocationChange);
                                    updateBearing(true);
                                }
                            }
                            // LocationHolder is updated only when a listener was supplied.
                            if (listener != null) {
                                LocationHolder.setLatitude(point.getLatitude());
                                LocationHolder.setLongitude(point.getLongitude());
                                listener.onLocationUpdate(point, addressText);
                            }
                        } else {
                            // Error code 12 becomes MapError code 8 and any other non-zero code
                            // becomes code 4. currentPoint is cleared in both cases, while
                            // lastAccuratePoint is kept.
                            if (aMapLocation.getErrorCode() == 12) {
                                lastError = new MapError(8, "无定位权限");
                            } else {
                                //定位失败
                                lastError = new MapError(4, "地图定位错误");
                            }
                            currentPoint = null;
                            if (listener != null) {
                                listener.onError(lastError);
                            }
                        }
                    }
                });
                // Started on every activation; resumeLocating also restarts this same client after
                // a pause.
                locationClient.startLocation();
            }

            @Override
            public void deactivate() {
                // Only stops updates; the client and its callback stay in place for the next
                // activate.
                if (locationClient != null) {
                    locationClient.stopLocation();
                }
            }
        });
        // Only on the call that built the view: enabling my-location makes AMap activate the
        // source set above. The style centres the map_direction icon on the fix, with no ring
        // stroke and a translucent accuracy fill.
        if (mapCreated) {
            aMap.setMyLocationEnabled(true);
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            aMap.setMyLocationType(1);
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(ApplicationCn.getInstance().getResources(), R.mipmap.map_direction)));
            myLocationStyle.anchor(0.5f, 0.5f);
            myLocationStyle.strokeWidth(0);
            myLocationStyle.radiusFillColor(ApplicationCn.getInstance().getResources().getColor(R.color.translucent));
            aMap.setMyLocationStyle(myLocationStyle);
        }
        mapView.setLayoutParams(layoutParams);
        // Only stored here. updateBearing reads it directly; setCameraMode, including the call
        // made by moveCamera, applies its tilt and bearing.
        this.cameraMode = cameraMode;
        // Called on every init, but registerSensors does nothing while a sensor manager is already
        // held.
        registerSensors();
    }

    /**
     * Registers heading sensors, then does nothing until unregisterSensors clears sensorManager.
     * It prefers the orientation sensor, whose first value is the azimuth in degrees. Otherwise it
     * pairs the magnetic field and gravity sensors and derives the heading in computeOrientation.
     * If neither set is available, nothing is registered and bearing stays at Float.MAX_VALUE.
     */
    private void registerSensors() {
        if (sensorManager == null) {
            sensorManager = (SensorManager) ApplicationCn.getInstance().getSystemService(Context.SENSOR_SERVICE);
            Sensor orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            if (orientationSensor != null) {
                rotationSensorListener = new SensorEventListener() {
                    @Override
                    public void onSensorChanged(SensorEvent event) {
                        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                            float[] values = event.values.clone();
                            // A first value equal to the no-reading marker is ignored.
                            if (values[0] != Float.MIN_VALUE) {
                                bearing = values[0];
                                updateBearing(false);
                            }
                        }
                    }
                    @Override
                    public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    }
                };
                // Updates arrive often at this rate; the tolerance and throttle in updateBearing
                // limit how often the map actually turns.
                sensorManager.registerListener(rotationSensorListener, orientationSensor, SensorManager.SENSOR_DELAY_GAME);
            } else {
                // no orientation sensor: compute the heading from magnetic field and gravity
                Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                Sensor magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
                // Both sensors are required; if either is missing, no heading is ever set on this
                // path.
                if (accelerometerSensor != null && magneticSensor != null) {
                    magneticListener = new SensorEventListener() {
                        @Override
                        public void onSensorChanged(SensorEvent event) {
                            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                                magneticValues = event.values.clone();
                                // A heading is computed only once both vectors hold a reading,
                                // which the marker in the first slot shows.
                                if (accelValues[0] != Float.MIN_VALUE) {
                                    computeOrientation();
                                }
                            }
                        }
                        @Override
                        public void onAccuracyChanged(Sensor sensor, int accuracy) {
                        }
                    };
                    sensorManager.registerListener(magneticListener, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
                    rotationSensorListener = new SensorEventListener() {
                        @Override
                        public void onSensorChanged(SensorEvent event) {
                            if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
                                accelValues = event.values.clone();
                                if (magneticValues[0] != Float.MIN_VALUE) {
                                    computeOrientation();
                                }
                            }
                        }
                        @Override
                        public void onAccuracyChanged(Sensor sensor, int accuracy) {
                        }
                    };
                    sensorManager.registerListener(rotationSensorListener, magneticSensor, SensorManager.SENSOR_DELAY_GAME);
                }
            }
        }
    }

    /**
     * Unregisters both listeners and drops the manager, so the next registerSensors builds
     * everything again. It is called from pauseLocating and stopNavi.
     */
    private void unregisterSensors() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(magneticListener);
            sensorManager.unregisterListener(rotationSensorListener);
        }
        sensorManager = null;
        magneticListener = null;
        rotationSensorListener = null;
    }

    /**
     * 0 before anything is drawn, then 1 above zoomThreshold and 2 at or below it. drawEnclosures
     * reads it to choose the fill colour.
     */
    private int enclosureLevel = 0;
    /**
     * Redraws every configured enclosure only when the zoom crosses zoomThreshold; for example,
     * zooming from 14 to 12 switches from level 1 to level 2. Moves within one band return early.
     * Each non-empty config value is drawn as its own polygon with clear set to false, so the
     * polygons collect in the new list.
     */
    private void updateEnclosures() {
        if (mapView == null || mapView.getMap() == null || mapView.getMap().getCameraPosition() == null)
            return;

        if (mapView.getMap().getCameraPosition().zoom <= zoomThreshold) {
            if (enclosureLevel == 2)
                return;
            enclosureLevel = 2;
        } else {
            if (enclosureLevel == 1)
                return;
            enclosureLevel = 1;
        }
        // Swapping in a fresh list first lets drawEnclosures append to it while the old list is
        // kept. The old polygons are removed only after the new ones are drawn.
        List<Polygon> oldPolygons = enclosurePolygons;
        enclosurePolygons = new ArrayList<>();
        Map<String, String> enclosureMap = BillingReceiver.getInstance().getConfigMap("enclosure");
        if (enclosureMap != null) {
            for (String enclosure: enclosureMap.values()) {
                if (TextUtils.isEmpty(enclosure)) continue;
                List<String> data = new ArrayList<String>();
                data.add(enclosure);
                drawEnclosures(data, false);
            }
        }
        for (Polygon polygon: oldPolygons) {
            polygon.remove();
        }
    }

    /**
     * Applies the sensor heading only when the first fix has been handled, no first-fix animation
     * is running, a heading exists and the camera has a position. A negative heading is stored
     * back shifted into 0 to 360, so -30 becomes 330. An unforced update also needs a change of at
     * least bearingTolerance and a gap since the last rotation. Mode 1 then turns the camera, and
     * mode 0 counter-rotates the location marker.
     */
    private void updateBearing(boolean force) {
        if (!animatingToLocation && followingLocation && bearing != Float.MAX_VALUE && aMap.getCameraPosition() != null) {
            if (bearing < 0)
                bearing += 360;
            // 角度变化小于阈值时不更新，除非强制更新
            if (force || Math.abs(bearing - aMap.getCameraPosition().bearing) >= bearingTolerance) {
                // Wall-clock milliseconds, compared with rotateThrottleMs.
                long now = new Date().getTime();
                if (force || now - lastRotateTime > rotateThrottleMs) {
                    if (cameraMode == 1)
                        aMap.moveCamera(CameraUpdateFactory.changeBearing(bearing));
                    else if (cameraMode == 0)
                        aMap.setMyLocationRotateAngle(-bearing);
                    lastRotateTime = now;
                }
            }
        }
    }

    /**
     * Keeps only the last three characters of codes longer than three, so "0755" becomes "755",
     * while "010" is stored as given. Null or empty codes are stored unchanged, and LocationHolder
     * receives the stored value.
     */
    private void setCityCode(String cityCode) {
        if (!TextUtils.isEmpty(cityCode) && cityCode.length() > 3) {
            this.cityCode = cityCode.substring(cityCode.length() - 3);
        } else {
            this.cityCode = cityCode;
        }
        LocationHolder.setCity(this.cityCode);
    }

    /**
     * Builds a rotation matrix from the gravity and magnetic vectors, extracts the orientation
     * angles, and converts the azimuth from radians to degrees in the range -180 to 180.
     * updateBearing then shifts negative values, so -90 becomes 270.
     */
    private void computeOrientation() {
        float[] mOrientation = new float[3];
        float[] mRotationM = new float[9];
        SensorManager.getRotationMatrix(mRotationM, null, accelValues, magneticValues);
        SensorManager.getOrientation(mRotationM, mOrientation);
        mOrientation[0] = (float)Math.toDegrees(mOrientation[0]);
        bearing = mOrientation[0];
        updateBearing(false);
    }

    /**
     * Creates an independent map view with the same gesture and control settings as
     * createRouteMapView, but with no saved state and no route. No field keeps it, so its
     * lifecycle calls come from whoever holds it.
     */
    public MapView createMapView(ViewGroup.LayoutParams layoutParams) {
        MapView view = new MapView(ApplicationCn.getInstance());
        view.onCreate(null);
        AMap map = view.getMap();
        map.setTrafficEnabled(false);
        map.getUiSettings().setScrollGesturesEnabled(true);
        map.getUiSettings().setZoomGesturesEnabled(true);
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setScaleControlsEnabled(false);
        map.getUiSettings().setLogoPosition(2);
        map.moveCamera(CameraUpdateFactory.changeBearing(0));
        map.moveCamera(CameraUpdateFactory.changeTilt(0));
        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * Builds the shared navigation view once from the navi_view layout, using the walking icon as
     * the vehicle image and the same control settings as the main map. Later calls only replace
     * its layout parameters. onNaviCreate restores it from BGMapNaviActivity.savedState.
     */
    public void initNaviView(ViewGroup.LayoutParams layoutParams, Activity activity) {
        if (naviView == null) {
            naviView = (AMapNaviView) activity.getLayoutInflater().inflate(R.layout.navi_view, null);
            naviView.setNaviMode(0);
            naviView.getViewOptions().setSettingMenuEnabled(false);
            naviView.getViewOptions().setLayoutVisible(false);
            naviView.getViewOptions().setCarBitmap(BitmapFactory.decodeResource(ApplicationCn.getInstance().getResources(), R.mipmap.map_walk_icon));
            onNaviCreate(BGMapNaviActivity.savedState);
            AMap naviMap = naviView.getMap();
            naviMap.setMyLocationEnabled(true);
            naviMap.setTrafficEnabled(false);
            naviMap.getUiSettings().setTiltGesturesEnabled(false);
            naviMap.getUiSettings().setRotateGesturesEnabled(false);
            naviMap.getUiSettings().setZoomControlsEnabled(false);
            naviMap.getUiSettings().setScaleControlsEnabled(false);
            naviMap.getUiSettings().setCompassEnabled(false);
            naviMap.getUiSettings().setLogoPosition(2);
        }
        naviView.setLayoutParams(layoutParams);
    }


    /**
     * Detaches the shared view from its current parent before adding it, since a view can have
     * only one parent. Does nothing before initMap.
     */
    public void attachMapView(ViewGroup viewGroup, int index) {
        if (mapView != null) {
            detachMapView();
            viewGroup.addView(mapView, index);
        }
    }

    /**
     * Moves the navigation view the same way, and does nothing before initNaviView.
     */
    public void attachNaviView(ViewGroup viewGroup, int index) {
        if (naviView != null) {
            detachNaviView();
            viewGroup.addView(naviView, index);
        }
    }

    /**
     * Adds a view created by the caller; unlike attachMapView, it does not detach it first.
     */
    public void addMapView(MapView mapView, ViewGroup container, int index) {
        if (mapView != null) {
            container.addView(mapView, index);
        }
    }

    public void addRouteMapView(MapView mapView, ViewGroup container, int index) {
        if (mapView != null) {
            container.addView(mapView, index);
        }
    }

    /**
     * Resumes a RouteMapView and, only on the first call for that view, draws and frames it; other
     * MapView types are ignored. With no route it frames either a fixed 0.02-degree box or a box
     * 0.01 degrees around currentPoint. With a route it draws the line when there are more than
     * two points, and start and end markers when there is at least one. It then frames the route
     * padded by a tenth of its extent on each side.
     */
    public void fitRouteView(MapView mapView){
        if(mapView instanceof RouteMapView){
            mapView.onResume();
            final RouteMapView routeMapView = (RouteMapView)mapView;
            final AMap aMap = routeMapView.getMap();
            String route = routeMapView.route;
            if (!routeMapView.fitted) {
                double minLatitude = Double.MAX_VALUE;
                double maxLatitude = Double.MIN_VALUE;
                double minLongitude= Double.MAX_VALUE;
                double maxLongitude = Double.MIN_VALUE;
                // Set before drawing, so a repeat call only resumes the view and never adds
                // duplicate lines or markers.
                routeMapView.fitted = true;
                if (TextUtils.isEmpty(route)) {
                    // fit around current point
                    if (getCurrentPoint() == null) {
                        maxLatitude = 39.91;
                        minLatitude = 39.89;
                        minLongitude = 116.36999999999999;
                        maxLongitude = 116.39;
                        final LatLng ne = new LatLng(maxLatitude, maxLongitude);
                        final LatLng sw = new LatLng(minLatitude, minLongitude);
                        final LatLngBounds bounds = new LatLngBounds(sw, ne);
                        mapView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, ((ViewGroup)routeMapView.getParent()).getWidth(), ((ViewGroup)routeMapView.getParent()).getHeight(), 0));
                            }
                        }, 0);
                    } else {
                        // A current point at 39.90, 116.40 frames 39.89 to 39.91 latitude by
                        // 116.39 to 116.41 longitude.
                        minLatitude = currentPoint.getLatitude() - 0.01;
                        maxLatitude = currentPoint.getLatitude() + 0.01;
                        minLongitude = currentPoint.getLongitude() - 0.01;
                        maxLongitude = currentPoint.getLongitude() + 0.01;
                        final LatLng ne = new LatLng(maxLatitude, maxLongitude);
                        final LatLng sw = new LatLng(minLatitude, minLongitude);
                        final LatLngBounds bounds = new LatLngBounds(sw, ne);
                        mapView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, ((ViewGroup)routeMapView.getParent()).getWidth(), ((ViewGroup)routeMapView.getParent()).getHeight(), 0));
                            }
                        }, 0);
                    }
                } else {
                    List<LatLng> trackPoints = new ArrayList<LatLng>();
                    String points[] = route.split(";");
                    double latitude;
                    double longitude;
                    for(String point: points) {
                        String latlong[] = point.split(",");
                        if (latlong.length == 2) {
                            trackPoints.add(new LatLng(Double.parseDouble(latlong[1]), Double.parseDouble(latlong[0])));
                        }
                    }
                    for (LatLng point: trackPoints) {
                        latitude = point.latitude;
                        longitude = point.longitude;
                        if (latitude < minLatitude) minLatitude = latitude;
                        if (latitude > maxLatitude) maxLatitude = latitude;
                        if (longitude < minLongitude) minLongitude = longitude;
                        if (longitude > maxLongitude) maxLongitude = longitude;
                    }
                    // Routes with two or fewer points get markers but no line.
                    if (trackPoints.size() > 2) {
                        PolylineOptions polylineOptions = new PolylineOptions();
                        polylineOptions.addAll(trackPoints)
                                .width(5 * ApplicationCn.getInstance().getResources().getDisplayMetrics().density)
                                .color(ApplicationCn.getInstance().getResources().getColor(R.color.common_blue_0090FF))
                                .useGradient(true);
                        aMap.addPolyline(polylineOptions);
                    }
                    if (trackPoints.size() > 0) {
                        LatLng startPoint = trackPoints.get(0);
                        MarkerOptions markerOption = new MarkerOptions();
                        markerOption.title("");
                        markerOption.position(startPoint);
                        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(ApplicationCn.getInstance().getResources(),
                                R.mipmap.map_origin)));
                        markerOption.anchor(0.5f, 0.5f);
                        aMap.addMarker(markerOption);

                        // With a single point, the start and end markers sit on the same spot.
                        LatLng endPoint = trackPoints.get(trackPoints.size() - 1);
                        MarkerOptions markerOption2 = new MarkerOptions();
                        markerOption2.title("");
                        markerOption2.position(endPoint);
                        markerOption2.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(ApplicationCn.getInstance().getResources(),
                                R.mipmap.map_end)));
                        markerOption2.anchor(0.5f, 0.5f);
                        aMap.addMarker(markerOption2);

                        if (minLatitude == Double.MAX_VALUE || maxLatitude == Double.MIN_VALUE || minLongitude == Double.MAX_VALUE || maxLongitude == Double.MIN_VALUE) {
                        } else {
                            // Pads the box by a tenth of its extent: a route spanning 39.90 to
                            // 39.92 latitude is framed from 39.898 to 39.922.
                            double latitudeRadius = maxLatitude - minLatitude;
                            double longitudeRadius = maxLongitude - minLongitude;
                            final LatLng ne = new LatLng(maxLatitude + latitudeRadius / 10, maxLongitude + longitudeRadius / 10);
                            final LatLng sw = new LatLng(minLatitude - latitudeRadius / 10, minLongitude - longitudeRadius / 10);
                            final LatLngBounds bounds = new LatLngBounds(sw, ne);
                            mapView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, ((ViewGroup) routeMapView.getParent()).getWidth(), ((ViewGroup) routeMapView.getParent()).getHeight(), 0), 1, null);
                                }
                            }, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the enclosure configured for the given city key on a view supplied by the caller,
     * through drawEnclosure, which also frames it. Nothing happens if the view has no camera yet,
     * the city has no entry, or the entry is empty.
     */
    public void showEnclosure(MapView mapView, String city) {
        if (mapView == null || mapView.getMap() == null || mapView.getMap().getCameraPosition() == null)
            return;

        Map<String, String> enclosureMap = BillingReceiver.getInstance().getConfigMap("enclosure");
        if (enclosureMap != null && enclosureMap.containsKey(city)) {
            String polygon = enclosureMap.get(city);
            if (TextUtils.isEmpty(polygon)) return;
            drawEnclosure(mapView, polygon);
        }
    }
    public void moveCameraTo(GeoPoint center) {
        moveCamera(center, false);
    }

    /**
     * When animated is true, the camera is moved to fit a box 0.005 degrees on each side of the
     * centre, which also sets the zoom. When it is false, the current zoom is kept, and the move
     * is skipped if the camera has no position. In both cases setCameraMode then re-applies tilt
     * and bearing.
     */
    public void moveCamera(GeoPoint center, Boolean animated) {
        if (animated) {
            final LatLng ne = new LatLng(center.getLatitude() + 0.005, center.getLongitude() + 0.005);
            final LatLng sw = new LatLng(center.getLatitude() - 0.005, center.getLongitude() - 0.005);
            final LatLngBounds bounds = new LatLngBounds(sw, ne);
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
        } else {
            if (aMap.getCameraPosition() != null) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(center.getLatitude(), center.getLongitude()), aMap.getCameraPosition().zoom));
            }
        }
        setCameraMode(cameraMode);
    }

    /**
     * Starts a walking navigation session; if one is already set up, the call is ignored. It makes
     * sure sensors and the navigation view exist, wires the view and engine listeners, and asks
     * the engine for a walking route. onCalculateRouteSuccess then reports onRouteReady and starts
     * guidance. Failure, arrival and the end of an emulated run all call stopNavi, which releases
     * the engine so a later call can start a new session.
     */
    public void startWalkNavi(GeoPoint from, GeoPoint to, final MapListener listener) {
        if (naviEngine == null) {
            registerSensors();
            if (naviView == null) {
                // When no navigation view exists yet, one is inflated with BGMainActivity as the
                // activity.
                initNaviView(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), BGMainActivity.getInstance());
            }
            if (naviView != null) {
                naviView.setAMapNaviViewListener(new AMapNaviViewListener() {
                    @Override
                    public void onNaviSetting() {

                    }

                    @Override
                    public void onNaviCancel() {

                    }

                    @Override
                    public boolean onNaviBackClick() {
                        // Pressing back resets the view to mode 0 and returns false.
                        naviView.setNaviMode(0);
                        return false;
                    }

                    @Override
                    public void onNaviMapMode(int i) {

                    }

                    @Override
                    public void onNaviTurnClick() {

                    }

                    @Override
                    public void onNextRoadClick() {

                    }

                    @Override
                    public void onScanViewButtonClick() {

                    }

                    @Override
                    public void onLockMap(boolean b) {

                    }

                    @Override
                    public void onNaviViewLoaded() {

                    }

                });
            }
            naviEngine = AMapNavi.getInstance(ApplicationCn.getInstance());
            naviListener = new AMapNaviListener() {
                @Override
                public void onInitNaviFailure() {
                    if (listener != null) {
                        listener.onError(new MapError(2, "导航初始化出错了哎"));
                    }
                    stopNavi();
                }

                @Override
                public void onInitNaviSuccess() {

                }

                @Override
                public void onStartNavi(int i) {

                }

                @Override
                public void onTrafficStatusUpdate() {

                }

                // Navigation fixes update the same currentPoint, lastAccuratePoint and lastFixTime
                // as the map's location source. They do not move the camera, update LocationHolder
                // or call the listener.
                @Override
                public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
                    if ("pp".equals("defaultFlavor")) {
                        if (mockLocation != null) {
                            aMapNaviLocation.getCoord().setLatitude(mockLocation.getLatitude());
                            aMapNaviLocation.getCoord().setLongitude(mockLocation.getLongitude());
                        }
                    }

                    if (aMapNaviLocation != null) {
                        GeoPoint point = new GeoPoint(aMapNaviLocation.getCoord().getLongitude(), aMapNaviLocation.getCoord().getLatitude());
                        if (isAccurate(aMapNaviLocation)) {
                            lastAccuratePoint = point;
                            long currentFixTime = aMapNaviLocation.getTime();
                            if (currentFixTime > lastFixTime)
                                lastFixTime = currentFixTime;
                        }
                        currentPoint = point;
                        lastError = null;
                    }
                }

                @Override
                public void onGetNavigationText(int i, String s) {

                }

                @Override
                public void onGpsOpenStatus(boolean b) {

                }

                // Copies each progress update into a NaviGuidance for the listener.
                @Override
                public void onNaviInfoUpdate(NaviInfo naviInfo) {
                    if (listener != null) {
                        NaviGuidance guidance = new NaviGuidance(naviInfo.getCurrentRoadName(), naviInfo.getNextRoadName(),
                            naviInfo.getCurStepRetainDistance(), naviInfo.getCurStepRetainTime(),
                            naviInfo.getPathRetainDistance(), naviInfo.getPathRetainTime(), naviInfo.getIconType());
                        listener.onNaviInfo(guidance);
                    }
                }

                @Override
                public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

                }

                @Override
                public void onEndEmulatorNavi() {
                    if (listener != null) {
                        listener.onNaviFinished();
                    }
                    stopNavi();
                }

                @Override
                public void onArriveDestination() {
                    if (listener != null) {
                        listener.onNaviFinished();
                    }
                    stopNavi();
                }

                @Override
                public void onCalculateRouteFailure(int i) {
                    if (listener != null) {
                        listener.onError(new MapError(2, "导航路径规划出错了哎"));
                    }
                    stopNavi();
                }

                // Rerouting after leaving the path and rerouting for congestion are both reported
                // through onReroute.
                @Override
                public void onReCalculateRouteForYaw() {
                    if (listener != null) {
                        listener.onReroute();
                    }
                }

                @Override
                public void onReCalculateRouteForTrafficJam() {
                    if (listener != null) {
                        listener.onReroute();
                    }
                }

                @Override
                public void onArrivedWayPoint(int i) {

                }

                @Override
                public void onCalculateMultipleRoutesSuccess(int[] ints) {
                }

                @Override
                public void notifyParallelRoad(int i) {

                }

                @Override
                public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

                }

                @Override
                public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

                }

                @Override
                public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

                }

                @Override
                public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

                }

                // Guidance starts only after a route is ready, and the listener hears onRouteReady
                // first.
                @Override
                public void onCalculateRouteSuccess() {
                    if (listener != null) {
                        listener.onRouteReady();
                    }
                    naviEngine.startNavi(1);
                }

                @Override
                public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

                }

                @Override
                public void showCross(AMapNaviCross aMapNaviCross) {

                }

                @Override
                public void hideCross() {

                }

                @Override
                public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

                }

                @Override
                public void hideLaneInfo() {

                }

            };

            if (naviListener != null)
                naviEngine.removeAMapNaviListener(naviListener);
            naviEngine.addAMapNaviListener(naviListener);

            // Without a start point only the destination is passed
            if (from == null) {
                naviEngine.calculateWalkRoute(new NaviLatLng(to.getLatitude(), to.getLongitude()));
            } else {
                naviEngine.calculateWalkRoute(new NaviLatLng(from.getLatitude(), from.getLongitude()), new NaviLatLng(to.getLatitude(), to.getLongitude()));
            }
        }


    }

    public GeoPoint getLastAccuratePoint() {
        return lastAccuratePoint;
    }

    /**
     * Sets the flag even when naviView is null. In that case the next onNaviCreate, including the
     * one inside initNaviView, is skipped until onNaviDestroy clears the flag.
     */
    public void onNaviCreate(Bundle savedInstanceState) {
        if (!naviViewCreated) {
            if (naviView != null) {
                naviView.onCreate(savedInstanceState);
            }
            naviViewCreated = true;
        }
    }

    /**
     * Draws a line through the given points on the shared map with a pin at the first point, and
     * records both for clearRoutes. It then animates the camera over 300 ms to the points' bounds.
     * clear set to true first removes earlier lines and pins but keeps the marker selection. An
     * empty list draws nothing, although clear still takes effect.
     */
    public void drawTrack(List<GeoPoint> trackPoints, boolean clear) {
        if (clear) {
            clearRoutes(false);
        }
        if (trackPoints.size() > 0) {
            List<LatLng> routePoints = new ArrayList<LatLng>();
            double minLatitude = Double.MAX_VALUE;
            double maxLatitude = Double.MIN_VALUE;
            double minLongitude= Double.MAX_VALUE;
            double maxLongitude = Double.MIN_VALUE;
            double latitude;
            double longitude;
            for (GeoPoint point: trackPoints) {
                latitude = point.getLatitude();
                longitude = point.getLongitude();
                routePoints.add(new LatLng(latitude, longitude));
                if (latitude < minLatitude) minLatitude = latitude;
                if (latitude > maxLatitude) maxLatitude = latitude;
                if (longitude < minLongitude) minLongitude = longitude;
                if (longitude > maxLongitude) maxLongitude = longitude;
            }

            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.addAll(routePoints)
                    .width(10)
                    .color(ApplicationCn.getInstance().getResources().getColor(R.color.common_blue_0090FF))
                    .useGradient(true);
            Polyline polyline = aMap.addPolyline(polylineOptions);
            routePolylines.add(polyline);

            if (routePoints.size() > 0) {
                LatLng startPoint = routePoints.get(0);
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.title("");
                markerOption.position(startPoint);
                markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(ApplicationCn.getInstance().getResources(),
                        R.mipmap.map_pin)));
                markerOption.anchor(0.5f, 0.5f);
                Marker marker = aMap.addMarker(markerOption);
                pinMarkers.add(marker);

                if (minLatitude == Double.MAX_VALUE || maxLatitude == Double.MIN_VALUE || minLongitude == Double.MAX_VALUE || maxLongitude == Double.MIN_VALUE) {
                } else {
                    final LatLng ne = new LatLng(maxLatitude, maxLongitude);
                    final LatLng sw = new LatLng(minLatitude, minLongitude);
                    final LatLngBounds bounds = new LatLngBounds(sw, ne);
                    aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0), 300, null);
                }
            }

        }
    }

    public long getLastFixTime() {
        return lastFixTime;
    }

    /**
     * Lets the hosting screen save the shared view's state into its bundle.
     */
    public void onSaveMapState(Bundle outState) {
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    public GeoPoint getMapCenter() {
        return mapCenter;
    }

    public String getCityCode() {
        return cityCode;
    }

    public int getCameraMode() {
        return cameraMode;
    }

    /**
     * Stores the old parent in mapParent before removing the view; a view with no parent is left
     * as it is.
     */
    public void detachMapView() {
        if (mapView != null && mapView.getParent() != null) {
            mapParent = (ViewGroup) mapView.getParent();
            mapParent.removeView(mapView);
        }
    }

    public void detachNaviView() {
        if (naviView != null && naviView.getParent() != null) {
            ((ViewGroup) naviView.getParent()).removeView(naviView);
        }
    }

    /**
     * Resumes the shared view, restarts locationClient if it exists, and re-registers sensors.
     * Pair it with onMapPause.
     */
    public void onMapResume() {
        if (mapView != null) {
            mapView.onResume();
        }
        resumeLocating();
    }

    /**
     * Besides pausing the view, this stops location updates and unregisters the heading sensors,
     * including those a navigation session registered.
     */
    public void onMapPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        pauseLocating();
    }

    /**
     * Destroys and drops the shared view, so the next initMap builds a new one and runs onCreate
     * again. aMap and the location fields are not reset here; initMap reassigns aMap when it
     * rebuilds the view.
     */
    public void onMapDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
            mapCreated = false;
        }
    }

    public void onNaviResume() {
        if (naviView != null) {
            naviView.onResume();
        }
    }

    public void onNaviPause() {
        if (naviView != null) {
            naviView.onPause();
        }
    }

    /**
     * Destroys and drops the navigation view and clears its flag, so initNaviView builds and
     * creates a new one.
     */
    public void onNaviDestroy() {
        if (naviView != null) {
            naviView.onDestroy();
            naviView = null;
            naviViewCreated = false;
        }
    }

    /**
     * Ends a navigation session: it unregisters sensors, removes the engine listener, stops and
     * destroys the engine, and detaches the view listener, so startWalkNavi can run again. With no
     * session running, it only unregisters sensors and clears the listener fields.
     */
    public void stopNavi() {
        unregisterSensors();
        if (naviEngine != null) {
            if (naviListener != null)
                naviEngine.removeAMapNaviListener(naviListener);
            naviEngine.stopNavi();
            naviEngine.destroy();
            naviEngine = null;
        }
        if (naviView != null) {
            naviView.setAMapNaviViewListener(null);
        }
        naviListener = null;
    }

    /**
     * Markers by MarkerData id, read by the image callback and clearRoutes. Adding an id that is
     * already present replaces the entry, but the older marker stays on the map.
     */
    private Map<String, Marker> markersById = new HashMap<>();
    /**
     * Removes every tracked marker from the map and replaces both maps; selectedMarkerId is left
     * unchanged.
     */
    public void clearMarkers() {
        for (Marker marker: markersById.values()) {
            marker.remove();
        }
        markersById = new HashMap<>();
        markerCallbacks = new HashMap<>();
    }

    /**
     * Ignored until initMap creates aMap. The marker starts with its highlight bitmap and carries
     * its MarkerData as the marker object, which the click listener, info window adapter and
     * clearRoutes read back.
     */
    public void addMarker(MarkerData marker, MapListener mapListener) {
        if (aMap == null) return;
        markerCallbacks.put(marker.getId(), mapListener);
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.title("");
        markerOption.position(new LatLng(marker.position.getLatitude(), marker.position.getLongitude()));
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(marker.getHighlightBitmap()));
        Marker mapMarker = aMap.addMarker(markerOption);
        markersById.put(marker.getId(), mapMarker);
        mapMarker.setObject(marker);
    }

    /**
     * Batch form of addMarker that registers the same listener for every marker in the list.
     */
    public void addMarkers(ArrayList<MarkerData> markers, MapListener listener) {
        if (aMap == null) return;
        for (MarkerData data: markers) {
            markerCallbacks.put(data.getId(), listener);
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.title("");
            LatLng position = new LatLng(data.position.getLatitude(), data.position.getLongitude());
            markerOption.position(position);
            new BitmapDescriptorFactory();
            markerOption.icon(BitmapDescriptorFactory.fromBitmap(data.getHighlightBitmap()));
            Marker mapMarker = aMap.addMarker(markerOption);
            markersById.put(data.getId(), mapMarker);
            mapMarker.setObject(data);
        }
    }

    /**
     * The id must be present; for an unknown id markersById.get returns null and the call throws.
     */
    public void removeMarker(String id) {
        markersById.get(id).remove();
        markersById.remove(id);
        markerCallbacks.remove(id);
    }

    /**
     * Removes only polygons drawn through drawEnclosures or updateEnclosures; polygons from
     * drawEnclosure are not tracked.
     */
    public void clearEnclosures() {
        if (enclosurePolygons.size() > 0) {
            for (Polygon polygon: enclosurePolygons) {
                polygon.remove();
            }
            enclosurePolygons = new ArrayList<>();
        }
    }

    /**
     * Stops and destroys the startLocating client and clears it, so the next startLocating creates
     * a new one with its own needAddress setting.
     */
    public void stopSingleLocation() {
        if (singleLocationClient != null) {
            singleLocationClient.stopLocation();
            singleLocationClient.onDestroy();
        }
        singleLocationClient = null;
    }

    /**
     * Joins all the given strings into one point list, closes the ring by repeating the first
     * point, and adds one polygon to the shared map, styled by enclosureLevel. Level 2 gets a
     * tinted fill and any other level the translucent colour, both with the same stroke. The
     * polygon is appended to enclosurePolygons, and clear set to true removes the earlier ones
     * first. An empty list still adds an empty polygon.
     */
    public void drawEnclosures(List<String> enclosures, boolean clear) {
        if (clear) {
            clearEnclosures();
        }
        List<LatLng> polylinePoints = new ArrayList<>();
        for (String line: enclosures) {
            String points[] = line.split(";");
            for(String point: points) {
                String latlong[] = point.split(",");
                if (latlong.length == 2) {
                    polylinePoints.add(new LatLng(Double.parseDouble(latlong[1]), Double.parseDouble(latlong[0])));
                }
            }
        }

        if (polylinePoints.size() > 0) {
            // Points A;B;C become A, B, C, A.
            polylinePoints.add(polylinePoints.get(0));
        }

        PolygonOptions polygonOptions = new PolygonOptions();
        if (enclosureLevel == 2) {
            polygonOptions.addAll(polylinePoints)
                    .fillColor(Color.parseColor("#1F0090FF"))
                    .strokeColor(Color.parseColor("#FF0090FF"))
                    .strokeWidth(2 * ApplicationCn.getInstance().getResources().getDisplayMetrics().density);

        } else {
            polygonOptions.addAll(polylinePoints)
                    .fillColor(ApplicationCn.getInstance().getResources().getColor(R.color.translucent))
                    .strokeColor(Color.parseColor("#FF0090FF"))
                    .strokeWidth(2 * ApplicationCn.getInstance().getResources().getDisplayMetrics().density);

        }

        Polygon polygon = aMap.addPolygon(polygonOptions);
        enclosurePolygons.add(polygon);
    }


    /**
     * Removes the lines and pins from drawTrack. With clearSelection true it also hides the
     * selected marker's info window, restores its highlight icon and bottom-centre anchor, and
     * drops its fetched image. It then clears the selection, so the same marker can be selected
     * again.
     */
    public void clearRoutes(boolean clearSelection) {
        for (Polyline polyline: routePolylines) {
            polyline.remove();
        }
        routePolylines = new ArrayList<Polyline>();
        if (clearSelection && selectedMarkerId != null) {
            Marker marker = markersById.get(selectedMarkerId);
            if (marker != null) {
                marker.hideInfoWindow();
                MarkerData markerData = (MarkerData) marker.getObject();
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(markerData.getHighlightBitmap()));
                marker.setAnchor(0.5f, 1f);
                if (markerData != null)
                    markerData.infoWindowImage = null;
            }
            selectedMarkerId = null;
        }
        for (Marker marker: pinMarkers) {
            marker.remove();
        }
        pinMarkers = new ArrayList<Marker>();
    }

    /**
     * Requests input suggestions for the query, limited to the current cityCode and keyed by id so
     * duplicates are ignored until the callback runs. On code 1000 with tips, onTipsFound receives
     * only tips that have coordinates, which can be an empty list. No tips gives onRouteFailed
     * with code 1, and any other result code gives code 2.
     */
    public void searchTips(final String id, String query, final MapListener listener) {
        if (pendingTipKeys.contains(id)) return;
        pendingTipKeys.add(id);
        // cityCode is still null until a fix with a city code has arrived.
        InputtipsQuery inputquery = new InputtipsQuery(query, cityCode);
        Inputtips inputTips = new Inputtips(ApplicationCn.getInstance(), new Inputtips.InputtipsListener() {
            @Override
            public void onGetInputtips(List<Tip> list, int resultCode) {
                pendingTipKeys.remove(id);
                if (resultCode == 1000) {
                    List<SearchTip> tips = new ArrayList<>();
                    if (list == null || list.size() <= 0) {
                        if (listener != null) {
                            listener.onRouteFailed(id, new MapError(1, "输入建议没得到数据哎..."));
                        }
                    } else {
                        for (Tip tip: list) {
                            SearchTip searchTip = new SearchTip();
                            searchTip.setName(tip.getName());
                            searchTip.setDistrict(tip.getDistrict());
                            LatLonPoint point2 = tip.getPoint();
                            if (point2 != null) {
                                searchTip.setPoint(new GeoPoint(point2.getLongitude(), point2.getLatitude()));
                                tips.add(searchTip);
                            }
                        }
                        if (listener != null) {
                            listener.onTipsFound(id, tips);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onRouteFailed(id, new MapError(2, "输入提示查询出错了哎..."));
                    }
                }
            }
        });
        inputTips.setQuery(inputquery);
        inputTips.requestInputtipsAsyn();
    }

    /**
     * Starts the repeating client built from continuousOption, with address lookup set by
     * needAddress. While that client exists, further calls are ignored, even with a different
     * listener, until stopSingleLocation. Each successful fix updates the shared position fields
     * and goes to onSingleLocation. Errors clear currentPoint and report code 8 for location error
     * 12, otherwise code 4.
     */
    public void startLocating(boolean needAddress, final MapListener listener) {
        if (singleLocationClient == null) {
            continuousOption.setNeedAddress(needAddress);
            singleLocationClient = new AMapLocationClient(ApplicationCn.getInstance());
            singleLocationClient.setLocationOption(continuousOption);

            singleLocationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    if (aMapLocation != null) {
                        if (aMapLocation.getErrorCode() == 0) {
                            if ("pp".equals("defaultFlavor")) {
                                if (mockLocation != null) {
                                    aMapLocation = mockLocation;
                                }
                            }
                            GeoPoint point = new GeoPoint(aMapLocation.getLongitude(), aMapLocation.getLatitude());
                            if (isAccurate(aMapLocation)) {
                                lastAccuratePoint = point;
                                long currentFixTime = aMapLocation.getTime();
                                if (currentFixTime > lastFixTime)
                                    lastFixTime = currentFixTime;
                            }
                            currentPoint = point;
                            lastError = null;
                            String addressText = aMapLocation.getAddress();
                            if (TextUtils.isEmpty(addressText)) addressText = "";
                            if (listener != null) {
                                listener.onSingleLocation(point, addressText);
                            }
                        } else {
                            if (aMapLocation.getErrorCode() == 12) {
                                lastError = new MapError(8, "无定位权限");
                            } else {
                                //定位失败
                                lastError = new MapError(4, "持续定位错误");
                            }
                            currentPoint = null;
                            if (listener != null) {
                                listener.onError(lastError);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(new MapError(1, "单次定位没得到数据哎..."));
                        }
                    }
                }
            });
            singleLocationClient.setLocationOption(continuousOption);
            singleLocationClient.startLocation();
        }
    }

    private void loadMockLocation() {
        String locationStr = PrefsUtil.getString(ApplicationCn.getInstance(), "LOCATION");
        if (!TextUtils.isEmpty(locationStr)) {
            String[] strs = locationStr.split(",");
            String city = strs[1];
            double lat = Double.valueOf(strs[2]);
            double lng = Double.valueOf(strs[3]);
            mockLocation = new AMapLocation("");
            mockLocation.setLatitude(lat);
            mockLocation.setLongitude(lng);
            mockLocation.setCityCode(city);
        } else {
            mockLocation = null;
        }
    }

    private AMapLocation mockLocation = null;

    /**
     * Plans a walking route and ignores a repeat id until its callback runs. On code 1000, the
     * first path becomes a WalkRoute with one RouteStep per step. A missing result or an empty
     * path list goes to onRouteFailed with code 1, and any other result code with code 2.
     */
    public void searchWalkRoute(final String id, GeoPoint from, GeoPoint to, final MapListener listener) {
        if (pendingWalkKeys.contains(id)) return;
        pendingWalkKeys.add(id);
        RouteSearch routeSearch = new RouteSearch(ApplicationCn.getInstance());
        final LatLonPoint fromLatLonPoint = new LatLonPoint(from.getLatitude(), from.getLongitude());
        final LatLonPoint toLatLonPoint = new LatLonPoint(to.getLatitude(), to.getLongitude());
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(fromLatLonPoint, toLatLonPoint);

        routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

            }

            @Override
            public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int resultCode) {
                pendingWalkKeys.remove(id);
                if (resultCode == 1000) {
                    if (walkRouteResult == null || walkRouteResult.getPaths() == null) {
                        if (listener != null) {
                            listener.onRouteFailed(id, new MapError(1, "路径规划没得到数据哎..."));
                        }
                        return;
                    }
                    if (walkRouteResult.getPaths().size() > 0) {
                        WalkPath walkPath = walkRouteResult.getPaths().get(0);

                        long duration = walkPath.getDuration();

                        long distance = (long)walkPath.getDistance();
                        List<WalkStep> steps = walkPath.getSteps();
                        List<GeoPoint> points = new LinkedList<GeoPoint>();
                        List<WalkRoute.RouteStep> instructions = new LinkedList<WalkRoute.RouteStep>();
                        WalkRoute walkRoute = new WalkRoute(distance, duration, instructions, points);

                        // The geometry starts with the requested start, follows every step's
                        // polyline in order, and ends with the requested end, so both end points
                        // appear even when the steps already include them.
                        points.add(new GeoPoint(fromLatLonPoint.getLongitude(), fromLatLonPoint.getLatitude()));
                        for (WalkStep step: steps) {
                            for (LatLonPoint strPoint: step.getPolyline()) {
                                points.add(new GeoPoint(strPoint.getLongitude(), strPoint.getLatitude()));
                            }
                            WalkRoute.RouteStep routeStep = new WalkRoute.RouteStep(step.getInstruction(), step.getAction());
                            instructions.add(routeStep);
                        }

                        points.add(new GeoPoint(toLatLonPoint.getLongitude(), toLatLonPoint.getLatitude()));

                        if (listener != null) {
                            listener.onRouteFound(id, walkRoute);
                        }
                    } else {
                        if (listener != null) {
                            listener.onRouteFailed(id, new MapError(1, "路径规划没得到数据哎..."));
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onRouteFailed(id, new MapError(2, "路径规划失败了哎..."));
                    }
                }
            }
        });
        RouteSearch.WalkRouteQuery query2 = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
        routeSearch.calculateWalkRouteAsyn(query2);
    }

    /**
     * Looks up the formatted address of a point with radius 0 and the "autonavi" type argument,
     * and ignores a repeat id like the other searches. A non-empty address goes to onGeocoded. A
     * missing or empty address goes to onRouteFailed with code 1, and any result code other than
     * 1000 with code 2.
     */
    public void reverseGeocode(final String id, GeoPoint location, final MapListener listener) {
        if (pendingRegeoKeys.contains(id)) return;
        pendingRegeoKeys.add(id);
        GeocodeSearch geocodeSearch = new GeocodeSearch(ApplicationCn.getInstance());
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(location.getLatitude(), location.getLongitude()), 0f, "autonavi");
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int resultCode) {
            }

            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {
                pendingRegeoKeys.remove(id);
                if (resultCode == 1000) {
                    if (regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null || regeocodeResult.getRegeocodeAddress().getFormatAddress() == null) {
                        if (listener != null) {
                            listener.onRouteFailed(id, new MapError(1, "逆向地理编码没得到数据哎..."));
                        }
                        return;
                    }
                    String position = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                    if (!TextUtils.isEmpty(position)) {
                        if (listener != null) {
                            LatLonPoint point = regeocodeResult.getRegeocodeQuery().getPoint();
                            listener.onGeocoded(id, position);
                        }
                    } else {
                        if (listener != null) {
                            listener.onRouteFailed(id, new MapError(1, "逆向地理编码没得到数据哎..."));
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onRouteFailed(id, new MapError(2, "逆向地址解析出错了哎..."));
                    }
                }
            }
        });
        geocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * Restarts locationClient only when both the map and the client exist; sensors are registered
     * either way.
     */
    public void resumeLocating() {
        if (this.aMap != null && this.locationClient != null) {
            this.locationClient.startLocation();
        }
        registerSensors();
    }

    /**
     * Stops locationClient but keeps it, so resumeLocating can restart the same client; it also
     * unregisters the sensors.
     */
    public void pauseLocating() {
        if (this.aMap != null && this.locationClient != null) {
            this.locationClient.stopLocation();
        }
        unregisterSensors();
    }
}
