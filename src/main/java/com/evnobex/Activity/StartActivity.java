package com.evnobex.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evnobex.Appcation.MyApp;

/**
 * Launcher: routes by what MyApp cached at start.
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp myApp = (MyApp) getApplicationContext();
        Class<?> next;
        if (myApp.isFirstRun) {
            next = LeadActivity.class;
        } else if (myApp.sid != null && myApp.number != null) {
            next = myApp.isGps ? MyHomeActivity.class : GpsStateActivity.class;
        } else {
            next = ObtainNumActivity.class;
        }
        startActivity(new Intent(this, next));
        finish();
    }
}
