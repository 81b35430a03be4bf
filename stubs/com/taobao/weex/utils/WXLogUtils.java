// Stand-in for the Weex SDK (no registry serves it): its log helper.
package com.taobao.weex.utils;

import android.util.Log;

public class WXLogUtils {
    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
