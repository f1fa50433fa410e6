/*
 * Robolectric tests check where the launcher routes: to the guide on a fresh install, to home or
 * the GPS state screen for a signed-in user depending on restartSignedIn's last argument, and to
 * the company-code screen once the first-run flag is cleared.
 */
package com.evnobex;

import android.app.Activity;

import com.evnobex.Activity.GpsStateActivity;
import com.evnobex.Activity.LeadActivity;
import com.evnobex.Activity.MyHomeActivity;
import com.evnobex.Activity.ObtainNumActivity;
import com.evnobex.Activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

/** Job 1 of "start, purchase": the launcher routes by the stored values, also when they change in the same process. */
public class StartTest extends AppTestBase {

    private static void assertOpens(Class<? extends Activity> screen) throws Exception {
        // Each call creates a new launcher, so it reads the stored values as they are at that
        // moment.
        Activity launcher = Robolectric.setupActivity(StartActivity.class);
        waitForNext(launcher, screen);
        // The launcher finishes itself after it routes.
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void freshInstallOpensGuide() throws Exception {
        assertOpens(LeadActivity.class);
    }

    @Test
    public void signedInUserOpensHomeOrGpsState() throws Exception {
        restartSignedIn("13800138000", "123456", "s1", true);
        assertOpens(MyHomeActivity.class);
        restartSignedIn("13900139000", "654321", "s2", false);
        assertOpens(GpsStateActivity.class);
    }

    @Test
    public void returningUserWithoutSessionOpensCompanyCode() throws Exception {
        // The first run opens the guide. Clearing isFirstRun in the same process then changes the
        // route, so the launcher rereads the value on each start.
        assertOpens(LeadActivity.class);
        prefs().edit().putBoolean("isFirstRun", false).commit();
        assertOpens(ObtainNumActivity.class);
    }
}
