/*
 * Application subclass that keeps a static reference to itself and loads saved settings from the
 * "share" preferences into public fields. Once per process start it also sets up xUtils, JPush
 * push, the xUtils database config and Umeng analytics. getInstance and getDaoConfig return null
 * until onCreate has run.
 */
package com.evnobex.Appcation;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;

import org.xutils.DbManager;
import org.xutils.x;

public class MyApp extends Application {

    public SharedPreferences sharedPreferences;
    public String longitude, latitude, number, numStr, type, password, login, sid, carNum;
    public boolean isFirstRun, isCheck, isGps;
    private static MyApp myApp;
    private DbManager.DaoConfig daoConfig;

    public DbManager.DaoConfig getDaoConfig() {
        return daoConfig;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set before the initialisers below run, so getInstance already returns this
        // object while they work.
        myApp = this;
        initApplication();
        x.Ext.init(this);
        x.Ext.setDebug(false);
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        // This only builds the config. A DbManager made from getDaoConfig works on the "car_db"
        // database at version 1.
        daoConfig = new DbManager.DaoConfig()
                .setDbName("car_db")
                .setDbVersion(1)
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    }
                });
        MobclickAgent.setScenarioType(getApplicationContext(), MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    public MyApp() {
    }

    public static synchronized MyApp getInstance() {
        return myApp;
    }

    /**
     * The fields are a one-time snapshot. isFirstRun defaults to true, the other flags to false
     * and the strings to null. Nothing in this class reloads them after later writes to the
     * preferences.
     */
    private void initApplication() {
        sharedPreferences = getSharedPreferences("share", Context.MODE_PRIVATE);
        isFirstRun = sharedPreferences.getBoolean("isFirstRun", true);
        isCheck = sharedPreferences.getBoolean("isCheck", false);
        isGps = sharedPreferences.getBoolean("isGps", false);
        number = sharedPreferences.getString("number", null);
        password = sharedPreferences.getString("password", null);
        type = sharedPreferences.getString("type", null);
        numStr = sharedPreferences.getString("numStr", null);
        latitude = sharedPreferences.getString("latitude", null);
        longitude = sharedPreferences.getString("longitude", null);
        login = sharedPreferences.getString("login", null);
        sid = sharedPreferences.getString("sid", null);
        carNum = sharedPreferences.getString("carNum", null);
    }
}
