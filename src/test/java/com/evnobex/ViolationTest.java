/*
 * Robolectric tests for the violations tab on the home screen: the form and its checks, the dialog
 * asking whether to save the vehicle, saved vehicles kept in the xUtils database and shown in a
 * grid, the province and city popups that decide which number fields are shown, and the two result
 * pages of SearchViolationActivity. The home field keeps the activity controller, so a test can
 * pause and resume the activity to make the tab reload saved vehicles. query returns the save
 * dialog or null, answer presses one of its buttons and waits for the result screen, and pickCity
 * drives the two-level city popup.
 */
package com.evnobex;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evnobex.Activity.MyHomeActivity;
import com.evnobex.Activity.Violation.SearchViolationActivity;
import com.evnobex.Bean.FindBreakBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;
import org.xutils.x;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of "violation query": the query form, saved vehicles, the results. */
public class ViolationTest extends AppTestBase {

    /**
     * Set by rulesTab. Tests call pause().resume() on it to make the tab reload the saved
     * vehicles.
     */
    private ActivityController<MyHomeActivity> home;

    /** Signed-in home on the violations tab; the saved vehicles (kept by xUtils across tests) are cleared first. */
    private MyHomeActivity rulesTab() throws Exception {
        restartSignedIn("13800138000", "123456", "s1", true);
        // Rows are deleted before the activity is built, so its grid starts empty.
        db().delete(FindBreakBean.class);
        home = Robolectric.buildActivity(MyHomeActivity.class).setup();
        click(home.get(), R.id.home_relative_tw);
        return home.get();
    }

    private static DbManager db() {
        return x.getDb(app().getDaoConfig());
    }

    /** Clicks the query button and returns the dialog it shows (or null when it only toasts). */
    private static Dialog query(MyHomeActivity a) {
        Dialog before = ShadowDialog.getLatestDialog();
        click(a, R.id.frag_text_query);
        Dialog d = ShadowDialog.getLatestDialog();
        // If no new dialog appeared, or the newest one is not showing, the click only showed a
        // toast.
        if (d == before || !d.isShowing()) {
            return null;
        }
        assertEquals("是否添加为常用车辆？", text(d.getWindow().getDecorView(), R.id.dialog_custom_message));
        return d;
    }

    private static void assertAsks(MyHomeActivity a) {
        Dialog d = query(a);
        assertNotNull(d);
        // The dialog is dismissed without an answer, so no result screen opens.
        d.dismiss();
    }

    private static SearchViolationActivity answer(MyHomeActivity a, Dialog d, int button) throws Exception {
        // Either button opens the results. The positive one saves the vehicle and the negative one
        // does not, as savedVehicleReplacesSamePlateAndOpensFromGrid and
        // resultsOfUnknownPlateTabsAndPullDown show.
        d.findViewById(button).performClick();
        assertFalse(d.isShowing());
        return waitForNext(a, SearchViolationActivity.class);
    }

    private static void assertExtras(SearchViolationActivity s, String city, String plate, String engine, String frame) {
        assertEquals(city, s.getIntent().getStringExtra("cityCode"));
        // "Str" holds the province abbreviation joined to the typed plate, which is also the
        // screen title.
        assertEquals(plate, s.getIntent().getStringExtra("Str"));
        assertEquals(engine, s.getIntent().getStringExtra("engineStr"));
        assertEquals(frame, s.getIntent().getStringExtra("carStr"));
        assertEquals(plate, text(s.getWindow().getDecorView(), R.id.violation_title));
    }

    private static View page(SearchViolationActivity s, int i) {
        ViewPager pager = (ViewPager) s.findViewById(R.id.violation_viewPager);
        // Page 0 holds the unprocessed violations and page 1 the processed ones.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    private static ListView rows(SearchViolationActivity s, int page) {
        return ((PullToRefreshListView) page(s, page).findViewById(R.id.unfinish_pull_refresh)).getRefreshableView();
    }

