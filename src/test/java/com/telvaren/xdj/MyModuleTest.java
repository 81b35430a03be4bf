/*
 * Calls each JS-facing method of MyModule on a real Weex page and checks what it leaves behind:
 * analytics calls, the loading view and toasts, stored preferences, device values, permission
 * requests, downloads, started intents, key interception, batched event hand-over and link routing
 * to the trade and JD SDKs. The @Before method initialises the Weex engine and opens the root
 * page, then binds the module to that page, so every test starts with a fresh page and module.
 * Answers gathers the values each callback receives in call order, and the tests check either the
 * whole list or its last entry. Asynchronous results are polled with await, and timed behaviour is
 * checked by advancing the clock with idle.
 */
package com.telvaren.xdj;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.telvaren.xdj.commons.adapter.ImageAdapter;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcShopPage;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;
import com.telvaren.xdj.commons.util.BaseTaskSwitch;
import com.telvaren.xdj.commons.util.UrlProcessor;
import com.telvaren.xdj.commons.util.SharedPreferencesUtil;
import com.telvaren.xdj.commons.view.LoadingView;
import com.telvaren.xdj.commons.view.MyActivityManager;
import com.telvaren.xdj.constants.Constants;
import com.telvaren.xdj.extend.module.MyModule;
import com.telvaren.xdj.privacy.PrivacyConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The two analytics SDK classes are swapped for StatsShadows, which record each call as a string
 * in StatsShadows.calls. The shadows only take effect on instrumented classes, so the SDK packages
 * are listed here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StatsShadows.ShadowStatService.class, StatsShadows.ShadowMobclickAgent.class},
        instrumentedPackages = {"com.baidu.mobstat", "com.umeng.analytics"})
public class MyModuleTest extends AppTestBase {

    // The root page opened before each test; js is MyModule bound to that page.
    private WXPageActivity page;
    private MyModule js;

    @Before
    public void openPage() throws Exception {
        // The main Weex category, this package and is_root make the intent resolve to the root
        // WXPageActivity, which the cast below depends on.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8080/dist/index.js"))
                .addCategory(Constants.WEEX_MAIN_CATEGORY).setPackage(app.getPackageName()).putExtra("is_root", true);
        WXSDKEngine.initialize(app, new InitConfig.Builder().setImgAdapter(new ImageAdapter()).build());
        page = (WXPageActivity) open(intent);
        js = module(MyModule.class, page);
    }

    @Test
    public void statsCallsReachTheSdksWithTheDefaults() {
        // calls is static and outlives each test, so it is emptied before recording.
        StatsShadows.calls.clear();
        // The null label shows up as "-" in the first expected entry.
        js.logEvent("share", null);
        // An empty event id drops the call: nothing for it appears in the expected list.
        js.logEvent("", "ignored");
        // The negative duration -5 is recorded as 0, and the empty label becomes "-".
        js.logEventWithDuration("watch", "", -5);
        js.logEventStart("load", "home");
        js.logEventEnd("load", "");
        js.logPageStart("home");
        // An empty page name drops logPageEnd, so only "onPageStart home" is expected.
        js.logPageEnd("");
        // An empty provider drops this sign-in; only the "WX" one below reaches the SDK.
        js.logSignIn("u1", "");
        js.logSignIn("u1", "WX");
        js.logSignOff();
        assertEquals(Arrays.asList("onEvent share -", "onEventDuration watch - 0", "onEventStart load home",
                "onEventEnd load -", "onPageStart home", "signIn WX u1", "signOff"), StatsShadows.calls);
        js.setUserIDToBaiduMobStat("42");
        // The id is stored in shared preferences under JS_USER_ID.
        assertEquals("42", new SharedPreferencesUtil(app).getValue("JS_USER_ID", ""));
    }

