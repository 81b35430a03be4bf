/*
 * Checks how the app reads its settings and keeps its Weex bundle current. AppConfigXmlParser
 * reads the settings from an XML file and AppConfig.init loads them, while an env value saved in
 * shared preferences overrides the URLs; the pickers opened by showTestConfig and
 * showJSEnvSelector write that env and related keys. The update tests serve a zipped bundle and an
 * index JSON holding the zip's URL, MD5 and size. They then check that WeexCacheManager swaps a
 * good bundle into the files dir, rejects a bad one, and applies a swap left pending by
 * UPDATE_STATUS at the next start. Local helpers build the zip and the index and read and write
 * files under the files dir.
 */
package com.telvaren.xdj;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telvaren.xdj.commons.WeexCacheManager;
import com.telvaren.xdj.commons.util.AppConfig;
import com.telvaren.xdj.commons.util.AppConfigXmlParser;
import com.telvaren.xdj.commons.util.CommonUtils;
import com.telvaren.xdj.commons.util.FileUtil;
import com.telvaren.xdj.commons.util.MD5;
import com.telvaren.xdj.commons.util.SharedPreferencesUtil;
import com.telvaren.xdj.constants.Constants;
import com.telvaren.xdj.extend.module.MyModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    @Test
    public void settingsComeFromTheXmlFile_andASavedEnvOverridesTheUrls() {
        AppConfigXmlParser parser = new AppConfigXmlParser();
        parser.parse(app);
        assertEquals("http://127.0.0.1:8080/dist/index.js", parser.getPreferences().getString("launch_url", null));
        AppConfig.init(app);
        assertEquals("http://127.0.0.1:8080/dist/core-service.js", AppConfig.getCoreServiceUrl());
        assertFalse(AppConfig.isLaunchLocally());

        // AppConfig.init runs again after each env change because the getters report what the last
        // init read; env test moves both URLs to the dev host.
        CommonUtils.setSharedPreference(app, "env", "test");
        AppConfig.init(app);
        assertEquals("https://dev-app-api.appvendor.example/dist/index.js", AppConfig.getLaunchUrl());
        assertEquals("https://dev-app-api.appvendor.example", AppConfig.getServiceUrl());

        // This env value gives the launch URL from the XML file again.
        CommonUtils.setSharedPreference(app, "env", "现网正式");
        AppConfig.init(app);
        assertEquals("http://127.0.0.1:8080/dist/index.js", AppConfig.getLaunchUrl());
    }

    @Test
    public void codeSourcePickerSavesTheEnv_thenTheApiPickerListsTheFixedHostsOffline() throws Exception {
        // The page is opened with WEEX_CATEGORY rather than the main category.
        WXPageActivity page = (WXPageActivity) open(new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("http://127.0.0.1:8080/dist/index.js")).addCategory(Constants.WEEX_CATEGORY)
                .setPackage(app.getPackageName()));
        module(MyModule.class, page).showTestConfig();
        AlertDialog codeSource = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("选择代码源", shadowOf(codeSource).getTitle().toString());
        // Item 4 of the code-source list saves env as test, and that choice goes on to open the
        // API picker.
        shadowOf(codeSource).clickOnItem(4);
        assertEquals("test", CommonUtils.getSharedPreference(app, "env", ""));

        idle(50);
        // The second dialog appears only after posted work runs, so the test idles and then waits
        // until the latest dialog differs from the first.
        assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != codeSource));
        AlertDialog api = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("选择Api接口", shadowOf(api).getTitle().toString());
        // With no branch list available, the API picker shows 7 fixed entries.
        assertEquals(7, api.getListView().getAdapter().getCount());
    }

    @Test
    public void apiPickerAddsOneEntryPerBranch_andAChoiceIsSavedBeforeTheExit() {
        // Two branches add two entries to the 7 fixed ones, for 9 in all; the last is the env
        // name, a dash, and the branch name.
        AppConfig.showJSEnvSelector(app, "[{\"name\":\"feature-a\"},{\"name\":\"feature-b\"}]", 0);
        AlertDialog api = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = api.getListView();
        assertEquals(9, list.getAdapter().getCount());
        assertEquals("test-feature-b", list.getAdapter().getItem(8));
        // Choosing an entry stores the env name, its host URL and the branch name as three
        // separate preferences, and the app exits within 500 ms afterwards.
        shadowOf(api).clickOnItem(8);
        assertEquals("test", CommonUtils.getSharedPreference(app, "jsEnvName", ""));
        assertEquals("https://dev-app-api.appvendor.example", CommonUtils.getSharedPreference(app, "jsEnvUrl", ""));
        assertEquals("feature-b", CommonUtils.getSharedPreference(app, "jsEnvParam", ""));
        assertExits(() -> idle(500));
    }

    /**
     * Builds an in-memory zip with one dist/index.js entry, which is the path that the update
     * unpacks into the files dir.
     */
    private byte[] bundleZip(String content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("dist/index.js"));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /**
     * Builds the index JSON that the update check reads: the zip URL, its MD5, its byte size and
     * needNotify set to true.
     */
    private String index(String zipUrl, String md5, int size) {
        return "{\"url\":\"" + zipUrl + "\",\"md5\":\"" + md5 + "\",\"size\":" + size + ",\"needNotify\":true}";
    }

    /**
     * Runs one update check with a null first argument and waits for its callback; each callback
     * appends one result, and callers read the first.
     */
    private List<Boolean> checkForUpdate() throws Exception {
        List<Boolean> results = new ArrayList<>();
        WeexCacheManager.checkWeexResourceUpdate(null, results::add);
        assertTrue(await(() -> !results.isEmpty()));
        return results;
    }

    @Test
    public void atStartANewBundleIsDownloadedCheckedUnzippedAndSwappedIn() throws Exception {
        startWithConsent();
        byte[] zip = bundleZip("// bundle v2");
        // The MD5 is computed over the same bytes that are served and is lowercased to match the
        // index text.
        String md5 = MD5.getFileMd5(write("v2.zip", zip)).toLowerCase();
        setting("launch_locally", "true");
        setting("resource_index", serve("/index.json", index(serve("/v2.zip", zip), md5, zip.length)));
        List<Intent> downloads = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                downloads.add(intent);
            }
        }, new IntentFilter(Constants.BROADCAST_JS_DOWNLOAD));
        // Launching runs the update check; a BROADCAST_JS_DOWNLOAD local broadcast marks it as
        // done.
        launch();
        assertTrue(await(() -> !downloads.isEmpty()));

        File data = app.getFilesDir();
        assertEquals("// bundle v2", read(new File(data, "dist/index.js")));
        // After the swap, the version file holds the zip's MD5 and UPDATE_STATUS is false, since
        // nothing is left pending.
        assertEquals(md5, read(new File(data, "weex-resource-version.txt")));
        assertFalse((Boolean) new SharedPreferencesUtil(app).getValue("UPDATE_STATUS", true));
        // The local URL is the files dir path joined to dist/index.js with a double slash.
        assertEquals("file://" + data.getAbsolutePath() + "//dist/index.js",
                WeexCacheManager.getLocalWeexResourceUrl("http://127.0.0.1:8080/dist/index.js", app.getAssets()));

        // the same index again: that version is in place already
        assertEquals(false, checkForUpdate().get(0));
    }

    @Test
    public void aWrongMd5OrAFailedDownloadIsNoUpdate() throws Exception {
        WeexCacheManager.setup(app);
        AppConfig.init(app);
        setting("launch_locally", "true");
        byte[] zip = bundleZip("// bundle v3");
        // A digest that does not match the served zip makes the check report false.
        setting("resource_index", serve("/bad-md5.json", index(serve("/v3.zip", zip), "0123456789abcdef0123456789abcdef", zip.length)));
        assertEquals(false, checkForUpdate().get(0));
        // A null body is served for the zip, so the download fails; this also reports false and
        // leaves no bundle in the files dir.
        setting("resource_index", serve("/missing.json", index(serve("/gone.zip", (byte[]) null), "ab", 10)));
        assertEquals(false, checkForUpdate().get(0));
        assertFalse(new File(app.getFilesDir(), "dist/index.js").exists());
    }

    @Test
    public void aPendingSwapIsAppliedAtTheNextStart_andLocalResourcesFallBackToTheAssets() throws Exception {
        // A pending bundle waits under temp/ next to the current one; UPDATE_STATUS true together
        // with UPDATE_MD5 marks the swap as due.
        write("temp/dist/index.js", "// pending bundle".getBytes(StandardCharsets.UTF_8));
        write("dist/index.js", "// old bundle".getBytes(StandardCharsets.UTF_8));
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(app);
        prefs.putValue("UPDATE_STATUS", true);
        prefs.putValue("UPDATE_MD5", "abc123");
        List<Intent> updates = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.add(intent);
            }
        }, new IntentFilter(Constants.BROADCAST_JS_UPDATA));
        // Starting moves the temp bundle over the current one, writes UPDATE_MD5 into the version
        // file and clears UPDATE_STATUS.
        startWithConsent();
        assertEquals("// pending bundle", read(new File(app.getFilesDir(), "dist/index.js")));
        assertEquals("abc123", read(new File(app.getFilesDir(), "weex-resource-version.txt")));
        assertFalse((Boolean) prefs.getValue("UPDATE_STATUS", true));
        // Exactly one BROADCAST_JS_UPDATA broadcast follows within the 8000 ms idle.
        idle(8000);
        assertEquals(1, updates.size());

        setting("launch_locally", "true");
        // Reads come from the files dir first, config.properties falls back to the assets, and a
        // file found in neither place gives null.
        assertEquals("// pending bundle", WeexCacheManager.readLocalWeexResource("http://h/dist/index.js", app.getAssets()));
        assertTrue(WeexCacheManager.readLocalWeexResource("http://h/config.properties", app.getAssets()).contains("salt="));
        assertNull(WeexCacheManager.readLocalWeexResource("http://h/dist/none.js", app.getAssets()));
    }

    @Test
    public void aPendingSwapWithoutTheNewBundleKeepsTheCurrentOne() throws Exception {
        write("dist/index.js", "// current bundle".getBytes(StandardCharsets.UTF_8));
        // UPDATE_STATUS is true but there is no temp bundle, so the swap is skipped, the current
        // bundle stays and no version file is written.
        new SharedPreferencesUtil(app).putValue("UPDATE_STATUS", true);
        startWithConsent();
        assertEquals("// current bundle", read(new File(app.getFilesDir(), "dist/index.js")));
        assertFalse(new File(app.getFilesDir(), "weex-resource-version.txt").exists());

        write("old/a/b.js", new byte[]{1});
        // deletePath removes a folder that holds nested files and returns true.
        assertTrue(FileUtil.deletePath(new File(app.getFilesDir(), "old").getPath()));
        assertFalse(new File(app.getFilesDir(), "old").exists());
    }

    @Test
    public void theEncodingCheckStopsAtTheEndOfTheFile() throws Exception {
        // two header bytes, then one 10-byte block of a space and word characters that ends the file
        File file = write("enc.txt", "ab cdefghijk".getBytes(StandardCharsets.UTF_8));
        // The check runs on a daemon worker with a ten-second limit, so a read that never ends
        // fails the test instead of hanging it.
        FutureTask<String> check = new FutureTask<>(() -> FileUtil.checkFileEncoding(file.getPath()));
        Thread worker = new Thread(check);
        worker.setDaemon(true);
        worker.start();
        assertEquals("UTF-8", check.get(10, TimeUnit.SECONDS));
    }

    /**
     * Writes the bytes under the files dir, creating parent folders as needed, and returns the
     * file.
     */
    private File write(String path, byte[] content) throws Exception {
        File file = new File(app.getFilesDir(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
