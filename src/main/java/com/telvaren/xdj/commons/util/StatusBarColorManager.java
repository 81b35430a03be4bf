package com.telvaren.xdj.commons.util;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarColorManager {

    private final Activity activity;

    public StatusBarColorManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Colours the status bar. fitsSystemWindows keeps the content below the bar; darkIcons asks
     * for dark status bar icons (for a light colour).
     */
    public void setStatusBarColor(int color, boolean fitsSystemWindows, boolean darkIcons) {
        Window window = activity.getWindow();
        // setStatusBarColor has no effect unless the window draws the system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of the content frame is the layout root set by setContentView. Before
        // that call there is no child, and this step is skipped.
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(fitsSystemWindows);
        }
        DeviceUtils.setDarkStatusBarIcons(window, darkIcons);
    }
}
