/*
 * Drives the home, map, find-car and route screens under Robolectric against the local backend.
 * home() can sign the phone in on the backend with a given sid, seeds the same values into
 * preferences and builds MyHomeActivity, keeping its controller so a test can end its lifecycle.
 * Device positions are fed through the shadow LocationManager. Expected map points are GPS
 * coordinates run through AMap's CoordinateConverter. Route tests read the shared AMapNavi path,
 * which dropNavigator destroys after each test.
 */
package com.evnobex;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.evnobex.Activity.BaseActivity;
import com.evnobex.Activity.GpsStateActivity;
import com.evnobex.Activity.MyHomeActivity;
import com.evnobex.Activity.RoutePlanningActivity;
import com.evnobex.Activity.SearchCarActivity;
import com.evnobex.Fragment.MyCarFragment;
import com.evnobex.View.CustomViewPager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.util.MD5;

import java.lang.reflect.Field;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: home tabs, the car on the map, find the car, route to it. */
public class CarTest extends AppTestBase {
    /**
     * Device position in GPS coordinates before conversion, used by the map and route tests.
     */
    private static final double DEV_LAT = 31.2397, DEV_LON = 121.4998;
    /**
     * Kept so a test can pause, stop and destroy home itself.
     */
    private ActivityController<MyHomeActivity> homeController;

    /** Signs the phone in on the backend with the sid (as a sign-in screen would), then opens home. */
    private MyHomeActivity home(String phone, String pwd, String sid, boolean isGps, boolean signIn) throws Exception {
        if (signIn) {
            // The password goes as its MD5 hash; opening and closing the stream is enough to send
            // the request.
            new URL("http://api.carservice.example/v1/member/login?mobilephone=" + phone + "&sid=" + sid
                    + "&password=" + MD5.md5(pwd)).openStream().close();
        }
        // The preferences then hold the same sid, so unless signIn was false, home starts with a
        // session the backend knows.
        restartSignedIn(phone, pwd, sid, isGps);
        homeController = Robolectric.buildActivity(MyHomeActivity.class).setup();
        return homeController.get();
    }

