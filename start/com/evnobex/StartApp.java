/*
 * Builds the launcher under Robolectric and follows the activity it starts into the next screen.
 * It runs the main looper for a while so posted work can finish, then walks that screen's view
 * tree depth-first, printing each shown TextView's text and each ViewPager's page position.
 */
package com.evnobex;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnobex.Activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: launches the app's launcher with the real MyApp under Robolectric, its requests going through
 * the backend stand-in on 127.0.0.1 (-Dbackend.port), and prints which screen shows and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // The proxy properties are set before the launcher runs so that HTTP clients honoring the
        // JVM proxy settings reach the local port; without -Dbackend.port the port is 8080.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", System.getProperty("backend.port", "8080"));
        Activity launcher = Robolectric.setupActivity(StartActivity.class);
        // The launcher must start an activity whose intent names an explicit component during
        // setup; that intent is reused below so the next screen receives its extras.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        // 100 rounds of idling the main looper with 20 ms pauses give background work about two
        // seconds to post its results before the tree is read.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("screen: " + screen.getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty text prints the hint in brackets instead; a null hint prints as [null].
            System.out.println("  " + (text.length() > 0 ? text : "[" + ((TextView) view).getHint() + "]"));
        } else if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            ViewPager pager = (ViewPager) view;
            // getCurrentItem is zero-based, so the first of 3 pages prints as page 1 of 3.
            System.out.println("  page " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount());
        }
        // A ViewPager is also a ViewGroup, so the page line comes first and its shown children
        // follow.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
