/*
 * Chooses the first screen at launch from current shared preferences and finishes itself, so Back
 * does not return here. A first run opens LeadActivity. A stored sid and number open home or the
 * GPS state screen, depending on the isGps flag that LoginActivity saves. Anything else opens
 * ObtainNumActivity.
 */
package com.evnobex.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.evnobex.Appcation.MyApp;

/**
 * Launcher: routes by the values stored now (MyApp's fields are cached at process start).
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = ((MyApp) getApplicationContext()).sharedPreferences;
        Class<?> next;
        if (prefs.getBoolean("isFirstRun", true)) {
            next = LeadActivity.class;
        } else if (prefs.getString("sid", null) != null && prefs.getString("number", null) != null) {
            next = prefs.getBoolean("isGps", false) ? MyHomeActivity.class : GpsStateActivity.class;
        } else {
            next = ObtainNumActivity.class;
        }
        startActivity(new Intent(this, next));
        finish();
    }
}
