/*
 * Robolectric tests for the home screen's "mine" tab and the message and order list screens it
 * opens, checked against the backend data the tests run on. mineTab signs in a member, stores a
 * plate and switches tabs. rows, listed and row read a pull-to-refresh list's own adapter, so a
 * test can wait for a row count and then inflate each row to read its fields. assertMinutesAgo
 * checks a shown timestamp against the current time, and pullDown sends a drag gesture.
 * expiredSession runs one session-expiry scenario for both list screens.
 */
package com.evnobex;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.evnobex.Activity.LoginActivity;
import com.evnobex.Activity.MessageActivity;
import com.evnobex.Activity.MyHomeActivity;
import com.evnobex.Activity.MySet.MySetActivity;
import com.evnobex.Activity.RecordActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: the "mine" tab, messages and orders. */
public class MineTest extends AppTestBase {

    /** Home of the seeded paid member, on the "mine" tab. */
    private static MyHomeActivity mineTab() {
        restartSignedIn("13800138000", "123456", "sid-mine", true);
        // The plate is stored before the activity is created, because the tab shows it in
        // frag_view_num, as the first test asserts.
        prefs().edit().putString("carNum", "沪A12345").commit();
        MyHomeActivity home = Robolectric.setupActivity(MyHomeActivity.class);
        // home_relative_sh switches the home screen to the "mine" tab.
        click(home, R.id.home_relative_sh);
        return home;
    }

    /**
     * The list view wraps its adapter in a HeaderViewListAdapter when it has headers or footers.
     * Unwrapping it makes getCount and getView refer to data rows only, so a loading header is not
     * counted as a message.
     */
    private static ListAdapter rows(Activity screen, int id) {
        ListAdapter a = ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView().getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * The adapter is looked up again on every call, so the condition sees rows that arrive after
     * the request completes.
     */
    private static Callable<Boolean> listed(final Activity screen, final int id, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return rows(screen, id).getCount() == count;
            }
        };
    }

    /** Row i as the list draws it. */
    private static View row(Activity screen, int id, int i) {
        PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(id);
        // A null convertView makes the adapter inflate a fresh row. The real list is passed as the
        // parent so the row's layout parameters resolve.
        return rows(screen, id).getView(i, null, list.getRefreshableView());
    }

    /** The shown time is the backend's start less the given minutes. */
    private static void assertMinutesAgo(long minutes, String shown) throws Exception {
        // The shown text must match this pattern exactly, or parse throws and the test fails.
        long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(shown).getTime();
        // Example: 30 minutes gives now minus 1,800,000 ms.
        long expected = new Date().getTime() - minutes * 60000L;
        // The two-minute window allows for the seconds between seeding and the check. The shown
        // string is used as the failure message.
        assertTrue(shown, Math.abs(time - expected) < 120000L);
    }

    private static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        // The pointer starts at y=100 and ends at y=800, a 700-pixel downward drag, at a fixed x
        // of 200.
        float[] ys = {100, 130, 200, 400, 800};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Each step is 20 ms after the previous one, so the release at t+200 comes after the
            // last move at t+80.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 200, ys[i], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 200, 800, 0));
    }

    @Test
    public void mineTabShowsAccountAndOpensItsScreens() throws Exception {
        MyHomeActivity home = mineTab();
        View root = home.getWindow().getDecorView();
        assertEquals("13800138000", text(root, R.id.frag_view_phone));
        assertEquals("沪A12345", text(root, R.id.frag_view_num));
        int[] rowIds = {R.id.frag_relative_news, R.id.frag_relative_commission, R.id.frag_relative_set};
        // Entries pair with rowIds by index, so both arrays must stay the same length and order.
        Class<?>[] screens = {MessageActivity.class, RecordActivity.class, MySetActivity.class};
        for (int i = 0; i < rowIds.length; i++) {
            click(home, rowIds[i]);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent from its own click.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void messagesListedAndPullDownAsksAgain() throws Exception {
        MyHomeActivity home = mineTab();
        click(home, R.id.frag_relative_news);
        MessageActivity messages = waitForNext(home, MessageActivity.class);
        waitFor(listed(messages, R.id.message_pull_refresh, 3));
        // Each entry holds a title, the content and how many minutes before now the message is
        // dated. The list is expected in this order, newest first.
        String[][] seeded = {{"违章提醒", "请定期查询车辆违章记录，及时处理。", "30"},
                {"服务通知", "GPS设备激活后即可在地图上查看车辆位置。", "600"},
                {"欢迎使用", "欢迎使用车辆GPS服务，陛下的爱车尽在掌握。", "2880"}};
        for (int i = 0; i < seeded.length; i++) {
            View row = row(messages, R.id.message_pull_refresh, i);
            assertEquals(seeded[i][0], text(row, R.id.message_text_title));
            assertEquals(seeded[i][1], text(row, R.id.message_text_content));
            assertMinutesAgo(Long.parseLong(seeded[i][2]), text(row, R.id.message_text_time));
        }

        // This is the dialog from the first load. The pull must open a new one, which is showing
        // at first, and the test then waits for it to close.
        final Dialog first = ShadowDialog.getLatestDialog();
        pullDown(messages.findViewById(R.id.message_pull_refresh));
        final Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(first, again);
        assertTrue(again.isShowing());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !again.isShowing();
            }
        });
        // The count stays at 3 after the reload, so refreshed rows replace the list instead of
        // being added to it.
        assertEquals(3, rows(messages, R.id.message_pull_refresh).getCount());
    }

    @Test
    public void ordersShowTheMembersOrder() throws Exception {
        MyHomeActivity home = mineTab();
        click(home, R.id.frag_relative_commission);
        RecordActivity record = waitForNext(home, RecordActivity.class);
        waitFor(listed(record, R.id.record_pull_refresh, 1));
        View row = row(record, R.id.record_pull_refresh, 0);
        assertEquals("申城车联服务有限公司", text(row, R.id.gps_order_text_company));
        assertEquals("订单号：GPS2024030100001", text(row, R.id.gps_order_text_number));
        assertEquals("GPS定位器一台（含一年服务）", text(row, R.id.gps_order_text_memo));
        // The seeded order is dated 43190 minutes before now, within the two-minute window.
        assertMinutesAgo(43190, text(row, R.id.gps_order_text_time));
    }

    /**
     * An unknown sid with the stored phone and password: the screen logs in again and lists; without them it
     * says the session expired and opens the login screen.
     */
    private void expiredSession(Class<? extends Activity> screen, int listId, int count) throws Exception {
        // Phase one: the stored phone and password let the screen sign in again and load its rows.
        restartSignedIn("13800138000", "123456", "sid-unknown-1", true);
        Activity shown = Robolectric.setupActivity(screen);
        waitFor(listed(shown, listId, count));

        // Phase two uses a different unknown sid and no phone or password, so the screen cannot
        // sign in again. It shows the expiry toast, opens LoginActivity and leaves its list empty.
        restartSignedIn(null, null, "sid-unknown-2", true);
        shown = Robolectric.setupActivity(screen);
        waitForToast("回话过期，请重新登录！");
        waitForNext(shown, LoginActivity.class);
        assertEquals(0, rows(shown, listId).getCount());
    }

    @Test
    public void messagesAfterExpiredSession() throws Exception {
        expiredSession(MessageActivity.class, R.id.message_pull_refresh, 3);
    }

    @Test
    public void ordersAfterExpiredSession() throws Exception {
        expiredSession(RecordActivity.class, R.id.record_pull_refresh, 1);
    }
}