    @Test
    public void loadingShowsOnThePage_andToastsOnlyInTheForeground() {
        LoadingView loading = page.findViewById(R.id.loading_view);
        // A duration of 0 leaves the loading view up until hideLoading is called.
        js.showLoading("稍等", 0);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals("稍等", loading.getText());
        js.hideLoading();
        assertEquals(View.GONE, loading.getVisibility());
        // With 1000 ms the view hides itself once idle has moved the clock on by that much, even
        // with empty text.
        js.showLoading("", 1000);
        idle(1000);
        assertEquals(View.GONE, loading.getVisibility());

        // The static foreground flag gates toasts: while it is false, no toast is created at all.
        BaseTaskSwitch.isForeground = false;
        js.showToast("hello", 0);
        assertNull(ShadowToast.getLatestToast());
        BaseTaskSwitch.isForeground = true;
        js.showToast("hello", 0);
        // The toast uses a custom layout, so its text is read from R.id.tv_custom_toast.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_custom_toast);
        assertEquals("hello", text.getText().toString());
        // A duration of 0 still keeps the toast for 2000 ms: it is not cancelled at 1999 ms and is
        // cancelled after one more millisecond.
        idle(1999);
        assertFalse(shadowOf(ShadowToast.getLatestToast()).isCancelled());
        idle(1);
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
    }

    @Test
    public void keyValuesRoundTrip_andThePushPayloadIsHandedOverOnce() {
        Answers answers = new Answers();
        js.setJSValue("v1", "k");
        js.getJSValueForKey("k", answers);
        // After removal the getter still answers, with "", which is why two values are expected.
        js.removeJSValueForKey("k");
        js.getJSValueForKey("k", answers);
        assertEquals(Arrays.asList("v1", ""), answers.values);

        // The payload is stored as a JSON string under PUSH. The first read answers it parsed into
        // a JSONObject. The second read never calls back, so the list holds exactly one entry.
        new SharedPreferencesUtil(app).putValue("PUSH", "{\"page\":\"deal/1\"}");
        Answers push = new Answers();
        js.getNotificationUserInfo(push);
        js.getNotificationUserInfo(push);
        assertEquals(1, push.values.size());
        assertEquals("deal/1", ((JSONObject) push.last()).getString("page"));
    }

