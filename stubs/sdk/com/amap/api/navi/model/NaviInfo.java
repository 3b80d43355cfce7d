// Stand-in for the AMap navigation SDK's NaviInfo.
package com.amap.api.navi.model;

/** Guidance during navigation: roads, what remains of the step and of the path (metres, seconds). */
public class NaviInfo {
    private final String currentRoadName;
    private final String nextRoadName;
    private final int curStepRetainDistance;
    private final int curStepRetainTime;
    private final int pathRetainDistance;
    private final int pathRetainTime;
    private final int iconType;

    public NaviInfo(String currentRoadName, String nextRoadName, int curStepRetainDistance, int curStepRetainTime,
                    int pathRetainDistance, int pathRetainTime, int iconType) {
        this.currentRoadName = currentRoadName;
        this.nextRoadName = nextRoadName;
        this.curStepRetainDistance = curStepRetainDistance;
        this.curStepRetainTime = curStepRetainTime;
        this.pathRetainDistance = pathRetainDistance;
        this.pathRetainTime = pathRetainTime;
        this.iconType = iconType;
    }

    public String getCurrentRoadName() {
        return currentRoadName;
    }

    public String getNextRoadName() {
        return nextRoadName;
    }

    public int getCurStepRetainDistance() {
        return curStepRetainDistance;
    }

    public int getCurStepRetainTime() {
        return curStepRetainTime;
    }

    public int getPathRetainDistance() {
        return pathRetainDistance;
    }

    public int getPathRetainTime() {
        return pathRetainTime;
    }

    public int getIconType() {
        return iconType;
    }
}