    private static int rowCount(ListView l) {
        // The refreshable list adds its header and footer to the adapter count, so they are
        // subtracted to count data rows.
        return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    private static PopupWindow popup() {
        return shadowOf(app()).getLatestPopupWindow();
    }

    private static String items(AdapterView<?> v) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < v.getAdapter().getCount(); i++) {
            // Every item view is read as a TextView. A comma follows every item except the last.
            sb.append(((TextView) v.getAdapter().getView(i, null, v)).getText()).append(i + 1 < v.getAdapter().getCount() ? "," : "");
        }
        return sb.toString();
    }

    /** Opens the city popup (it opens once the asset is read) and picks a province and one of its cities. */
    private static AdapterView<?> pickCity(final MyHomeActivity a, int province, int city) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The click is repeated on each check, because clicks made before the city data is
                // read open nothing.
                click(a, R.id.frag_relative_city);
                return popup() != null && popup().isShowing() && popup().getContentView().findViewById(R.id.listView) != null;
            }
        });
        View pop = popup().getContentView();
        ListView provinces = (ListView) pop.findViewById(R.id.listView);
        // The position is also passed as the id. Picking a province fills subListView with its
        // cities.
        provinces.performItemClick(null, province, province);
        ListView cities = (ListView) pop.findViewById(R.id.subListView);
        cities.performItemClick(null, city, city);
        // pop_double_text confirms the choice and closes the popup.
        pop.findViewById(R.id.pop_double_text).performClick();
        assertFalse(popup().isShowing());
        return provinces;
    }

    @Test
    public void queryFromFormShowsUnprocessedViolations() throws Exception {
        MyHomeActivity a = rulesTab();
        type(a, R.id.frag_edit_car_num, "A12345");
        type(a, R.id.frag_engine_edit, "845123");
        SearchViolationActivity s = answer(a, query(a), R.id.dialog_custom_positive);
        // The province and city already set on the form give 沪 and "SH". The frame extra is empty
        // because no frame number was typed.
        assertExtras(s, "SH", "沪A12345", "845123", "");
        final ListView l = rows(s, 0), done = rows(s, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rowCount(l) == 1 && rowCount(done) == 1;
            }
        });
        // Rows are read after the header, which shifts data row 0 to getHeaderViewsCount().
        View row = l.getAdapter().getView(l.getHeaderViewsCount(), null, l);
        assertEquals("3", text(row, R.id.unfinish_view_point));
        assertEquals("200", text(row, R.id.unfinish_view_money));
        assertEquals("未处理", text(row, R.id.unfinish_text_type));
        assertEquals("机动车违反禁止标线指示的", text(row, R.id.unfinish_text_reason));
        assertEquals("上海市黄浦区延安东路", text(row, R.id.unfinish_text_address));
        assertEquals("2024-03-02 08:15:00", text(row, R.id.unfinish_view_rules));
        assertEquals("沪A12345", text(row, R.id.unfinish_view_number));
        row = done.getAdapter().getView(done.getHeaderViewsCount(), null, done);
        assertEquals("已处理", text(row, R.id.unfinish_text_type));
        assertEquals("2024-02-18 17:40:00", text(row, R.id.unfinish_view_rules));
    }

    @Test
    public void savedVehicleReplacesSamePlateAndOpensFromGrid() throws Exception {
        MyHomeActivity a = rulesTab();
        type(a, R.id.frag_edit_car_num, "A12345");
        type(a, R.id.frag_engine_edit, "999999");
        answer(a, query(a), R.id.dialog_custom_positive);
        // Pausing and resuming lets the tab pick up the new saved vehicle before the second query.
        home.pause().resume();
        type(a, R.id.frag_engine_edit, "845123");
        answer(a, query(a), R.id.dialog_custom_positive);
        List<FindBreakBean> saved = db().selector(FindBreakBean.class).findAll();
        // Saving the same plate with a new engine number leaves one row, holding the newer number.
        assertEquals(1, saved.size());
        assertEquals("845123", saved.get(0).getEngineStr());

        home.pause().resume();
        AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.frag_grid_view);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("沪A12345", text(grid.getAdapter().getView(0, null, grid), R.id.find_break_text));
        grid.performItemClick(null, 0, 0);
        assertExtras(waitForNext(a, SearchViolationActivity.class), "SH", "沪A12345", "845123", "");
    }

    @Test
    public void provinceAndCityPopupsSetTheForm() throws Exception {
        MyHomeActivity a = rulesTab();
        click(a, R.id.frag_text_province);
        AdapterView<?> abbr = (AdapterView<?>) popup().getContentView().findViewById(R.id.pop_rules_grid);
        assertTrue(popup().isShowing());
        assertEquals("京,津,沪,琼,宁,川,藏,青,粤,贵,闽,吉,陕,蒙,晋,甘,桂,鄂,赣,浙,苏,新,鲁,皖,湘,冀,辽,黑,豫,渝,云,港,澳,台", items(abbr));
        // Position 8 in the list above is 粤.
        abbr.performItemClick(null, 8, 8);
        assertFalse(popup().isShowing());
        assertEquals("粤", text(a.getWindow().getDecorView(), R.id.frag_text_province));

        View engine = a.findViewById(R.id.frag_relative_engine_num), frame = a.findViewById(R.id.frag_relative_car_num);
        TextView engineEdit = (TextView) a.findViewById(R.id.frag_engine_edit), frameEdit = (TextView) a.findViewById(R.id.frag_car_edit);
        // The city decides which numbers are asked for. Guangzhou hides the engine field and asks
        // for the last 6 of the frame, Beijing asks for the full engine number only, and the first
        // Zhejiang city asks for both.
        assertEquals("上海,北京,广东,浙江", items(pickCity(a, 2, 0)));
        assertEquals("广州,深圳", items((AdapterView<?>) popup().getContentView().findViewById(R.id.subListView)));
        assertEquals("广州", text(a.getWindow().getDecorView(), R.id.frag_text_address));
        assertEquals(View.GONE, engine.getVisibility());
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals("请输入车架号后6位", frameEdit.getHint().toString());

        pickCity(a, 1, 0);
        assertEquals("北京", text(a.getWindow().getDecorView(), R.id.frag_text_address));
        assertEquals(View.VISIBLE, engine.getVisibility());
        assertEquals(View.GONE, frame.getVisibility());
        assertEquals("请输入完整的发动机号", engineEdit.getHint().toString());

        pickCity(a, 3, 0);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals("请输入发动机号后6位", engineEdit.getHint().toString());
        assertEquals("请输入完整的车架号", frameEdit.getHint().toString());
        type(a, R.id.frag_edit_car_num, "A1");
        type(a, R.id.frag_engine_edit, "123456");
        type(a, R.id.frag_car_edit, "LSV1");
        SearchViolationActivity s = answer(a, query(a), R.id.dialog_custom_negative);
        // The plate keeps the 粤 chosen earlier, while the city code comes from the last city
        // picked.
        assertExtras(s, "HZ", "粤A1", "123456", "LSV1");
    }

    @Test
    public void queryNeedsPlateAndEveryShownNumber() throws Exception {
        MyHomeActivity a = rulesTab();
        // With nothing typed, the query only toasts.
        assertEquals(null, query(a));
        assertEquals("请填写汽车完整信息", ShadowToast.getTextOfLatestToast());
        type(a, R.id.frag_edit_car_num, "A12345");
        assertEquals(null, query(a));
        type(a, R.id.frag_engine_edit, "845123");
        assertAsks(a);

        // After this pick the frame field is shown too, so the query is refused until a frame
        // number is typed.
        pickCity(a, 3, 0);
        assertEquals(null, query(a));
        type(a, R.id.frag_car_edit, "123456");
        assertAsks(a);
        // The second Guangdong city still asks. The engine number typed earlier stays in its field
        // but is not needed there.
        pickCity(a, 2, 1);
        assertAsks(a);
        type(a, R.id.frag_edit_car_num, "");
        assertEquals(null, query(a));

        // Each help icon opens a dialog that holds the card image.
        for (int id : new int[] {R.id.frag_engine_image, R.id.frag_car_image}) {
            a.findViewById(id).performClick();
            Dialog card = ShadowDialog.getLatestDialog();
            assertTrue(card.isShowing());
            assertNotNull(card.findViewById(R.id.dialog_image_card));
            card.dismiss();
        }
    }

    @Test
    public void resultsOfUnknownPlateTabsAndPullDown() throws Exception {
        MyHomeActivity a = rulesTab();
        type(a, R.id.frag_edit_car_num, "C00000");
        type(a, R.id.frag_engine_edit, "123456");
        SearchViolationActivity s = answer(a, query(a), R.id.dialog_custom_negative);
        // The negative answer left nothing saved.
        assertTrue(db().selector(FindBreakBean.class).findAll().isEmpty());
        waitForToast("未查询到该车辆信息");
        assertEquals(0, rowCount(rows(s, 0)));

        ViewPager pager = (ViewPager) s.findViewById(R.id.violation_viewPager);
        TextView unfinish = (TextView) s.findViewById(R.id.violation_unfinish), finish = (TextView) s.findViewById(R.id.violation_finish);
        int on = s.getResources().getColor(R.color.blur_mest_color), off = s.getResources().getColor(R.color.gray_text_main);
        // The active tab gets the highlight color and the other the plain color. The processed tab
        // shows the right-hand text and hides the back button, and the unprocessed tab does the
        // reverse.
        finish.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(on, finish.getCurrentTextColor());
        assertEquals(off, unfinish.getCurrentTextColor());
        assertEquals(View.VISIBLE, s.findViewById(R.id.violation_text_right).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.violation_left_back).getVisibility());
        unfinish.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(on, unfinish.getCurrentTextColor());
        assertEquals(off, finish.getCurrentTextColor());
        assertEquals(View.VISIBLE, s.findViewById(R.id.violation_left_back).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.violation_text_right).getVisibility());

        for (int p = 0; p < 2; p++) {
            // Clearing the toasts means the toast checked next has to come from this pull's
            // request.
            ShadowToast.reset();
            PullToRefreshListView list = (PullToRefreshListView) page(s, p).findViewById(R.id.unfinish_pull_refresh);
            // The touch drags from y=0 down to y=2000 and releases there, which puts the list into
            // refreshing.
            int[] ys = {0, 40, 60, 2000};
            for (int i = 0; i < ys.length; i++) {
                list.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, ys[i], 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 2000, 0));
            assertTrue(list.isRefreshing());
            waitForToast("未查询到该车辆信息");
            // Running the main looper for two seconds lets delayed work run before the check that
            // the list has left the refreshing state.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertFalse(list.isRefreshing());
        }
    }
}
