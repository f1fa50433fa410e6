// Stand-in for the WeChat SDK's API factory: a billing service, not rebuilt here. The IWXAPI it makes
// says WeChat is not installed unless a test's own call to setWXAppInstalled(true) says so (the app
// never calls it). When "installed", sendReq keeps the request (getLastReq) and nothing more:
// no payment ever succeeds through it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    private static volatile boolean wxAppInstalled;
    private static volatile PayReq lastReq;

    /** For tests only: whether the stand-in WeChat app is installed (and supports payment). */
    public static void setWXAppInstalled(boolean installed) {
        wxAppInstalled = installed;
    }

    /** For tests only: the last request sent to WeChat, or null. */
    public static PayReq getLastReq() {
        return lastReq;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXAPI();
    }

    private static class WXAPI implements IWXAPI {
        @Override
        public boolean registerApp(String appId) {
            return wxAppInstalled;
        }

        @Override
        public boolean isWXAppInstalled() {
            return wxAppInstalled;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return wxAppInstalled;
        }

        @Override
        public boolean sendReq(PayReq req) {
            if (!wxAppInstalled) {
                return false;
            }
            lastReq = req;
            return true;
        }
    }
}
