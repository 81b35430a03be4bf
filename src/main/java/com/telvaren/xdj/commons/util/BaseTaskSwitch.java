package com.telvaren.xdj.commons.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

/**
 * Tells when the app as a whole goes to the foreground (its first activity starts) or to the
 * background (its last started activity stops).
 */
public class BaseTaskSwitch implements Application.ActivityLifecycleCallbacks {

    public static volatile boolean isForeground;

    private final Set<Activity> started = new HashSet<>();
    private volatile OnTaskSwitchListener listener;

    public interface OnTaskSwitchListener {
        void onTaskSwitchToForeground();

        void onTaskSwitchToBackground();
    }

    public static BaseTaskSwitch init(Application application) {
        BaseTaskSwitch taskSwitch = new BaseTaskSwitch();
        application.registerActivityLifecycleCallbacks(taskSwitch);
        return taskSwitch;
    }

    public void setOnTaskSwitchListener(OnTaskSwitchListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started.add(activity) && started.size() == 1) {
            isForeground = true;
            if (listener != null) {
                listener.onTaskSwitchToForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // An activity started before init is not counted, so its stop is not either.
        if (started.remove(activity) && started.isEmpty()) {
            isForeground = false;
            if (listener != null) {
                listener.onTaskSwitchToBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
