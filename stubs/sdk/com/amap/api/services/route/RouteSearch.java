// Stand-in for the AMap search SDK's RouteSearch: a walking route computed as the straight line from start to end.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Walking routes answer on the main looper with code 1000: one path along the straight line, with its
 * great-circle distance, a duration at 1.2 m/s, a step walking it ("向东北步行120米", action "直行") and a
 * step arriving ("到达终点", action "到达终点").
 */
public class RouteSearch {
    private static final double WALK_SPEED = 1.2;
    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int resultCode);

        void onDriveRouteSearched(DriveRouteResult result, int resultCode);

        void onWalkRouteSearched(WalkRouteResult result, int resultCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    public static class WalkRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;

        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    /**
     * The context is ignored, as no route service is reached; the SDK's RouteSearch needs it for
     * its online searches.
     */
    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateWalkRouteAsyn(final WalkRouteQuery query) {
        final OnRouteSearchListener target = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onWalkRouteSearched(walk(query.getFromAndTo().getFrom(), query.getFromAndTo().getTo()), 1000);
                }
            }
        });
    }

    private static WalkRouteResult walk(LatLonPoint from, LatLonPoint to) {
        float distance = AMapUtils.calculateLineDistance(new LatLng(from.getLatitude(), from.getLongitude()),
                new LatLng(to.getLatitude(), to.getLongitude()));
        long duration = Math.round(distance / WALK_SPEED);
        List<WalkStep> steps = new ArrayList<WalkStep>();
        steps.add(new WalkStep("向" + direction(from, to) + "步行" + Math.round(distance) + "米", "直行",
                Arrays.asList(from, to)));
        steps.add(new WalkStep("到达终点", "到达终点", Collections.singletonList(to)));
        List<WalkPath> paths = new ArrayList<WalkPath>();
        paths.add(new WalkPath(distance, duration, steps));
        return new WalkRouteResult(paths);
    }

    /** The compass direction (8 points) from one point to the other. */
    private static String direction(LatLonPoint from, LatLonPoint to) {
        double dNorth = to.getLatitude() - from.getLatitude();
        double dEast = (to.getLongitude() - from.getLongitude()) * Math.cos(Math.toRadians(from.getLatitude()));
        double bearing = (Math.toDegrees(Math.atan2(dEast, dNorth)) + 360) % 360;
        return DIRECTIONS[(int) Math.round(bearing / 45) % 8];
    }
}