    @Test
    public void deviceAndAppInfoComeFromTheDevice() {
        Answers answers = new Answers();
        js.getAppVersion(answers);
        js.getAppChannel(answers);
        // Both spellings of the channel getter exist, and each answers a different value.
        js.getAppChannal(answers);
        js.getDeviceOS(answers);
        js.getDeviceProducer(answers);
        js.getPushChannel(answers);
        js.getSupportedFeatures(answers);
        js.getDirectPage(answers);
        // Only the producer depends on the emulated device: it is "producer_" plus Build.BRAND,
        // lowercased. getDirectPage answers "" here.
        assertEquals(Arrays.asList("1.16.0", "huawei", "channal_huawei", "os_android",
                ("producer_" + Build.BRAND).toLowerCase(), "pushBy_ali",
                "jdkepler|new-tmall-shop-open|new-tmall-shop-open-2", ""), answers.values);

        Answers more = new Answers();
        js.getNetworkType(more);
        // The network type depends on the emulated connectivity, so any of the three values is
        // accepted.
        assertTrue(Arrays.asList("wifi", "mobile", "none").contains(more.last()));
        // "black" answers true and sets the light-status-bar flag. "red" below answers false.
        js.setStatusBarColor("black", more);
        assertEquals(true, more.last());
        assertTrue((page.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        js.setStatusBarColor("red", more);
        assertEquals(false, more.last());
        js.getVirtualBarData(more);
        assertTrue(((Map<?, ?>) more.last()).containsKey("hasVirtualBar"));
        assertTrue(js.getStatusHeight() >= 0);
        assertFalse(js.getScreenType());
        js.getTaobaoUTDID(more);
        assertNotNull(more.last());
    }

    @Test
    public void getLocationAsksForPermissionFirst_thenAnswersTheLastKnownLocation() {
        Answers answers = new Answers();
        // Without the permission, the module asks for it and does not call back yet.
        js.getLocation(answers);
        assertTrue(answers.values.isEmpty());
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // The permissions, privacy consent, foreground flag and a GPS fix are all set before the
        // permission result arrives. This lets the pending request read the location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PrivacyConfig.setAgreePrivacyDialog(true);
        BaseTaskSwitch.isForeground = true;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.25);
        location.setLongitude(121.5);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // 0 is PackageManager.PERMISSION_GRANTED. Passing the result to the page lets the pending
        // getLocation continue.
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        idle(10);
        // The location is answered as a JSON string, not as a map.
        JSONObject answer = JSONObject.parseObject((String) answers.last());
        assertEquals(31.25, answer.getDoubleValue("latitude"), 0);
        assertEquals(121.5, answer.getDoubleValue("longitude"), 0);
        js.getLocation(answers);
        // The list equals [last, last] only if there are exactly two identical answers. So once
        // the permission is held, the second call answers directly with the same fix.
        assertEquals(Arrays.asList(answers.last(), answers.last()), answers.values);
    }

    @Test
    public void cacheSizeSumsTheImageCache_andPreloadTellsLoadableFromBroken() throws Exception {
        // The files total 300 + 200 = 500 bytes, which is the size the module must report for the
        // imageCache folder.
        File cache = new File(app.getExternalCacheDir(), "imageCache");
        cache.mkdirs();
        Files.write(new File(cache, "a.png").toPath(), new byte[300]);
        Files.write(new File(cache, "b.png").toPath(), new byte[200]);
        Answers size = new Answers();
        js.caculateCacheSize(size);
        assertTrue(await(() -> !size.values.isEmpty()));
        assertEquals(500L, size.last());

        Answers good = new Answers();
        // Bytes that decode as an image answer true, and a body with no image answers false.
        js.preloadImage(serve("/ok.png", png()), good);
        assertTrue(await(() -> !good.values.isEmpty()));
        assertEquals(true, good.last());
        Answers broken = new Answers();
        js.preloadImage(serve("/broken.png", (byte[]) null), broken);
        assertTrue(await(() -> !broken.values.isEmpty()));
        assertEquals(false, broken.last());
    }

    // A 4x4 bitmap compressed as PNG gives small, valid image bytes.
    static byte[] png() {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void apkDownloadChecksTheMd5_andInstallGoesThroughTheFileProvider() throws Exception {
        byte[] apk = "not really an apk".getBytes();
        // The checksum is computed from the same bytes the server returns.
        String md5 = com.telvaren.xdj.commons.util.MD5.doFinal(new String(apk));
        String url = serve("/app.apk", apk);
        Answers exists = new Answers();
        // Both downloads use the same URL, but only "good" carries the matching checksum. So only
        // good.apk is expected to remain.
        js.downloadApk(url, "bad", "2.0", "00000000000000000000000000000000", (byte) 0);
        js.downloadApk(url, "good", "2.0", md5, (byte) 0);
        // The download runs in the background, so the existence check is repeated until it answers
        // true.
        assertTrue(await(() -> {
            js.determineApkExist("good", exists);
            return Boolean.TRUE.equals(exists.last());
        }));
        js.determineApkExist("bad", exists);
        assertEquals(false, exists.last());

        // Without the install-packages permission, the first call opens the unknown-sources
        // settings screen. Once the permission is granted, the second call starts the installer
        // with a content URI from the FileProvider.
        js.installApk("good");
        assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        js.installApk("good");
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.telvaren.xdj.fileProvider/external_files/Download/good.apk", install.getDataString());
    }

    @Test
    public void navigationCallsOpenTheirScreens() throws Exception {
        js.openFullScreenVideo("http://127.0.0.1:8080/v.mp4");
        // Each started intent is built into its activity to check which screen it reaches.
        assertTrue(open(shadowOf(page).getNextStartedActivity()) instanceof FullScreenVideoActivity);
        js.openFullScreenVideo2("http://127.0.0.1:8080/v.mp4", "标题");
        assertTrue(open(shadowOf(page).getNextStartedActivity()) instanceof FullScreenVideoActivity2);
        assertTrue(js.joinGroup("key1"));
        // joinGroup answers true and starts an intent whose data uses the mqqopensdkapi scheme.
        assertTrue(shadowOf(page).getNextStartedActivity().getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr"));

        // The manager is initialised before the popup is built, so dismissPopViewController can
        // find and finish the popup.
        MyActivityManager.init(app);
        Activity popup = Robolectric.buildActivity(PopupWindowActivity.class,
                new Intent().setData(Uri.parse("http://127.0.0.1:8080/dist/pop.js"))).setup().get();
        js.dismissPopViewController();
        assertTrue(popup.isFinishing());

        SharedPreferencesUtil prefs = new SharedPreferencesUtil(app);
        List<Intent> replaced = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                replaced.add(intent);
            }
        }, new IntentFilter(Constants.BROADCAST_JS_REPLACE));
        // UPDATE_STATUS alone sends no broadcast. Once NEED_NOTIFY is also set, exactly one
        // BROADCAST_JS_REPLACE arrives.
        prefs.putValue("UPDATE_STATUS", true);
        js.clickIndexTab();
        idle(10);
        assertTrue(replaced.isEmpty());
        prefs.putValue("NEED_NOTIFY", true);
        js.clickIndexTab();
        idle(10);
        assertEquals(1, replaced.size());

        js.openWXMiniProgram("gh_1", null, 0);
        // exitApp runs inside assertExits, and afterwards the page is finishing.
        assertExits(js::exitApp);
        assertTrue(page.isFinishing());
    }

