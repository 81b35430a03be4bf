/*
 * Boots the app under Robolectric from its launcher intent and prints the text of any dialog the
 * first screen shows. With -Dagree=true it clicks that dialog's R.id.tv_agree view. It then runs
 * the main looper until the first screen finishes, or for at most 40 rounds, and builds each
 * activity that was started in the meantime. Last, it prints the text of every toast shown.
 */
package com.telvaren.xdj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.weex.WXSDKInstance;
import com.telvaren.xdj.commons.util.WeexInstances;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as the launcher does and prints what the screen shows. Not part
 * of the test suite: run it with  mvn -q test -Dtest=Launch  (add -Dagree=true to tap Agree).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager picks the manifest's launcher activity for this package, and
        // printing the intent shows which one was chosen.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Launcher intent: " + launcher);
        Activity splash = start(launcher);
        // The shadow keeps the most recently shown AlertDialog, so this is null when the first
        // screen opened none.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
            // Boolean.getBoolean reads a system property, so only -Dagree=true clicks; a missing
            // or other value leaves the dialog open.
            if (Boolean.getBoolean("agree")) {
                System.out.println("-> tap 同意");
                dialog.getWindow().findViewById(R.id.tv_agree).performClick();
            }
        }
        // Each round moves the looper clock on by 250 ms, so 40 rounds give about 10 s of app
        // time. The short real sleep lets background threads post their work back before the next
        // round.
        for (int i = 0; i < 40 && !splash.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
        // getNextStartedActivity removes each recorded start as it returns it, so this loop drains
        // the queue.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("Started: " + next);
            Activity page = start(next);
            for (WXSDKInstance instance : WeexInstances.getInstanceList()) {
                // A page is matched to its Weex instance through the context the instance was
                // created with.
                if (instance.getContext() == page) System.out.println("  Weex page hosting " + instance.getBundleUrl());
            }
        }
        for (Toast toast : shadowOf(app).getShownToasts()) {
            // A toast with a custom view keeps its text inside that view. A plain toast keeps it
            // in the shadow's private "text" field, which is read by reflection.
            if (toast.getView() != null) print(toast.getView(), "Toast: ");
            else System.out.println("Toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
        }
    }

    /**
     * Resolves the intent to an activity class name, then setup() creates, starts, resumes and
     * shows the activity before it is returned.
     */
    private static Activity start(Intent intent) throws Exception {
        android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("Screen: " + type.getName());
        return activity;
    }

    /**
     * Walks the view tree depth first. Every level uses the same indent, so the output is a flat
     * list of the visible texts.
     */
    private static void print(View view, String indent) {
        // Returning here also skips every child, so nothing inside a hidden container is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // A text view with a click listener is printed in brackets, e.g. "[OK]", to mark it as
            // something to tap.
            boolean button = view.hasOnClickListeners();
            System.out.println(indent + (button ? "[" : "") + ((TextView) view).getText() + (button ? "]" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
