/*
 * Tracks activities through the application's lifecycle callbacks, in static state shared by every
 * caller, so init must run before the getters mean anything. Created activities join a list and
 * become current, resumed ones become current, and destroyed ones leave the list; if the destroyed
 * one was current, the newest remaining one takes over.
 */
package com.telvaren.xdj.commons.view;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live activities and the one the user last resumed.
 */
public class MyActivityManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Strong references in creation order, so the last element is the most recently created live
     * activity.
     */
    private static final List<Activity> activities = new ArrayList<>();
    private static WeakReference<Activity> current;
    private static Application registeredWith;

    /**
     * A second call with the same application does nothing, so callbacks are never registered
     * twice; a different application clears the list and current activity first.
     */
    public static void init(Application application) {
        if (registeredWith == application) {
            return;
        }
        registeredWith = application;
        activities.clear();
        current = null;
        application.registerActivityLifecycleCallbacks(new MyActivityManager());
    }

    public static Activity getCurrentActivity() {
        return current == null ? null : current.get();
    }

    public static List<Activity> getAllActivity() {
        return new ArrayList<>(activities);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
        if (getCurrentActivity() == activity) {
            // Falls back to the last-created remaining activity, which may not be the one that
            // will resume next.
            current = activities.isEmpty() ? null : new WeakReference<>(activities.get(activities.size() - 1));
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
