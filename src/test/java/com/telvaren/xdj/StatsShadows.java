/*
 * Robolectric shadows replace the static Baidu StatService and Umeng MobclickAgent methods below,
 * so each call appends one text line to the shared calls list instead of reaching the SDK. Nothing
 * here clears the static list, so entries carry over between tests unless a test empties it.
 */
package com.telvaren.xdj;

import android.content.Context;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Test shadows that record what reaches the stats SDKs. */
public class StatsShadows {
    /**
     * Each entry is the method name followed by its arguments joined with spaces, with the Context
     * dropped and null shown as "null"; onEvent(ctx, "share", "wx") records "onEvent share wx".
     */
    public static final List<String> calls = new ArrayList<>();

    /**
     * isInAndroidSdk is false because the shadowed classes come from third-party libraries, not
     * the Android framework.
     */
    @Implements(value = StatService.class, isInAndroidSdk = false)
    public static class ShadowStatService {
        @Implementation
        protected static void onEvent(Context context, String id, String label) {
            calls.add("onEvent " + id + " " + label);
        }

        @Implementation
        protected static void onEventDuration(Context context, String id, String label, long duration) {
            calls.add("onEventDuration " + id + " " + label + " " + duration);
        }

        @Implementation
        protected static void onEventStart(Context context, String id, String label) {
            calls.add("onEventStart " + id + " " + label);
        }

        @Implementation
        protected static void onEventEnd(Context context, String id, String label) {
            calls.add("onEventEnd " + id + " " + label);
        }

        @Implementation
        protected static void onPageStart(Context context, String page) {
            calls.add("onPageStart " + page);
        }

        @Implementation
        protected static void onPageEnd(Context context, String page) {
            calls.add("onPageEnd " + page);
        }
    }

    @Implements(value = MobclickAgent.class, isInAndroidSdk = false)
    public static class ShadowMobclickAgent {
        @Implementation
        protected static void onProfileSignIn(String provider, String userId) {
            // Sign-in entries use a shorter name: onProfileSignIn("QQ", "7") records "signIn QQ
            // 7".
            calls.add("signIn " + provider + " " + userId);
        }

        @Implementation
        protected static void onProfileSignOff() {
            calls.add("signOff");
        }
    }
}
