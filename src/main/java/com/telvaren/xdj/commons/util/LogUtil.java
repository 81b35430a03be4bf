package com.telvaren.xdj.commons.util;

import android.util.Log;

import com.telvaren.xdj.BuildConfig;

/**
 * App log: debug and info lines only when the build's LOG_DEBUG is on, errors always.
 */
public class LogUtil {

    private static final String TAG = "xdj";

    /**
     * d and i do nothing when LOG_DEBUG is false.
     */
    public static void d(String msg) {
        if (BuildConfig.LOG_DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (BuildConfig.LOG_DEBUG) {
            Log.i(TAG, msg);
        }
    }

    /**
     * Not gated, so error lines reach Logcat in every build.
     */
    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
