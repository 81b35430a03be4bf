package com.telvaren.xdj.commons.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

public class DeviceUtils {

    /**
     * Sets the colour of the status bar icons: "black" or "white". False for any other colour or
     * a context that is not an activity.
     */
    public static boolean changeStatusBarColor(Context context, String color) {
        if (!(context instanceof Activity) || !("black".equals(color) || "white".equals(color))) {
            return false;
        }
        setDarkStatusBarIcons(((Activity) context).getWindow(), "black".equals(color));
        return true;
    }

    static void setDarkStatusBarIcons(Window window, boolean dark) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * "wifi", "mobile" or "none".
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /**
     * {"hasVirtualBar": whether a navigation bar is shown, "height": its height in px}.
     */
    public static Map<String, Object> hasVirtualBarAndHeight(Context context) {
        Activity activity = (Activity) context;
        boolean shown = ScreenUtil.isNavigationBarShown(activity);
        Map<String, Object> data = new HashMap<>();
        data.put("hasVirtualBar", shown);
        data.put("height", shown ? ScreenUtil.getNavigationBarHeight(activity) : 0);
        return data;
    }
}
