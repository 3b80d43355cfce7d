// Stand-in for the AMap navigation SDK's AMapNavi: walking navigation on a straight line from the setting's position.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationSetting;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The walking route is the straight line to the destination, walked at 1.2 m/s. Once started, every
 * second the device position (LocationSetting) is reported through onLocationChange and the distance
 * and time left through onNaviInfoUpdate; within 10 m of the destination onArriveDestination follows
 * and guidance stops. All callbacks run on the main looper.
 */
public class AMapNavi {
    private static final double WALK_SPEED = 1.2;
    private static final int ICON_STRAIGHT = 9;
    private static final int ICON_DESTINATION = 15;
    private static final float ARRIVAL_DISTANCE = 10f;

    private static AMapNavi instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
    private NaviLatLng destination;
    private boolean navigating = false;

    private final Runnable guidance = new Runnable() {
        @Override
        public void run() {
            if (!navigating) return;
            AMapLocation here = LocationSetting.current();
            NaviLatLng coord = new NaviLatLng(here.getLatitude(), here.getLongitude());
            AMapNaviLocation location = new AMapNaviLocation(coord, here.getAccuracy(), here.getTime());
            float left = AMapUtils.calculateLineDistance(new LatLng(here.getLatitude(), here.getLongitude()),
                    new LatLng(destination.getLatitude(), destination.getLongitude()));
            boolean arrived = left <= ARRIVAL_DISTANCE;
            int distance = arrived ? 0 : Math.round(left);
            int time = (int) Math.round(distance / WALK_SPEED);
            NaviInfo info = new NaviInfo(LocationSetting.formatAddress(here.getLatitude(), here.getLongitude()),
                    LocationSetting.formatAddress(destination.getLatitude(), destination.getLongitude()),
                    distance, time, distance, time, arrived ? ICON_DESTINATION : ICON_STRAIGHT);
            for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
                listener.onLocationChange(location);
                listener.onNaviInfoUpdate(info);
            }
            if (arrived) {
                navigating = false;
                for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
                    listener.onArriveDestination();
                }
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private AMapNavi() {
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    /** From the device position to the destination. */
    public boolean calculateWalkRoute(NaviLatLng to) {
        AMapLocation here = LocationSetting.current();
        return calculateWalkRoute(new NaviLatLng(here.getLatitude(), here.getLongitude()), to);
    }

    public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
        if (from == null || to == null) return false;
        destination = to;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
                    listener.onCalculateRouteSuccess();
                }
            }
        });
        return true;
    }

    /** Starts guidance on the calculated route; false when there is none. */
    public boolean startNavi(final int naviType) {
        if (destination == null) return false;
        handler.removeCallbacks(guidance);
        navigating = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!navigating) return;
                for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
                    listener.onStartNavi(naviType);
                }
                guidance.run();
            }
        });
        return true;
    }

    public void stopNavi() {
        navigating = false;
        handler.removeCallbacksAndMessages(null);
    }

    /** Stops guidance and drops the listeners; the next getInstance makes a fresh engine. */
    public void destroy() {
        stopNavi();
        listeners.clear();
        destination = null;
        synchronized (AMapNavi.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
