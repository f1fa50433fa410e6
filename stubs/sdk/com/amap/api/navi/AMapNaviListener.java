// Stand-in for the AMap SDK's navigation callbacks: only the route-planning results the app uses.
package com.amap.api.navi;

public interface AMapNaviListener {
    void onCalculateRouteSuccess();

    void onCalculateRouteFailure(int errorCode);
}
