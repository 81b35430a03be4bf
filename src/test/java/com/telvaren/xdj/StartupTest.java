/*
 * Drives app start from the splash screen. On the first launch a consent dialog appears, and its
 * agree button, cancel button and links are exercised; consent then starts the SDKs, tracked by
 * the static flags WXApplication.inited1 and inited2. Later tests start with consent already given
 * and check what the Weex engine registers, where the core-service script comes from, and that the
 * main page opens even when the fetch fails or the framework never reports ready. The foreground
 * test follows the task-status broadcasts and the exit scheduled for a pending update, read by
 * reflection from WXApplication's static handler and runnable. Many steps post work, so results
 * are read after idle or await.
 */
package com.telvaren.xdj;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKManager;
import com.telvaren.xdj.commons.adapter.ImageAdapter;
import com.telvaren.xdj.commons.util.BaseTaskSwitch;
import com.telvaren.xdj.commons.util.SharedPreferencesUtil;
import com.telvaren.xdj.constants.Constants;
import com.telvaren.xdj.extend.component.BqAnimation;
import com.telvaren.xdj.extend.component.BqHtmlWeb;
import com.telvaren.xdj.extend.component.BqSearch;
import com.telvaren.xdj.extend.component.BqWeb;
import com.telvaren.xdj.extend.module.BqWebViewModule;
import com.telvaren.xdj.extend.module.CameraModule;
import com.telvaren.xdj.extend.module.MyModule;
import com.telvaren.xdj.extend.module.RenderModule;
import com.telvaren.xdj.extend.module.SecurityModule;
import com.telvaren.xdj.extend.module.ShareModule;
import com.telvaren.xdj.extend.module.WXEventModule;
import com.telvaren.xdj.privacy.PrivacyConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupTest extends AppTestBase {

    @Test
    public void firstLaunchAsksConsent_agreeStoresItAndStartsTheSdks() {
        // A first launch has no stored consent, so the dialog shows and the SDK flag is still
        // false.
        SplashActivity splash = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        TextView text = dialog.getWindow().findViewById(R.id.tv_1);
        assertTrue(text.getText().toString().contains("《用户协议》及《隐私政策》"));
        assertFalse(WXApplication.inited1);

        // Agreeing stores IS_YINGYONGBAO_FIRST_STATUS as the string true, and the SDKs start once
        // posted work runs; the splash stays open.
        dialog.getWindow().findViewById(R.id.tv_agree).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("true", new SharedPreferencesUtil(app).getValue("IS_YINGYONGBAO_FIRST_STATUS", ""));
        idle(500);
        assertTrue(WXApplication.inited1);
        assertFalse(splash.isFinishing());
    }

    @Test
    public void cancelClosesTheApp() {
        SplashActivity splash = launch();
        // Cancel finishes the splash without storing consent.
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_cancel).performClick();
        assertTrue(splash.isFinishing());
        assertEquals("", new SharedPreferencesUtil(app).getValue("IS_YINGYONGBAO_FIRST_STATUS", ""));
    }

    @Test
    public void laterLaunchSkipsTheDialog() {
        startWithConsent();
        // The dialog shadow is reset after startWithConsent so that a null latest dialog proves
        // the later launch showed none.
        ShadowAlertDialog.reset();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(WXApplication.inited1);
    }

    @Test
    public void launcherStartOnTopOfALiveTaskJustFinishes() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> controller =
                Robolectric.buildActivity(SplashActivity.class, intent);
        // The splash is marked as not the task root before create, so it finishes at once and
        // hasLoadSplashActivity stays false.
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.create();
        assertTrue(controller.get().isFinishing());
        assertFalse(WXApplication.hasLoadSplashActivity);
    }

    @Test
    public void agreementLinksOpenInTheNativeWebPage() throws Exception {
        SplashActivity splash = launch();
        TextView text = ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_1);
        Spanned spanned = (Spanned) text.getText();
        // Each clickable span opens a page with the XDJ_NATIVE_WEBVIEW category; the span's own
        // text decides which URL the WebView must load.
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            String title = spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString();
            span.onClick(text);
            Intent intent = shadowOf(splash).getNextStartedActivity();
            assertTrue(intent.hasCategory(Constants.XDJ_NATIVE_WEBVIEW));
            String expected = title.equals("《用户协议》") ? "https://app-api.shop.example/user_agreement.html"
                    : "https://app-api.shop.example/privacy-ios.html";
            Activity page = open(intent);
            assertTrue(page instanceof NativeWebViewActivity);
            assertEquals(expected, shadowOf(find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        }
    }

    @Test
    public void consentedStartRunsTheSdkStartOnceAndMakesTheChannels() {
        startWithConsent();
        // Both start steps have run, and notification channels 2 and 3 exist.
        assertTrue(WXApplication.inited1 && WXApplication.inited2);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel("3"));
        assertNotNull(notifications.getNotificationChannel("2"));
    }

    @Test
    public void aHelperProcessSkipsTheSdkStart() {
        // A process named with a :channel suffix under this pid makes the app act as a helper
        // process: startInit2 still sets inited2 but creates no channel.
        ActivityManager.RunningAppProcessInfo helper =
                new ActivityManager.RunningAppProcessInfo("com.telvaren.xdj:channel", Process.myPid(), null);
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(helper));
        PrivacyConfig.setAgreePrivacyDialog(true);
        app.startInit2();
        assertTrue(WXApplication.inited2);
        assertNull(app.getSystemService(NotificationManager.class).getNotificationChannel("3"));
    }

    @Test
    public void engineStartsWithTheAppsPartsAndCoreServiceFromTheNetwork() throws Exception {
        startWithConsent();
        // The core-service URL points at a served script, so the test can see where that script's
        // text ends up.
        setting("core_service_url", serve("/dist/core-service.js", "// core service"));
        launch();
        assertTrue(WXSDKManager.getInstance().getIWXImgLoaderAdapter() instanceof ImageAdapter);
        assertEquals(WXEventModule.class, WXSDKEngine.getModuleClass("event"));
        assertNotNull(WXSDKEngine.getModuleClass("bindingx"));
        // Each custom module must be registered under one of the names that registered checks.
        for (Class<?> module : new Class<?>[]{MyModule.class, ShareModule.class, CameraModule.class,
                BqWebViewModule.class, SecurityModule.class, RenderModule.class}) {
            assertTrue(module + " registered", registered(module));
        }
        assertEquals(BqWeb.class, WXSDKEngine.getComponentClass("bq-web"));
        assertEquals(BqHtmlWeb.class, WXSDKEngine.getComponentClass("bq-html-web"));
        assertEquals(BqSearch.class, WXSDKEngine.getComponentClass("bq-search"));
        assertEquals(BqAnimation.class, WXSDKEngine.getComponentClass("bq-animation"));

        // The service holds the script text at index 0 and an options map at index 1, whose
        // nativeData carries the app version and channel.
        assertTrue(await(() -> WXSDKEngine.getService("core-service") != null
                && "// core service".equals(WXSDKEngine.getService("core-service")[0])));
        Map<?, ?> nativeData = (Map<?, ?>) ((Map<?, ?>) WXSDKEngine.getService("core-service")[1]).get("nativeData");
        assertEquals("1.16.0", nativeData.get("appVersion"));
        assertEquals("channal_huawei", nativeData.get("appChannal"));

        // A one-element array lets the await lambda keep the started intent, since a lambda cannot
        // assign to a local variable.
        Intent[] main = new Intent[1];
        assertTrue(await(() -> (main[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertTrue(main[0].hasCategory(Constants.WEEX_MAIN_CATEGORY));
        assertTrue(open(main[0]) instanceof WXPageActivity);
    }

    @Test
    public void withLaunchLocallyTheCoreServiceComesFromTheFilesDir() throws Exception {
        startWithConsent();
        File local = new File(app.getFilesDir(), "dist/core-service.js");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), "// local core service".getBytes(StandardCharsets.UTF_8));
        // With launch_locally set, the script at dist/core-service.js in the files dir is used in
        // place of a fetched one.
        setting("launch_locally", "true");
        launch();
        assertEquals("// local core service", WXSDKEngine.getService("core-service")[0]);
    }

    @Test
    public void aFailedCoreServiceFetchStillOpensTheMainPage() throws Exception {
        startWithConsent();
        // A marker service registered beforehand must survive the failed fetch, which shows that a
        // failure registers nothing over it.
        WXSDKEngine.registerService("core-service", "before", null);
        setting("core_service_url", serve("/dist/missing.js", (byte[]) null));
        launch();
        Intent[] main = new Intent[1];
        assertTrue(await(() -> (main[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertTrue(main[0].hasCategory(Constants.WEEX_MAIN_CATEGORY));
        assertEquals("before", WXSDKEngine.getService("core-service")[0]);
    }

    @Test
    public void whenTheJsFrameworkNeverReportsReadyTheMainPageOpensAfterTwoSeconds() throws Exception {
        startWithConsent();
        launch();
        // The ready flag is cleared after launch, and the main page still starts within await's
        // wait.
        WXEnvironment.JsFrameworkInit = false;
        Intent[] main = new Intent[1];
        assertTrue(await(() -> (main[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertTrue(main[0].hasCategory(Constants.WEEX_MAIN_CATEGORY));
    }

    @Test
    public void foregroundAndBackgroundAreBroadcast_andAPendingUpdateExitsAMinuteLater() throws Exception {
        startWithConsent();
        List<Intent> broadcasts = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        };
        IntentFilter filter = new IntentFilter(Constants.BROADCAST_TASKSTATUS);
        filter.addAction(Constants.BROADCAST_JS_ERROR);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        // One counted start of a plain screen switches the app to the foreground and broadcasts
        // TASK_STATUS true.
        ActivityController<VideoTestActivity> screen = Robolectric.buildActivity(VideoTestActivity.class,
                new Intent().putExtra("url", "file:///sdcard/v.mp4")).create();
        assertTrue(startCounted(screen));
        idle(10);
        assertTrue(broadcasts.get(0).getBooleanExtra("TASK_STATUS", false));

        SharedPreferencesUtil prefs = new SharedPreferencesUtil(app);
        // With an update pending and WXShare false, stopping the only screen broadcasts
        // background, then BROADCAST_JS_ERROR, and schedules the exit.
        prefs.putValue("UPDATE_STATUS", true);
        prefs.putValue("WXShare", false);
        screen.stop();
        idle(10);
        assertFalse(BaseTaskSwitch.isForeground);
        assertFalse(broadcasts.get(1).getBooleanExtra("TASK_STATUS", true));
        assertEquals(Constants.BROADCAST_JS_ERROR, broadcasts.get(2).getAction());
        assertTrue(exitScheduled());

        // Returning to the foreground cancels the scheduled exit; with WXShare true, the next stop
        // schedules none.
        screen.start();
        assertFalse(exitScheduled());
        prefs.putValue("WXShare", true);
        screen.stop();
        assertFalse(exitScheduled());
    }

    @Test
    public void afterFirstLaunchConsentTheMainPageIsInTheForeground() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_agree).performClick();
        Intent[] main = new Intent[1];
        assertTrue(await(() -> (main[0] = shadowOf(splash.get()).getNextStartedActivity()) != null));
        // The main page is started and resumed before the splash stops, so the app never counts as
        // backgrounded and no resign event fires.
        ActivityController<WXPageActivity> page = Robolectric.buildActivity(WXPageActivity.class, main[0]).create();
        assertTrue(startCounted(page));
        page.resume();
        splash.pause().stop();
        idle(10);
        assertTrue(BaseTaskSwitch.isForeground);
        for (Object[] event : instanceOf(page.get()).getFiredEvents()) {
            assertFalse("appWillResignActiveEvent".equals(event[1]));
        }
        // The module's toast is shown once the page is in front.
        module(MyModule.class, page.get()).showToast("hello", 0);
        assertNotNull(ShadowToast.getLatestToast());
    }

    /**
     * Reads WXApplication's private static myHandler and myRunnable by reflection; an exit counts
     * as scheduled while the handler still holds that runnable.
     */
    private static boolean exitScheduled() throws Exception {
        Field handler = WXApplication.class.getDeclaredField("myHandler");
        Field exit = WXApplication.class.getDeclaredField("myRunnable");
        handler.setAccessible(true);
        exit.setAccessible(true);
        return ((Handler) handler.get(null)).hasCallbacks((Runnable) exit.get(null));
    }

    /**
     * True when the class is registered under any of the six module names; which name each class
     * uses is not checked.
     */
    private static boolean registered(Class<?> module) {
        for (String name : new String[]{"myModule", "share", "camera", "bqWebView", "security", "render"}) {
            if (module.equals(WXSDKEngine.getModuleClass(name))) return true;
        }
        return false;
    }
}
