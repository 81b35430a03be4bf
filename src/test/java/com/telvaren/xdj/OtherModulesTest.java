/*
 * Tests the share, camera, security and web-view modules against a root Weex page that is opened
 * fresh before each test. The checks cover the values passed to callbacks and the intents,
 * permission requests and web-view calls that follow. install() makes a package look installed by
 * registering a resolve entry for a text/plain ACTION_SEND aimed at it, and that is what lets a
 * share to it succeed. Permission flows are driven by passing results straight to the page's
 * onRequestPermissionsResult, and picker outcomes are driven through receiveResult on the page's
 * shadow.
 */
package com.telvaren.xdj;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.telvaren.xdj.commons.util.MD5;
import com.telvaren.xdj.commons.util.SharedPreferencesUtil;
import com.telvaren.xdj.commons.view.MyActivityManager;
import com.telvaren.xdj.constants.Constants;
import com.telvaren.xdj.extend.component.BqWeb;
import com.telvaren.xdj.extend.module.BqWebViewModule;
import com.telvaren.xdj.extend.module.CameraModule;
import com.telvaren.xdj.extend.module.SecurityModule;
import com.telvaren.xdj.extend.module.ShareModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherModulesTest extends AppTestBase {

    private WXPageActivity page;

    @Before
    public void openPage() throws Exception {
        MyActivityManager.init(app);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8080/dist/index.js"))
                .addCategory(Constants.WEEX_MAIN_CATEGORY).setPackage(app.getPackageName()).putExtra("is_root", true);
        page = (WXPageActivity) open(intent);
    }

    /**
     * Only an ACTION_SEND intent of type text/plain with this exact package set matches the entry.
     * Any other intent still resolves to nothing.
     */
    private void install(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".ShareActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(packageName), info);
    }

    @Test
    public void aShareToAnInstalledAppSucceeds_andToAMissingOneFails() throws Exception {
        ShareModule share = module(ShareModule.class, page);
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(app);
        Answers answers = new Answers();
        // Nothing is installed for this target, so the share answers "failed" and WXShare is
        // stored as false.
        share.shareLink("QQ", "https://h/deal/1", "https://h/1.png", "好价", "描述", answers);
        assertEquals("failed", answers.last());
        assertFalse((Boolean) prefs.getValue("WXShare", true));

        install("com.tencent.mm");
        // After install, the share goes to that package. The text is the title, a newline, then
        // the link, and WXShare becomes true.
        share.shareLink("WEIXIN_PYQ", "https://h/deal/1", "https://h/1.png", "好价", "描述", answers);
        assertEquals("success", answers.last());
        Intent sent = shadowOf(page).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("好价\nhttps://h/deal/1", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue((Boolean) prefs.getValue("WXShare", false));

        share.shareImage("WEIXIN", "https://h/t.png", "https://h/1.png", "看图", answers);
        assertEquals("success", answers.last());
        share.shareMiniProgramToPlatformType("QQ", "t", "d", "https://h/t.png", "pages/a", "gh_1", "1", answers);
        assertEquals("success", answers.last());
        // The four share calls gave four answers. notificationCallBack adds a fifth "success", as
        // the expected list shows.
        ShareModule.notificationCallBack();
        assertEquals(Arrays.asList("failed", "success", "success", "success", "success"), answers.values);

        share.snsLogin("SINA_WEIBO", answers);
        // snsLogin answers a map and not a plain string.
        Map<?, ?> login = (Map<?, ?>) answers.last();
        assertEquals("failed", login.get("result"));
        assertEquals("not logged in", login.get("message"));
    }

    @Test
    public void withoutPermissionThePhotoCallsAsk_andADenialIsReported() throws Exception {
        CameraModule camera = module(CameraModule.class, page);
        Answers answers = new Answers();
        camera.takePhoto(300, answers);
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        // The camera's permission request uses request code 1985212.
        assertEquals(1985212, request.requestCode);
        // -1 is PERMISSION_DENIED. One denial among three results is enough to answer "permission
        // deny".
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, -1, 0});
        idle(10);
        assertEquals("permission deny", ((Map<?, ?>) answers.last()).get("result"));
    }

    @Test
    public void aGrantOpensThePicker_andThePickedImageComesBackWithItsBase64() throws Exception {
        CameraModule camera = module(CameraModule.class, page);
        Answers answers = new Answers();
        camera.selectPhoto(300, answers);
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Once every permission is granted, the module opens ImageGridActivity and waits for its
        // result.
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0, 0});
        idle(10);
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity.class.getName(), picker.intent.getComponent().getClassName());

        File photo = new File(app.getCacheDir(), "p.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        ArrayList<ImageItem> items = new ArrayList<>(Collections.singletonList(new ImageItem(photo.getPath())));
        shadowOf(page).receiveResult(picker.intent, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        Map<?, ?> result = (Map<?, ?>) answers.last();
        assertEquals("success", result.get("result"));
        assertEquals(photo.getPath(), result.get("file"));
        // The file's bytes {1, 2, 3} come back encoded with Base64.DEFAULT, which gives "AQID"
        // followed by a newline.
        assertEquals(Base64.encodeToString(new byte[]{1, 2, 3}, Base64.DEFAULT), result.get("base64str"));

        // exported to JS like its siblings; a pick whose file cannot be read comes back as a cancel
        assertNotNull(CameraModule.class.getMethod("selectPhoto2", int.class, int.class, JSCallback.class)
                .getAnnotation(JSMethod.class));
        camera.selectPhoto2(300, 200, answers);
        // gone.jpg is never written, so it cannot be read and the pick is answered as "cancel".
        items = new ArrayList<>(Collections.singletonList(new ImageItem(new File(app.getCacheDir(), "gone.jpg").getPath())));
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        assertEquals("cancel", ((Map<?, ?>) answers.last()).get("result"));

        // A limit of 3 turns on multi-select mode. A limit of 1 below turns it off even though
        // multi-select is requested.
        camera.selectPhoto3(0, 0, true, 3, answers);
        assertTrue(ImagePicker.getInstance().isMultiMode());
        assertEquals(3, ImagePicker.getInstance().getSelectLimit());
        // A cancelled picker answers "cancel" as well.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("cancel", ((Map<?, ?>) answers.last()).get("result"));
        camera.selectPhoto3(0, 0, true, 1, answers);
        assertFalse(ImagePicker.getInstance().isMultiMode());
    }

    @Test
    public void signIsTheMd5OfTheSortedParametersAndTheSalt() throws Exception {
        // The keys are sorted (empty, id, t), the null value becomes an empty string, and the
        // pairs are joined with &. The salt is appended, and the lowercase MD5 of that string is
        // the signature.
        Map<String, String> params = new HashMap<>();
        params.put("t", "1700000000");
        params.put("id", "42");
        params.put("empty", null);
        String signature = module(SecurityModule.class, page).sign(params, null);
        assertEquals(MD5.doFinal("empty=&id=42&t=1700000000xdj-development-salt").toLowerCase(), signature);
    }

    @Test
    public void theWebControlFindsTheWebComponentByRef() throws Exception {
        WXSDKEngine.registerComponent("bq-web", BqWeb.class);
        // The component is created with ref "web1" on the page's Weex instance, and the module
        // looks it up by that ref.
        BqWeb web = (BqWeb) WXSDKManager.getInstance().getWXRenderManager().createComponent(instanceOf(page), "bq-web",
                "web1", Collections.<String, Object>singletonMap("src", "https://h/page"), Collections.<String>emptyList());
        WebView view = find(web.getHostView(), WebView.class);
        // Two history entries give goBack and goForward somewhere to move.
        shadowOf(view).pushEntryToHistory("https://h/a");
        shadowOf(view).pushEntryToHistory("https://h/b");
        BqWebViewModule control = module(BqWebViewModule.class, page);
        control.goBack("web1");
        control.goForward("web1");
        control.reload("web1");
        // "other" matches no component, so each count stays at 1.
        control.goBack("other");
        control.executeScript("web1", "window.scrollTo(0,0)");
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertEquals(1, shadowOf(view).getGoForwardInvocations());
        assertEquals(1, shadowOf(view).getReloadInvocations());
        // executeScript loads the script as a javascript: URL in the component's web view.
        assertEquals("javascript:window.scrollTo(0,0)", shadowOf(view).getLastLoadedUrl());
    }
}
