/*
 * Shows a map with the phone's own position and the car's position, which is fetched from a
 * server. The location client reports fixes to onLocationChanged. That method only moves the
 * camera or markers on the first fix after isFirst is set, centring on the phone or the car as
 * isMonit and isFirstLoc decide. getGpsData fetches the car's coordinates, converts them and
 * restarts location so the next fix draws the car; a session-expired reply goes through getLogin,
 * which calls getGpsData again. The monitor button starts a 60-second countdown whose handler
 * re-fetches every five seconds and switches back to phone mode at zero.
 */
package com.evnobex.Fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.services.route.RouteSearch;
import com.evnobex.Activity.GpsStateActivity;
import com.evnobex.Activity.LoginActivity;
import com.evnobex.Activity.SearchCarActivity;
import com.evnobex.Appcation.MyApp;
import com.evnobex.R;
import com.evnobex.Utils.ContentUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The map calls back into this fragment through these interfaces: activate and deactivate for
 * location, getInfoWindow for the car marker's popup, and the marker, map and info-window click
 * handlers.
 */
public class MyCarFragment extends BaseFragment implements AMapLocationListener, LocationSource,
        AMap.InfoWindowAdapter, AMap.OnMarkerClickListener, AMap.OnMapClickListener,
        AMap.OnInfoWindowClickListener {
    private View view;
    private MapView mMapView;
    private AMap aMap;
    private SharedPreferences.Editor editor;
    private MyApp myApp;
    private RelativeLayout monit, search, infrom;
    private LinearLayout layout;
    private TextView textView, stateView, timeView;
    private ImageView iamge, locationImage;
    private CoordinateConverter converter;
    private MyLocationStyle myLocationStyle;
    private Dialog dialog;
    private Marker mStartMarker;
    private Marker mMarker;
    private UiSettings uiSet;
    private LatLng latLng;
    /**
     * latitud and longitud hold the raw server strings; title is the car number shown in the info
     * window and passed to the search screen; phone, password and sid come from preferences and
     * are used to build requests.
     */
    private String latitud, longitud, title, phone, password, sid;
    private Double la, lo;
    /**
     * Set by the monitor button and cleared in getGpsData after sendMessage runs, so only the
     * fetch that a press triggers starts a countdown; the handler's periodic fetches find it
     * false.
     */
    private boolean isSend;
    /**
     * The car's position after conversion to map coordinates; null whenever the server reports no
     * GPS data or the countdown has ended.
     */
    private LatLng end = null;
    private RouteSearch.FromAndTo fromAndTo;
    private Polyline polyline;
    private Thread thread;
    /**
     * Starts at 1 and getLogin increments it before each request, so code 250 triggers automatic
     * logins at 1, 2 and 3; at 4 the login screen opens instead, giving three automatic attempts.
     */
    private int numLogin = 1;
    /**
     * "0" means phone-centred mode and "1" means car coordinates were received; it is a string and
     * is compared with equals.
     */
    private String isMonit = "0";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mycar_z, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupView must run first because it assigns mMapView; the first car fetch then starts
        // without any button press.
        setupView();
        mMapView.onCreate(savedInstanceState);
        getGpsData();
    }

    private void setupView() {
        // The application context is cast to MyApp to reach its shared preferences and its isCheck
        // flag.
        myApp = (MyApp) getActivity().getApplicationContext();
        editor = myApp.sharedPreferences.edit();
        phone = myApp.sharedPreferences.getString("number", null);
        password = myApp.sharedPreferences.getString("password", null);
        sid = myApp.sharedPreferences.getString("sid", sid);
        infrom = (RelativeLayout) view.findViewById(R.id.frag_relative_infrom);
        monit = (RelativeLayout) view.findViewById(R.id.frag_relative_monit);
        search = (RelativeLayout) view.findViewById(R.id.frag_relative_search);
        layout = (LinearLayout) view.findViewById(R.id.mycar_linear);
        textView = (TextView) view.findViewById(R.id.frag_view_draw);
        timeView = (TextView) view.findViewById(R.id.frag_view_time);
        iamge = (ImageView) view.findViewById(R.id.my_home_image);
        locationImage = (ImageView) view.findViewById(R.id.frag_image_location);
        stateView = (TextView) view.findViewById(R.id.mycar_text_state);
        monit.setEnabled(true);
        mMapView = (MapView) view.findViewById(R.id.mycar_map);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        // Registering this fragment as the location source makes the map call activate once the
        // location layer is enabled, and activate starts the location client.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setOnMapClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setOnMarkerClickListener(this);

        // A single marker for the phone's position, created once here and later only moved with
        // setPosition.
        mStartMarker = aMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                        .decodeResource(getResources(), R.mipmap.map_position))));
        uiSet = aMap.getUiSettings();
        uiSet.setZoomControlsEnabled(false);// 缩放按钮
        uiSet.setMyLocationButtonEnabled(false);  //这里是自己写的定位按钮
        uiSet.setZoomGesturesEnabled(true);   //双击放大地图
        uiSet.setScrollGesturesEnabled(true);
        uiSet.setCompassEnabled(true);     //指南针
        // When isGps is saved as true, the state link is hidden and the notice shows unless
        // myApp.isCheck is set; otherwise the state link shows and the notice stays hidden.
        boolean isGps = myApp.sharedPreferences.getBoolean("isGps", false);
        if (isGps) {
            stateView.setVisibility(View.GONE);
            if (!myApp.isCheck) {
                infrom.setVisibility(View.VISIBLE);
            } else {
                infrom.setVisibility(View.GONE);
            }
        } else {
            stateView.setVisibility(View.VISIBLE);
            infrom.setVisibility(View.GONE);
        }
        setListeners();
    }

    /**
     * Created lazily in initLoc and set back to null in deactivate, so null means no client is
     * running.
     */
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    private OnLocationChangedListener mListener = null;
    /**
     * True after a monitor press, so the camera and the locate button follow the car instead of
     * the phone; the countdown's end clears it.
     */
    private boolean isFirstLoc = false;
    /**
     * Lets only the first successful fix after it is set move the camera. The monitor button,
     * every fifth countdown tick and the countdown's end all set it.
     */
    private boolean isFirst = true;
    /**
     * Lets the car's info window open automatically once per monitor press, so five-second
     * refreshes do not reopen it after a map tap has hidden it.
     */
    private boolean isInfoWindow = true;

    /**
     * 位置改变回调
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {

        if (amapLocation != null) {
            // Error code 0 is success; other codes are only logged and leave the map as it was.
            if (amapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                // latLng is refreshed on every fix, but the camera only changes here. For example,
                // on tick 55 the handler sets isFirst and fetches; the fetch restarts location,
                // and the next fix recentres on the car and redraws its marker.
                if (isFirst) {
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
                    if (isMonit != null && isMonit.equals("0")) {
                        mStartMarker.setPosition(latLng);
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
                    } else if (isMonit != null && isMonit.equals("1")){
                        // isMonit can be "1" without a press, after the fetch in onViewCreated;
                        // isFirstLoc is still false then, so the phone stays centred.
                        if (!isFirstLoc) {
                            mStartMarker.setPosition(latLng);
                            aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
                        } else {
                            // The adapter is set before the marker is added, so its popup comes
                            // from getInfoWindow. The old car marker is removed, so each refresh
                            // leaves one car marker.
                            aMap.moveCamera(CameraUpdateFactory.changeLatLng(end));
                            aMap.setInfoWindowAdapter(this);
                            if (mMarker != null) {
                                mMarker.remove();
                            }
                            mMarker = aMap.addMarker(getMarkerOptions(end));
                            if (isInfoWindow) {
                                mMarker.showInfoWindow();
                                isInfoWindow = false;
                            }
                        }
                    }
                    // Cleared so later fixes in the same round leave the camera where the user
                    // moved it.
                    isFirst = false;
                }
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }
    }

    /**
     * Handles three reply codes: "1" brings car data, "0" means no GPS data, and "250" means the
     * session expired; other codes do nothing.
     */
    private void getGpsData() {
        String url = "http://api.carservice.example/v1/tianyi/coordinate?sid=" + sid;
        Log.e("info", "-------url---getGpsData----");
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.e("info", "-------result--getGpsData------" + result);
                try {
                    String code = result.getString("code");
                    if (code.equals("1")) {
                        // sendMessage runs before the data is parsed, so the countdown starts as
                        // soon as a press yields a code "1" reply.
                        if (isSend) {
                            sendMessage();
                            isSend = false;
                        }
                        isMonit = "1";
                        JSONObject jo = result.getJSONObject("data");
                        longitud = jo.getString("longitude");
                        latitud = jo.getString("latitude");
                        title = jo.getString("carno");
                        la = Double.parseDouble(latitud);
                        lo = Double.parseDouble(longitud);
                        // Converts the device's GPS coordinates into the map's coordinate system
                        // before anything is stored or drawn.
                        converter = new CoordinateConverter(getActivity());
                        converter.from(CoordinateConverter.CoordType.GPS);
                        converter.coord(new LatLng(la, lo));
                        end = converter.convert();
                        // The coordinates are saved as strings because SharedPreferences has no
                        // double type; commit writes them at once.
                        editor.putString("latitude", String.valueOf(end.latitude));
                        editor.putString("longitude", String.valueOf(end.longitude));
                        editor.putString("carNum", title);
                        editor.commit();
                        // Restarting location makes the next fix reach onLocationChanged with the
                        // new end value, and that fix draws the car.
                        if (mLocationClient != null) {
                            mLocationClient.startLocation();
                        }
                    } else if (code.equals("0")) {
                        isMonit = "0";
                        end = null;
                        ContentUtil.makeToast(getActivity(), "暂无GPS信息");
                    } else if (code.equals("250")) {
                        // Saved credentials allow a quiet re-login within the attempt limit;
                        // without them the login screen opens at once.
                        if (phone != null && password != null) {
                            if (numLogin < 4) {
                                getLogin();
                            } else {
                                ContentUtil.makeToast(getActivity(), "回话过期，请重新登录！");
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                            }
                        } else {
                            ContentUtil.makeToast(getActivity(), "回话过期，请重新登录！");
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        }
                    }

                } catch (JSONException e1) {
                    // Parse failures are only printed, and fields assigned before the failure keep
                    // their new values.
                    e1.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("info", "-------onError--getGps------");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.e("info", "-------onCancelled--------");
            }

            @Override
            public void onFinished() {
                Log.e("info", "-------onFinished--------");
            }
        });
    }

    /**
     * Each attempt counts toward numLogin. On success the credentials are saved again and
     * getGpsData runs again, and it can call back here if the server still answers 250.
     */
    private void getLogin() {
        numLogin++;
        String url = "http://api.carservice.example/v1/member/login?mobilephone=" + phone + "&sid=" + sid;
        RequestParams params = new RequestParams(url);
        // The stored password is hashed with the xUtils MD5 helper before it is added as a query
        // parameter.
        params.addQueryStringParameter("password", MD5.md5(password));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.e("info", "------onSuccess----" + result);
                try {
                    String code = result.getString("code");
                    if (code.equals("1")) {
                        editor.putString("number", phone);
                        editor.putString("password", password);
                        editor.commit();
                        getGpsData();
                    } else {
                        ContentUtil.makeToast(getActivity(), "回话过期，请重新登录！");
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("info", "-----onError-----");
                // Network failures show a busy message and do not retry.
                ContentUtil.makeToast(getActivity(), "系统繁忙");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.e("info", "----onCancelled------");
            }

            @Override
            public void onFinished() {
                Log.e("info", "----onFinished-------");
            }
        });
    }

    /**
     * Locks the monitor button and shows the timer. A background thread then sleeps a second
     * before each of 60 messages, counting 59 down to 0, so the countdown lasts about a minute and
     * all view work stays in the handler.
     */
    private void sendMessage() {
        Log.e("info", "-------sendMessage--------");
        monit.setEnabled(false);
        iamge.setImageResource(R.drawable.back_round_th);
        timeView.setVisibility(View.VISIBLE);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 59; i >= 0; i--) {
                    try {
                        Thread.sleep(1000);
                        Message msg = handler.obtainMessage();
                        msg.arg1 = i;
                        handler.sendMessage(msg);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt from onDestroy ends the countdown early.
                        return;
                    }

                }
            }
        });
        thread.start();
    }

    /**
     * Built with no Looper argument, the handler binds to the thread that creates the fragment, so
     * view updates run on that thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // For example, arg1 57 only shows "57S", while arg1 55 also re-fetches; ticks 55, 50
            // and so on down to 5 give eleven refreshes in one countdown.
            if (msg.arg1 != 0) {
                String time = msg.arg1 + "S";
                monit.setEnabled(false);
                timeView.setText(time);
                if (msg.arg1 % 5 == 0) {
                    isFirst = true;
                    getGpsData();
                }
            } else {
                // At zero the car marker and car state are cleared and the flags reset, so the
                // next fix puts the phone marker back and recentres on it.
                if (mMarker != null) {
                    mMarker.remove();
                }
                monit.setEnabled(true);
                timeView.setText("60S");
                timeView.setVisibility(View.GONE);
                iamge.setImageResource(R.mipmap.vehicle_monitor);
                end = null;
                isMonit = "0";
                // initLoc only creates a client when none exists, so this has an effect only after
                // a pause has destroyed the client.
                initLoc();
                isFirst = true;
                isFirstLoc = false;
            }
        }
    };


    private void setListeners() {
        locationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same rule as onLocationChanged: the car while a monitored round is
                // shown, and the phone otherwise.
                if (isMonit != null && isMonit.equals("0")) {
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
                } else if (isMonit != null && isMonit.equals("1")) {
                    if (!isFirstLoc) {
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
                    } else {
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(end));
                    }
                }
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infrom.setVisibility(View.GONE);
                // Saving isCheck hides the notice for later sessions as well as this one.
                editor.putBoolean("isCheck", true);
                editor.commit();
            }
        });
        monit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(getActivity(), "monitor");
                // The flags are set before the request and isFirstLoc right after it; the response
                // arrives asynchronously, so every flag is in place before it is handled.
                isSend = true;
                isFirst = true;
                isInfoWindow = true;
                getGpsData();
                isFirstLoc = true;
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(getActivity(), "find_car");
                // Searching needs car mode and a known car number, and both come from a successful
                // fetch.
                if (isMonit != null && isMonit.equals("1") && title != null) {
                    Intent intent = new Intent(getActivity(), SearchCarActivity.class);
                    intent.putExtra("title", title);
                    startActivity(intent);
                } else {
                    ContentUtil.makeToast(getActivity(), "暂无GPS信息");
                }

            }
        });

        stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(getActivity(), "dynamic_car");
                startActivity(new Intent(getActivity(), GpsStateActivity.class));
                // Finishes the host activity after launching the state screen, so Back does not
                // return here.
                getActivity().finish();
            }
        });
    }

    private MarkerOptions getMarkerOptions(LatLng latLng) {
        MarkerOptions options = new MarkerOptions();
        options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.car_el));
        options.position(latLng);
        // An anchor of 0.5, 0.5 centres the car icon on its coordinate.
        options.anchor(0.5f, 0.5f);
        options.snippet("沪A12345");
        options.period(60);
        return options;
    }

    /**
     * Returning a full custom view here means the map never asks getInfoContents, which can return
     * null.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = getActivity().getLayoutInflater().inflate(
                R.layout.marker_demo, null);
        render(infoWindow);
        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    public void render(View view) {
        TextView textView = (TextView) view.findViewById(R.id.marker_text);
        textView.setText(title);
    }

    /**
     * Remembers the tapped marker so a map tap can hide its popup; returning false keeps the map's
     * default marker handling.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        mMarker = marker;
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (mMarker != null) {
            mMarker.hideInfoWindow();
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    /**
     * MapView needs each lifecycle event forwarded to it, and these overrides do that.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("座驾");
        // Rebuilds the location client that onPause destroyed through deactivate.
        initLoc();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("座驾");
        mMapView.onPause();
        // Stops and destroys the client and sets it to null, so onResume builds a new one and no
        // fixes arrive while paused.
        deactivate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupting the countdown thread stops it from posting to the handler after the
        // fragment is destroyed.
        if (thread != null) {
            thread.interrupt();
        }
        mMapView.onDestroy();
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
        }
    }

    /**
     * The map calls this when the location layer is enabled; the listener is stored and the client
     * is started.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        initLoc();
    }

    /**
     * 定位激活
     */
    private void initLoc() {
        // Later calls do nothing while a client exists, which keeps two clients from delivering
        // fixes at once.
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(getActivity());
            //设置定位回调监听
            mLocationClient.setLocationListener(this);
            //初始化定位参数
            mLocationOption = new AMapLocationClientOption();
            //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为电池节省模式，Device_Sensors是仅设备模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setNeedAddress(true);
            // Continuous mode delivers a fix every 2000 ms, but only fixes that arrive while
            // isFirst is set move the map.
            mLocationOption.setOnceLocation(false);
            mLocationOption.setWifiActiveScan(true);
            // Mock locations are rejected.
            mLocationOption.setMockEnable(false);
            //设置定位间隔,单位毫秒
            mLocationOption.setInterval(2000);
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.startLocation();//启动定位
        }
    }

    /**
     * 停止定位
     */

    @Override
    public void deactivate() {
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }
}
