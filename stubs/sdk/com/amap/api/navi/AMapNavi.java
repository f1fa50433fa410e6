// Stand-in for the AMap SDK's navigator: navigation is a renderer and a device, not rebuilt here.
// It plans from the given start to the given end (walk, or drive with a strategy 0..5), keeps the
// planned route as an AMapNaviPath and tells its listeners, on the main looper, success or failure
// (failure when the start or the end is missing); startNavi marks the planned route as navigated.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
    public static final int DrivingDefault = 0;
    public static final int GPSNaviMode = 1;
    public static final int ERROR_NO_POINT = 1;

    private static AMapNavi instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
    private AMapNaviPath naviPath;

    private AMapNavi() {
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
        return plan(from, to, true, -1);
    }

    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints,
                                       int strategy) {
        NaviLatLng start = from == null || from.isEmpty() ? null : from.get(0);
        NaviLatLng end = to == null || to.isEmpty() ? null : to.get(0);
        return plan(start, end, false, strategy);
    }

    /** Starts navigation along the planned route; false when nothing is planned. */
    public boolean startNavi(int naviMode) {
        if (naviPath == null) {
            return false;
        }
        naviPath.setNaviStarted(true);
        return true;
    }

    /** The last route planned, or null when the last planning failed. */
    public AMapNaviPath getNaviPath() {
        return naviPath;
    }

    /** Drops the listeners and the route; the next getInstance makes a new navigator. */
    public void destroy() {
        synchronized (AMapNavi.class) {
            if (instance == this) {
                instance = null;
            }
        }
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        naviPath = null;
    }

    private boolean plan(NaviLatLng start, NaviLatLng end, boolean walk, int strategy) {
        final boolean planned = start != null && end != null;
        naviPath = planned ? new AMapNaviPath(start, end, walk, strategy) : null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
                    if (planned) {
                        listener.onCalculateRouteSuccess();
                    } else {
                        listener.onCalculateRouteFailure(ERROR_NO_POINT);
                    }
                }
            }
        });
        return planned;
    }
}