    @Test
    public void keysAreInterceptedUntilCancelled_andCollectedEventsAreHandedOverOnce() throws Exception {
        Answers keys = new Answers();
        js.interceptKey2("back", KeyEvent.ACTION_DOWN, keys);
        // While the key is intercepted, dispatchKeyEvent reports the event as consumed, and the
        // callback gets a map holding the key name.
        assertTrue(page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("back", ((Map<?, ?>) keys.last()).get("keyname"));
        js.cancelInterceptKey2("back", KeyEvent.ACTION_DOWN);
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // After cancelInterceptKey2, the same key no longer reaches the callback, so the count
        // stays at 1.
        assertEquals(1, keys.values.size());

        com.taobao.weex.WXSDKEngine.registerComponent("bq-web", com.telvaren.xdj.extend.component.BqWeb.class);
        // A bq-web component is created on the page's Weex instance and listens for click.
        // Clicking its host view queues one click event.
        com.taobao.weex.ui.component.WXComponent web = com.taobao.weex.WXSDKManager.getInstance().getWXRenderManager()
                .createComponent(instanceOf(page), "bq-web", "w1", new java.util.HashMap<>(), Arrays.asList("click"));
        web.getHostView().performClick();
        Answers clicks = new Answers();
        js.getBatchClickEvent(clicks);
        // Each hand-over returns the queued events and empties the queue: the first list holds 1,
        // the second holds none.
        js.getBatchClickEvent(clicks);
        assertEquals(1, ((List<?>) clicks.values.get(0)).size());
        assertTrue(((List<?>) clicks.values.get(1)).isEmpty());

        org.robolectric.android.controller.ActivityController<PopupWindowActivity> popup = Robolectric.buildActivity(
                PopupWindowActivity.class, new Intent().setData(Uri.parse("http://h/dist/pop/a.js?x=1"))).setup();
        // Running the popup through its whole lifecycle logs page records. The last two records
        // are an "into" entry and the path after /dist/ with the query dropped: "pop/a.js".
        popup.pause().stop().destroy();
        Answers pages = new Answers();
        js.getBatchRenderPages(pages);
        List<?> records = (List<?>) pages.last();
        assertEquals("into", ((Object[]) records.get(records.size() - 2))[0]);
        assertEquals("pop/a.js", ((Object[]) records.get(records.size() - 1))[2]);
        js.getBatchRenderPages(pages);
        // Like click events, render records are handed over once and then cleared.
        assertTrue(((List<?>) pages.last()).isEmpty());
    }

    @Test
    public void taobaoSignInAnswersNotLoggedIn_andTheAuthPageReportsTheFetchedReply() throws Exception {
        Answers status = new Answers();
        js.isTaobaoAuthorizedCallback(status);
        js.taobaoAuthorizedCallback(status);
        // Neither check finds a sign-in, and both answer the status as the string "false", not a
        // boolean.
        assertEquals("false", ((Map<?, ?>) status.values.get(0)).get("status"));
        assertEquals("false", ((Map<?, ?>) status.values.get(1)).get("status"));
        MyModule.cancelTaobaoAuthorizedCallback(status);
        assertEquals("尚未授权", status.last());

        // The stubbed callback answers code 100 with a nick in data, which is what the page later
        // reports.
        String callback = serve("/ali/aliTopCallbackForGetAuthCode", "{\"code\":100,\"data\":{\"nick\":\"n1\"}}");
        Answers auth = new Answers();
        js.openTaobaoPage("https://oauth.taobao.com/authorize?client_id=1", "授权", auth);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertTrue(intent.hasCategory(Constants.WEEX_CATEGORY_WEBVIEW));
        Activity authPage = open(intent);
        android.webkit.WebView web = authPage.findViewById(R.id.webview);
        assertEquals("https://oauth.taobao.com/authorize?client_id=1", shadowOf(web).getLastLoadedUrl());
        // Sending the web view to the callback URL with a code makes the client take over the
        // navigation. It fetches that URL, reports status "true" with data as authInfo, and
        // finishes the page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback + "?code=abc"));
        assertTrue(await(() -> !auth.values.isEmpty()));
        Map<?, ?> result = (Map<?, ?>) auth.last();
        assertEquals("true", result.get("status"));
        assertEquals("n1", ((JSONObject) result.get("authInfo")).getString("nick"));
        assertTrue(authPage.isFinishing());

        // a reply without a code, or not JSON at all, still closes the page, unauthorised
        for (String reply : new String[]{"{\"data\":{}}", "<html>502</html>"}) {
            // The reply length makes each path unique: ...AuthCode11 for the JSON reply and
            // ...AuthCode16 for the HTML.
            String url = serve("/ali/aliTopCallbackForGetAuthCode" + reply.length(), reply);
            js.openTaobaoPage("https://oauth.taobao.com/authorize?client_id=1", "授权", auth);
            Activity again = open(shadowOf(page).getNextStartedActivity());
            android.webkit.WebView view = again.findViewById(R.id.webview);
            ReflectionHelpers.setField(shadowOf(view), "originalUrl", null);  // before the first page commits
            shadowOf(view).getWebChromeClient().onProgressChanged(view, 10);
            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url + "?code=abc");
            assertTrue(await(again::isFinishing));
            assertEquals("false", ((Map<?, ?>) auth.last()).get("status"));
        }
    }

