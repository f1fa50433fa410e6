// Stand-in for the AMap SDK's planned route: navigation is a renderer and a device, not rebuilt
// here; this keeps what was planned (start, end, walk or drive, the drive strategy) and whether
// navigation along it was started.
package com.amap.api.navi.model;

public class AMapNaviPath {
    private final NaviLatLng startPoint;
    private final NaviLatLng endPoint;
    private final boolean walk;
    private final int strategy;
    private boolean naviStarted;

    public AMapNaviPath(NaviLatLng startPoint, NaviLatLng endPoint, boolean walk, int strategy) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.walk = walk;
        this.strategy = strategy;
    }

    public NaviLatLng getStartPoint() {
        return startPoint;
    }

    public NaviLatLng getEndPoint() {
        return endPoint;
    }

    public boolean isWalk() {
        return walk;
    }

    /** The drive strategy (AMapNavi.DrivingDefault ...); -1 for a walk. */
    public int getStrategy() {
        return strategy;
    }

    public boolean isNaviStarted() {
        return naviStarted;
    }

    public void setNaviStarted(boolean naviStarted) {
        this.naviStarted = naviStarted;
    }
}
