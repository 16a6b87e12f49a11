// Stand-in for the AMap navigation SDK's NaviInfo (progress along a route while navigating).
package com.amap.api.navi.model;

public class NaviInfo {
    private int currentSpeed;
    private int pathRetainDistance;
    private int pathRetainTime;
    private int curStep;

    public int getCurrentSpeed() {
        return currentSpeed;
    }

    /** Metres left. */
    public int getPathRetainDistance() {
        return pathRetainDistance;
    }

    /** Seconds left. */
    public int getPathRetainTime() {
        return pathRetainTime;
    }

    public int getCurStep() {
        return curStep;
    }
}
