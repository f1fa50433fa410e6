// Stand-in for the JPush push SDK: a push service, not rebuilt here. No connection, thread or
// receiver is started.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }
}
