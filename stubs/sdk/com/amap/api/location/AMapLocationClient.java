// Stand-in for the AMap SDK's location client: the location is a device, not rebuilt here. Each
// startLocation reports once, on the main looper, the device's last known location from Android's
// LocationManager (GPS, then network, then passive), converted from WGS-84 to the map's GCJ-02
// as the SDK reports it, with error code 0, or, when there is none, an AMapLocation with a
// non-zero error code and its error text.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;

public class AMapLocationClient {
    public static final int ERROR_NO_LOCATION = 1;

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(lastKnownLocation());
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            for (String provider : PROVIDERS) {
                try {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null) {
                        LatLng gcj = new CoordinateConverter(context).from(CoordinateConverter.CoordType.GPS)
                                .coord(new LatLng(location.getLatitude(), location.getLongitude())).convert();
                        AMapLocation fix = new AMapLocation(location);
                        fix.setLatitude(gcj.latitude);
                        fix.setLongitude(gcj.longitude);
                        return fix;
                    }
                } catch (SecurityException e) {
                    // no permission for this provider: try the next one
                }
            }
        }
        return new AMapLocation("lbs", ERROR_NO_LOCATION, "暂无设备位置");
    }
}
