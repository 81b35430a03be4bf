package com.telvaren.xdj.commons.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowInsets;

public class ScreenUtil {

    /**
     * True when the app's display area is shorter than the screen by a navigation bar.
     */
    public static boolean isNavigationBarShown(Activity activity) {
        // getSize leaves out system decorations and getRealSize does not. Only heights are
        // compared, so a bar at the side of a landscape screen gives false.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return getRealScreenHeight(activity) > size.y;
    }

    public static int getNavigationBarHeight(Context context) {
        // Gives the platform's value whether or not a bar is showing, and 0 when the system
        // defines no such dimension.
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getRealScreenHeight(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size.y;
    }

    /**
     * True when the screen has a cutout (notch); known from Android 9 on.
     */
    public static boolean hasNotchScreen(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        // This is null until the decor view is attached, so an early call answers false.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
