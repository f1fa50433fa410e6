// Stand-in for the JPush push SDK: a push service, not rebuilt here. It keeps the debug flag and that
// init was called; no connection, thread or receiver is started.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static boolean debugMode;
    private static boolean initialized;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        initialized = true;
    }
}
