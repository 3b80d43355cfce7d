// Stand-in for the AMap search SDK's WalkStep.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class WalkStep {
    private final String instruction;
    private final String action;
    private final List<LatLonPoint> polyline;

    WalkStep(String instruction, String action, List<LatLonPoint> polyline) {
        this.instruction = instruction;
        this.action = action;
        this.polyline = polyline;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getAction() {
        return action;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }
}
