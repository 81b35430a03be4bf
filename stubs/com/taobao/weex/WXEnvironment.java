// Stand-in for the Weex SDK (no registry serves it): the environment flags the app reads and sets.
package com.taobao.weex;

import android.app.Application;

public class WXEnvironment {
    public static boolean sRemoteDebugMode;
    public static String sRemoteDebugProxyUrl = "";
    /** Set by WXSDKEngine.initialize; the stand-in has no JS framework to wait for. */
    public static volatile boolean JsFrameworkInit = false;

    static Application sApplication;

    public static Application getApplication() {
        return sApplication;
    }
}