    private static void deviceAt(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        // Simulated on the shadow LocationManager, so listeners registered there receive the fix.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /** A GPS position in the map's coordinates, as the location SDK reports the device and the car is shown. */
    private static LatLng onMap(double lat, double lon) {
        return new CoordinateConverter(app()).from(CoordinateConverter.CoordType.GPS).coord(new LatLng(lat, lon)).convert();
    }

    private static MyCarFragment car(MyHomeActivity home) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
        // position 0 is the car page.
        return (MyCarFragment) home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_view_pager + ":0");
    }

    private static AMap map(MyHomeActivity home) {
        return ((MapView) home.findViewById(R.id.mycar_map)).getMap();
    }

    private static void waitForPref(String key) throws Exception {
        waitFor(() -> prefs().getString(key, null) != null);
    }

    /** Home with the car loaded, then "find car". */
    private SearchCarActivity findCar() throws Exception {
        MyHomeActivity home = home("13800138000", "123456", "s1", true, true);
        // Waits until the car's plate is stored, which marks the car data as loaded.
        waitForPref("carNum");
        click(home, R.id.frag_relative_search);
        return waitForNext(home, SearchCarActivity.class);
    }

    private static AMapNaviPath waitForPath() throws Exception {
        AMapNavi navi = AMapNavi.getInstance(app());
        // Waits for a path whose navigation has started, not just one that has been computed.
        waitFor(() -> navi.getNaviPath() != null && navi.getNaviPath().isNaviStarted());
        return navi.getNaviPath();
    }

    /** The route screens are not destroyed here: drop the navigator they share, as their onDestroy would. */
    @After
    public void dropNavigator() {
        // AMapNavi is one instance shared across the process, so a path left over would satisfy
        // the next test's wait.
        AMapNavi.getInstance(app()).destroy();
    }

    private static int color(View v) {
        // Tab backgrounds must be plain ColorDrawables; any other drawable fails the cast.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void homeTabsSwapPageIconsAndBackgroundsAndFirstBackAsksAgain() throws Exception {
        MyHomeActivity home = home("13800138000", "123456", "s1", true, true);
        CustomViewPager pager = (CustomViewPager) home.findViewById(R.id.home_view_pager);
        int[] tabs = {R.id.home_relative_on, R.id.home_relative_tw, R.id.home_relative_sh};
        int[] icons = {R.id.my_home_car, R.id.my_home_rules, R.id.my_home_set};
        int[][] art = {{R.mipmap.my_car_on, R.mipmap.my_car_normal}, {R.mipmap.my_rules_on, R.mipmap.my_rules_normal},
                {R.mipmap.my_set_on, R.mipmap.my_set_normal}};
        int on = home.getResources().getColor(R.color.back_ground_color);
        int off = home.getResources().getColor(R.color.back_ground_w);
        // The order 1, 2, 0 makes every click change the tab and ends on the car tab.
        for (int t : new int[]{1, 2, 0}) {
            click(home, tabs[t]);
            assertEquals(t, pager.getCurrentItem());
            for (int i = 0; i < 3; i++) {
                // The selected tab shows its _on art, every other tab its _normal art.
                assertEquals(art[i][i == t ? 0 : 1], shadowOf(((ImageView) home.findViewById(icons[i])).getDrawable()).getCreatedFromResId());
                // The selected tab gets back_ground_color, the others back_ground_w.
                assertEquals(i == t ? on : off, color(home.findViewById(tabs[i])));
            }
        }
        // onKeyDown returns true: the first back press is consumed and only toasts.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // a later back press within two seconds would end the JVM: wait until the window has passed
        Field exit = BaseActivity.class.getDeclaredField("isExit");
        exit.setAccessible(true);
        // Polls the private static isExit in BaseActivity until it turns false again.
        waitFor(() -> !(Boolean) exit.get(null));
    }

    @Test
    public void carOnMapIsConvertedStoredAndMonitored() throws Exception {
        deviceAt(DEV_LAT, DEV_LON);
        MyHomeActivity home = home("13800138000", "123456", "s1", true, true);
        AMap map = map(home);
        // The camera starts centred on the converted device position at zoom 17.
        assertEquals(17f, map.getCameraPosition().zoom, 0);
        assertEquals(onMap(DEV_LAT, DEV_LON).latitude, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(onMap(DEV_LAT, DEV_LON).longitude, map.getCameraPosition().target.longitude, 1e-9);
        waitForPref("carNum");
        assertEquals("沪A12345", prefs().getString("carNum", null));
        double lat = Double.parseDouble(prefs().getString("latitude", null));
        double lon = Double.parseDouble(prefs().getString("longitude", null));
        // The stored car position is the backend's GPS fix 31.230416, 121.473701 after conversion,
        // kept as text.
        assertEquals(onMap(31.230416, 121.473701).latitude, lat, 1e-9);
        assertEquals(onMap(31.230416, 121.473701).longitude, lon, 1e-9);
        // isGps and not yet checked: the notice shows; "got it" hides it and stores isCheck
        assertEquals(View.GONE, home.findViewById(R.id.mycar_text_state).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.frag_relative_infrom).getVisibility());
        click(home, R.id.frag_view_draw);
        assertEquals(View.GONE, home.findViewById(R.id.frag_relative_infrom).getVisibility());
        assertTrue(prefs().getBoolean("isCheck", false));
        // monitor: the car marker with the plate, a countdown asking for the position every 5 seconds
        MapView mapView = (MapView) home.findViewById(R.id.mycar_map);
        click(home, R.id.frag_relative_monit);
        // Waits until the map view has a single child, the view that shows the plate.
        waitFor(() -> mapView.getChildCount() == 1);
        assertEquals("沪A12345", text(mapView.getChildAt(0), R.id.marker_text));
        assertEquals(lat, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(lon, map.getCameraPosition().target.longitude, 1e-9);
        // Two markers while monitoring; after the reset below only one is left.
        assertEquals(2, map.getMapScreenMarkers().size());
        assertEquals(View.VISIBLE, home.findViewById(R.id.frag_view_time).getVisibility());
        assertFalse(home.findViewById(R.id.frag_relative_monit).isEnabled());
        // Removing carNum makes the next position request visible when it stores the plate again.
        prefs().edit().remove("carNum").commit();
        waitForPref("carNum"); // asked again at a multiple of 5 seconds
        // The label is seconds with an "S" suffix; a request 5 seconds in leaves it at 51 to 55.
        int left = Integer.parseInt(text(mapView.getRootView(), R.id.frag_view_time).replace("S", ""));
        assertTrue(left <= 55 && left > 50);
        // the countdown's last tick resets the monitor
        MyCarFragment car = car(home);
        // The final tick is sent by hand instead of waiting out the countdown: arg1 0 is the last
        // tick.
        Message last = car.handler.obtainMessage();
        last.arg1 = 0;
        // Called directly, so it runs at once on the test thread.
        car.handler.handleMessage(last);
        assertEquals(View.GONE, home.findViewById(R.id.frag_view_time).getVisibility());
        assertTrue(home.findViewById(R.id.frag_relative_monit).isEnabled());
        assertEquals(1, map.getMapScreenMarkers().size());
        // leaving home ends the countdown: no more ticks come
        homeController.pause().stop().destroy();
        // Sleeps around an idle so that any tick posted with a delay would have come due; then
        // none may remain queued.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1500);
        // Checks for queued messages whose what is 0.
        assertFalse(car.handler.hasMessages(0));
    }

    @Test
    public void noPositionToastsAndGpsStateLinkOpensGpsState() throws Exception {
        // Second phone with isGps false, so the car has no position, the state link shows and the
        // notice stays hidden.
        MyHomeActivity home = home("13900139000", "654321", "s2", false, true);
        waitForToast("暂无GPS信息");
        assertEquals(View.VISIBLE, home.findViewById(R.id.mycar_text_state).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.frag_relative_infrom).getVisibility());
        // Reset so the next toast can only come from the search click.
        ShadowToast.reset();
        click(home, R.id.frag_relative_search);
        assertEquals("暂无GPS信息", ShadowToast.getTextOfLatestToast());
        // Without a position, find car only toasts and starts no screen.
        assertNull(shadowOf(home).getNextStartedActivity());
        click(home, R.id.mycar_text_state);
        waitForNext(home, GpsStateActivity.class);
        // Home finishes once it opens the GPS state screen.
        assertTrue(home.isFinishing());
    }

    @Test
    public void expiredSessionSignsInAgainAndLoadsTheCar() throws Exception {
        // signIn false: the sid "old" is stored but was never given to the backend, so the first
        // car request meets an unknown session.
        MyHomeActivity home = home("13800138000", "123456", "old", true, false);
        waitForPref("carNum");
        assertEquals("沪A12345", prefs().getString("carNum", null));
        // The app signs in again by itself and does not go to the sign-in screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void findCarWalksToTheStoredCarFromTheDevice() throws Exception {
        deviceAt(DEV_LAT, DEV_LON);
        SearchCarActivity search = findCar();
        assertEquals("沪A12345", text(search.getWindow().getDecorView(), R.id.search_text_number));
        // Starts without choosing a mode, and the path below is a walk.
        click(search, R.id.search_text_start);
        waitForNext(search, RoutePlanningActivity.class);
        AMapNaviPath path = waitForPath();
        assertTrue(path.isWalk());
        // The route starts at the converted device position and ends at the stored car position.
        assertEquals(onMap(DEV_LAT, DEV_LON).latitude, path.getStartPoint().getLatitude(), 1e-9);
        assertEquals(onMap(DEV_LAT, DEV_LON).longitude, path.getStartPoint().getLongitude(), 1e-9);
        assertEquals(Double.parseDouble(prefs().getString("latitude", null)), path.getEndPoint().getLatitude(), 1e-9);
        assertEquals(Double.parseDouble(prefs().getString("longitude", null)), path.getEndPoint().getLongitude(), 1e-9);
    }

    @Test
    public void driveStrategiesOneCheckedAtATimePlanTheChosenOne() throws Exception {
        deviceAt(DEV_LAT, DEV_LON);
        SearchCarActivity search = findCar();
        ListView list = (ListView) search.findViewById(R.id.search_listview);
        // Choosing drive shows the strategy list and moves the mark from walk to drive.
        click(search, R.id.search_layout_drive);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_image_drive_te).getVisibility());
        assertEquals(View.INVISIBLE, search.findViewById(R.id.search_image_walk_te).getVisibility());
        for (int k = 0; k < 6; k++) {
            // Item views are made fresh from the adapter with a null convertView, so each check
            // reads the adapter's current state.
            list.performItemClick(list.getAdapter().getView(k, null, list), k, k);
            for (int j = 0; j < 6; j++) {
                assertEquals(j == k ? View.VISIBLE : View.INVISIBLE,
                        list.getAdapter().getView(j, null, list).findViewById(R.id.search_car_image_check).getVisibility());
            }
            click(search, R.id.search_text_start);
            // Taken at once so each round checks its own intent: type 0 is drive and driveMode is
            // the clicked row.
            Intent next = shadowOf(search).getNextStartedActivity();
            assertEquals(0, next.getIntExtra("type", -1));
            assertEquals(k, next.getIntExtra("driveMode", -1));
        }
        // Row 5 was chosen last, so the planned drive uses strategy 5.
        click(search, R.id.search_text_start);
        waitForNext(search, RoutePlanningActivity.class);
        AMapNaviPath path = waitForPath();
        assertFalse(path.isWalk());
        assertEquals(5, path.getStrategy());
        // walk again: the list hides and the route is a walk
        click(search, R.id.search_layout_walk);
        assertEquals(View.INVISIBLE, list.getVisibility());
        click(search, R.id.search_text_start);
        // type 1 marks a walk.
        assertEquals(1, shadowOf(search).getNextStartedActivity().getIntExtra("type", -1));
    }

    @Test
    public void routeWithoutDevicePositionToastsPlanningFailed() throws Exception {
        // No deviceAt here: without a device fix, planning fails with a toast and no path is set.
        SearchCarActivity search = findCar();
        click(search, R.id.search_text_start);
        waitForNext(search, RoutePlanningActivity.class);
        waitForToast("路线规划失败");
        assertNull(AMapNavi.getInstance(app()).getNaviPath());
    }
}