    @Test
    public void anApiErrorIsWrittenToTheErrorLogAndUploadedToTheServiceUrl() throws Exception {
        com.telvaren.xdj.commons.util.AppConfig.init(app);
        // The upload goes to the path given by the service_url setting, which here is the local
        // /app endpoint.
        setting("service_url", serve("/app", "ok"));
        js.uploadErrorApiMessage("api /deal failed: 500");
        assertEquals(1, requests.size());
        // The request names the file android_Api_ plus 14 digits plus .log, and its body is the
        // message followed by CRLF.
        assertTrue(requests.get(0).matches("POST /app\\?file=android_Api_\\d{14}\\.log api /deal failed: 500\r\n"));
        // The errorLog folder is empty afterwards, so the file does not remain once it has been
        // uploaded.
        assertEquals(0, new File(app.getExternalCacheDir(), "errorLog").listFiles().length);
    }

    @Test
    public void specialLinksGoToTheTradeAndJdSdksWithTheConfiguredPid() {
        // Arguments are app key, adzone id and pid. The checks below find them in
        // AlibcTaokeParams.
        js.setTaobaoAdzoneConfig("key1", "555", "mm_1_2_555");
        // For a detail link, the item id comes from the id query parameter; spm is ignored.
        assertTrue(UrlProcessor.processSpecialUrl(page, "https://detail.tmall.com/item.htm?spm=a&id=12345"));
        assertEquals("12345", ((AlibcDetailPage) AlibcTrade.lastRequest[0]).itemId);
        AlibcTaokeParams taoke = (AlibcTaokeParams) AlibcTrade.lastRequest[2];
        assertEquals("mm_1_2_555", taoke.pid);
        assertEquals("555", taoke.adzoneid);
        assertEquals("key1", taoke.extraParams.get("taokeAppkey"));

        // For a shop link, shopId chooses the shop page and sellerId is passed as an extra
        // parameter.
        assertTrue(UrlProcessor.processSpecialUrl(page, "https://www.tmall.com/shop-for-bq/?sellerId=7&shopId=8"));
        assertEquals("8", ((AlibcShopPage) AlibcTrade.lastRequest[0]).shopId);
        assertEquals("7", ((AlibcTaokeParams) AlibcTrade.lastRequest[2]).extraParams.get("sellerId"));

        // For a coupon link, the URL gets pid=mm_1_2_555 in place of its alipid. The taoke params
        // keep the link's own pid mm_11_22_33, and its last segment, 33, becomes the adzone.
        assertTrue(UrlProcessor.processSpecialUrl(page, "https://uland.taobao.com/coupon/edetail?e=x&alipid=mm_11_22_33"));
        assertEquals("https://uland.taobao.com/coupon/edetail?e=x&pid=mm_1_2_555", AlibcTrade.lastRequest[0]);
        assertEquals("mm_11_22_33", ((AlibcTaokeParams) AlibcTrade.lastRequest[2]).pid);
        assertEquals("33", ((AlibcTaokeParams) AlibcTrade.lastRequest[2]).adzoneid);

        // For a JD item, the type "item" and the id 100012 are taken from the path. Any other JD
        // page opens as a plain "url".
        assertTrue(UrlProcessor.processSpecialUrl(page, "https://item.jd.com/100012.html"));
        assertEquals(Arrays.asList("item", "100012"), Arrays.asList(KeplerApiManager.lastOpened).subList(0, 2));
        assertEquals("xdj|android|item", ((KeplerAttachParameter) KeplerApiManager.lastOpened[2]).customerInfo);
        assertTrue(UrlProcessor.processSpecialUrl(page, "https://pro.m.jd.com/mall/active/x.html"));
        assertEquals("url", KeplerApiManager.lastOpened[0]);

        assertTrue(UrlProcessor.processSpecialUrl(page, "bq-custom://https://example.com/a"));
        assertEquals("https://example.com/a", shadowOf(page).getNextStartedActivity().getDataString());
        // Any other bq- scheme is reported as handled but starts nothing. An ordinary web link is
        // not handled.
        assertTrue(UrlProcessor.processSpecialUrl(page, "bq-nothing://x"));
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(UrlProcessor.processSpecialUrl(page, "https://example.com/page"));

        Map<String, Object> track = new HashMap<>();
        track.put("userTrackId", "u9");
        // The extra tracking map does not change the pid, which still comes from the configured
        // adzone.
        assertTrue(UrlProcessor.processSpecialUrl(page, "https://s.taobao.com/search?q=x", track));
        assertEquals("mm_1_2_555", ((AlibcTaokeParams) AlibcTrade.lastRequest[2]).pid);
        // A link with no scheme that starts with // is still recognised as a Taobao item.
        assertTrue(UrlProcessor.processSpecialUrl(page, "//item.taobao.com/item.htm?id=678"));
        assertEquals("678", ((AlibcDetailPage) AlibcTrade.lastRequest[0]).itemId);
        // With activity checking on, starting an intent that no activity resolves throws
        // ActivityNotFoundException. So the nosuchapp target cannot open, and the call answers
        // false.
        shadowOf(app).checkActivities(true);
        assertFalse(UrlProcessor.processSpecialUrl(page, "bq-custom://nosuchapp://open"));
        assertFalse(UrlProcessor.processSpecialUrl(page, "deal/1.html"));
    }
}
