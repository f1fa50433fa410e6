// Stand-in for the AMap SDK's location callback: receives each AMapLocation the client reports.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
