/*
 * Base of the app's Robolectric tests. Before each test it starts a new backend and points the
 * JVM's HTTP proxy at it, so the app's plain HTTP requests reach that backend whatever host they
 * name; after the test it stops the backend. The static helpers reach the app's preferences, seed
 * a signed-in state, and poll the main looper until a condition, a toast or a started activity
 * appears. This polling is how tests wait for network answers.
 */
package com.evnobex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evnobex.Appcation.MyApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh backend stand-in on 127.0.0.1, reached through the JVM's proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // port() below reports the port the backend listens on, and the seed file supplies its
        // data.
        backend = BackendServer.start(0, "stubs/server/backend/seed.txt");
        // Only http.proxyHost and http.proxyPort are set, so https requests are not redirected.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected static MyApp app() {
        return (MyApp) RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        // The same SharedPreferences object the app uses, so writes here are seen by the app and
        // the app's writes are seen by tests.
        return app().sharedPreferences;
    }

    /** Stores the values as a signed-in user has them and starts MyApp again, as on the app's next start. */
    protected static void restartSignedIn(String phone, String password, String sid, boolean isGps) {
        // commit writes all values in one step before onCreate runs below.
        prefs().edit().putBoolean("isFirstRun", false).putString("number", phone).putString("password", password)
                .putString("sid", sid).putBoolean("isGps", isGps).commit();
        // Calls onCreate again on the same application object rather than making a new one.
        app().onCreate();
    }

    /** Runs the main looper, with time for the backend's answers, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds with a 20 ms sleep each, about 10 seconds plus idle time, before the
        // test fails.
        for (int i = 0; i < 500; i++) {
            // Idling first runs tasks posted to the main looper, such as callbacks of finished
            // requests, before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Real sleep gives the backend and the app's network threads time to answer.
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits until the activity starts the given screen, then opens it with that intent. */
    protected static <T extends Activity> T waitForNext(final Activity from, Class<T> screen) throws Exception {
        // A one-element array lets the anonymous Callable hand the intent out.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll removes the started intent it returns, so if a different screen was
                // started first, the asserts below fail.
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertNotNull(next[0].getComponent());
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        // Builds the new screen with the captured intent and runs it through setup, so its extras
        // are seen.
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        // performClick runs the view's click listener at once on this thread.
        activity.findViewById(id).performClick();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
