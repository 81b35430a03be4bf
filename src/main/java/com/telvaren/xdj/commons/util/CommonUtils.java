package com.telvaren.xdj.commons.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.telvaren.xdj.privacy.PrivacyConfig;

public class CommonUtils {

    /**
     * The channel the build was made for: the UMENG_CHANNEL meta-data.
     */
    public static String getAppChannel(Context context) {
        return getApplicationMeta(context, "UMENG_CHANNEL");
    }

    /**
     * A meta-data value of the application, or "" when there is none.
     */
    public static String getApplicationMeta(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The device's ANDROID_ID, read through the privacy guard: "" before consent.
     */
    public static String getDeviceUuid(Context context) {
        return PrivacyConfig.getString2(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSharedPreference(Context context, String key, String defaultValue) {
        return (String) new SharedPreferencesUtil(context).getValue(key, defaultValue);
    }

    public static void setSharedPreference(Context context, String key, String value) {
        new SharedPreferencesUtil(context).putValue(key, value);
    }
}
