/*
 * Computes a route from the device's current position to the car position stored in shared
 * preferences and hands it to AMapNavi for GPS navigation. initialized reads the route type and
 * drive strategy from the intent and the destination from preferences, then asks for a single
 * high-accuracy fix. onLocationChanged stops the location client and asks AMapNavi for a walk or
 * drive route. A computed route starts navigation at once, and a failure shows a toast. onDestroy
 * releases both the location client and AMapNavi.
 */
package com.evnobex.Activity;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.NaviLatLng;
import com.evnobex.Appcation.MyApp;
import com.evnobex.R;
import com.evnobex.Utils.ContentUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Plans a walk (type 1) or drive (type 0, with the AMapNavi strategy driveMode) route from the
 * device's current position to the car's position stored by MyCarFragment, then starts navigation.
 */
public class RoutePlanningActivity extends BaseActivity implements AMapLocationListener, AMapNaviListener {

    private RelativeLayout backLayout;
    private MyApp myApp;
    /**
     * Shared AMapNavi instance; this activity registers as its listener in setupViews and destroys
     * it in onDestroy.
     */
    private AMapNavi aMapNavi;
    private AMapLocationClient mLocationClient;
    /**
     * Stays null when either coordinate is missing from preferences.
     */
    private NaviLatLng end;
    private int type;
    private int driveMode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_route_planning_z;
    }

    @Override
    protected void setupViews() {
        myApp = (MyApp) getApplicationContext();
        backLayout = (RelativeLayout) findViewById(R.id.set_layout_on);
        aMapNavi = AMapNavi.getInstance(getApplicationContext());
        aMapNavi.addAMapNaviListener(this);
        setListeners();
    }

    @Override
    protected void initialized() {
        // A missing extra gives 1, a walking route; any other value gives a drive route.
        type = getIntent().getIntExtra("type", 1);
        driveMode = getIntent().getIntExtra("driveMode", AMapNavi.DrivingDefault);
        String latitude = myApp.sharedPreferences.getString("latitude", null);
        // Both coordinates are stored as strings; Double.parseDouble throws NumberFormatException
        // if either is not a number.
        String longitude = myApp.sharedPreferences.getString("longitude", null);
        if (latitude != null && longitude != null) {
            end = new NaviLatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        }
        mLocationClient = new AMapLocationClient(this);
        mLocationClient.setLocationListener(this);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Asks for a single fix, so onLocationChanged is expected to be called once; it still
        // calls stopLocation itself.
        option.setOnceLocation(true);
        mLocationClient.setLocationOption(option);
        mLocationClient.startLocation();
    }

    private void setListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        NaviLatLng start = null;
        // Only a fix with error code 0 gives a start point. Otherwise the error code and info are
        // logged, start stays null, and route calculation is still requested.
        if (amapLocation != null && amapLocation.getErrorCode() == 0) {
            start = new NaviLatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
        } else if (amapLocation != null) {
            Log.e("info", "-------location Error------" + amapLocation.getErrorCode() + ", " + amapLocation.getErrorInfo());
        }
        mLocationClient.stopLocation();
        if (type == 1) {
            aMapNavi.calculateWalkRoute(start, end);
        } else {
            // The drive call takes lists of start and end points plus a list of waypoints, here
            // empty, and the strategy passed in the intent.
            ArrayList<NaviLatLng> from = new ArrayList<>();
            ArrayList<NaviLatLng> to = new ArrayList<>();
            from.add(start);
            to.add(end);
            aMapNavi.calculateDriveRoute(from, to, new ArrayList<NaviLatLng>(), driveMode);
        }
    }

    @Override
    public void onCalculateRouteSuccess() {
        Log.e("info", "-------onCalculateRouteSuccess--------");
        // Navigation begins in GPS mode as soon as any route is computed, with no chance to choose
        // between routes.
        aMapNavi.startNavi(AMapNavi.GPSNaviMode);
    }

    @Override
    public void onCalculateRouteFailure(int errorCode) {
        Log.e("info", "-------onCalculateRouteFailure--------" + errorCode);
        ContentUtil.makeToast(this, "路线规划失败");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("路线规划");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("路线规划");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client is created only in initialized, so it is null-checked before being released.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        aMapNavi.destroy();
    }
}
