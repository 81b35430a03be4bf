/*
 * Builds single screens directly with Robolectric.buildActivity and checks them through their
 * views and shadows. The screens covered are the picture viewer, three video screens, the dimmed
 * popup page, notification opening through the splash screen and a push broadcast, the consent and
 * foreground guard in PrivacyConfig, and the picture selector behind a storage permission. Tests
 * share state through app preferences and through static flags such as the consent setting and
 * BaseTaskSwitch.isForeground, so within a test the order of steps matters. The video test depends
 * on positions saved during idle ticks, and the guard test depends on a five-second wall-clock
 * cache.
 */
package com.telvaren.xdj;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.telvaren.xdj.commons.pictureselector.PictureSelectManager;
import com.telvaren.xdj.commons.util.BaseTaskSwitch;
import com.telvaren.xdj.commons.util.CommonUtils;
import com.telvaren.xdj.commons.util.MD5;
import com.telvaren.xdj.commons.util.SharedPreferencesUtil;
import com.telvaren.xdj.constants.Constants;
import com.telvaren.xdj.extend.module.MyModule;
import com.telvaren.xdj.privacy.PrivacyConfig;
import com.telvaren.xdj.view.SimplePlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestBase {

    @Test
    public void thePictureViewerShowsOnePagePerUrlWithItsCounter_andAnyKeyCloses() {
        ArrayList<String> pictures = new ArrayList<>(Arrays.asList("http://h/1.png", "http://h/2.png", "http://h/3.png"));
        // Three URLs with POSITION 1 open on the middle page, so the counter reads 2/3: the
        // position plus one, over the list size.
        PictureViewerActivity viewer = Robolectric.buildActivity(PictureViewerActivity.class,
                new Intent().putStringArrayListExtra("Picture", pictures).putExtra("POSITION", 1)).setup().get();
        ViewPager pager = viewer.findViewById(R.id.viewpager);
        TextView counter = viewer.findViewById(R.id.tv_position);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", counter.getText().toString());
        // At least one ImageView inside the pager shows that each page is built around an image
        // view.
        assertTrue(find(pager, ImageView.class) != null);
        // Switching to index 2 without animation updates the counter at once to 3/3.
        pager.setCurrentItem(2, false);
        assertEquals("3/3", counter.getText().toString());
        // Volume up is used to show that a key other than back also finishes the viewer.
        viewer.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(viewer.isFinishing());
    }

    /**
     * The player view wraps a VideoView, so the VideoView is found by searching the player's view
     * tree.
     */
    private static VideoView videoOf(Activity screen) {
        return find(screen.findViewById(R.id.video_player), VideoView.class);
    }

    @Test
    public void theVideoScreenPlays_savesItsProgress_resumesIt_andBackReleasesAndCloses() {
        Intent intent = new Intent().putExtra("url", "http://h/v.mp4").putExtra("title", "好价视频");
        FullScreenVideoActivity screen = Robolectric.buildActivity(FullScreenVideoActivity.class, intent).setup().get();
        SimplePlayer player = screen.findViewById(R.id.video_player);
        // Passing a title extra makes the player's title view visible.
        assertEquals(View.VISIBLE, player.getTitleTextView().getVisibility());
        VideoView video = videoOf(screen);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals("http://h/v.mp4", shadow.getVideoPath());
        // The shadow never prepares media on its own, so the duration is set and onPrepared is
        // fired by hand; 60000 ms leaves room for both an early position and a near-end one.
        shadow.setDuration(60000);
        shadow.getOnPreparedListener().onPrepared(null);
        // After a seek to 5000 ms and a 600 ms idle, the position is stored under
        // video_play_history, keyed by the MD5 of the URL.
        video.seekTo(5000);
        idle(600);
        SharedPreferences history = app.getSharedPreferences("video_play_history", Context.MODE_PRIVATE);
        assertEquals(MD5.doFinal("http://h/v.mp4"), history.getString("urlMd5", ""));
        assertEquals(5000, history.getInt("currentPosition", -1));

        // A second screen on the same URL reads the saved entry when it is prepared and seeks back
        // to 5000.
        FullScreenVideoActivity again = Robolectric.buildActivity(FullScreenVideoActivity.class, intent).setup().get();
        shadowOf(videoOf(again)).getOnPreparedListener().onPrepared(null);
        assertEquals(5000, videoOf(again).getCurrentPosition());

        // At 55000 of 60000, five seconds from the end, the stored position becomes 0, so the next
        // opening starts from the beginning.
        video.seekTo(55000);
        idle(500);
        assertEquals(0, history.getInt("currentPosition", -1));

        // Back stops playback at once, but the screen finishes only after idling, so playback is
        // released before the screen closes.
        screen.onBackPressed();
        assertEquals(ShadowVideoView.STOP, shadow.getCurrentVideoState());
        idle(500);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theSecondVideoScreenTurnsToLandscape() {
        Intent intent = new Intent().putExtra("url", "http://h/v.mp4");
        FullScreenVideoActivity2 screen = Robolectric.buildActivity(FullScreenVideoActivity2.class, intent).setup().get();
        // The orientation is checked after a 50 ms idle so that work posted during setup has run.
        idle(50);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        assertEquals("http://h/v.mp4", shadowOf(videoOf(screen)).getVideoPath());
    }

    @Test
    public void theVideoTestScreenPlaysItsUrl() {
        VideoTestActivity screen = Robolectric.buildActivity(VideoTestActivity.class,
                new Intent().putExtra("url", "http://h/t.mp4")).setup().get();
        ShadowVideoView video = shadowOf((VideoView) screen.findViewById(R.id.videoView));
        assertEquals("http://h/t.mp4", video.getVideoPath());
        // The START state shows that the screen started the view during setup without waiting for
        // a prepared callback.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void thePopupRendersItsUrlDimmed_ignoresBack_andHearsTheTaskStatus() throws Exception {
        startWithConsent();
        ActivityController<PopupWindowActivity> controller = Robolectric.buildActivity(PopupWindowActivity.class,
                new Intent().setData(Uri.parse("http://h/dist/pop.js")).putExtra("ALPHA", 0.5f)).create();
        PopupWindowActivity popup = controller.get();
        assertEquals("http://h/dist/pop.js", instanceOf(popup).getBundleUrl());
        ViewGroup container = popup.findViewById(R.id.container);
        // An ALPHA of 0.5 appears as background alpha 128 out of 255, about half.
        assertEquals(128, ((ColorDrawable) container.getBackground()).getAlpha());
        // Back is ignored, so the popup does not finish.
        popup.onBackPressed();
        assertFalse(popup.isFinishing());

        // Stopping and then restarting the only counted screen takes the app to the background and
        // back, so the last two events fired on the popup's instance are resign and then
        // become-active.
        assertTrue(startCounted(controller));
        controller.stop();
        controller.restart().start();
        idle(10);
        List<Object[]> events = instanceOf(popup).getFiredEvents();
        assertEquals("appWillResignActiveEvent", events.get(events.size() - 2)[1]);
        assertEquals("appDidBecomeActiveEvent", events.get(events.size() - 1)[1]);
    }

    @Test
    public void anOpenedNotificationIsStoredAndBroadcast_fromBothPushChannels() throws Exception {
        List<String> opened = new ArrayList<>();
        // Both push paths must end in a BROADCAST_PUSH_OPEN local broadcast whose push extra is
        // the raw JSON payload.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                opened.add(intent.getStringExtra("push"));
            }
        }, new IntentFilter(Constants.BROADCAST_PUSH_OPEN));
        // The splash screen treats a launcher intent that carries title, summary and extParam as
        // an opened notification.
        Intent notice = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("title", "t").putExtra("summary", "s").putExtra("extParam", "{\"page\":\"deal/7\"}");
        Robolectric.buildActivity(SplashActivity.class, notice).setup();
        idle(10);
        assertEquals("{\"page\":\"deal/7\"}", opened.get(0));
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(app);
        // Opening a notification also sets PUSHSTATUS to true in the app preferences.
        assertTrue((Boolean) prefs.getValue("PUSHSTATUS", false));

        // The second channel arrives as a system broadcast with the push client's RECEIVE action,
        // addressed to this package; its params extra is relayed in the same way.
        app.sendBroadcast(new Intent("com.vivo.pushclient.action.RECEIVE").setPackage(app.getPackageName())
                .putExtra("content", "c").putExtra("params", "{\"page\":\"deal/8\"}"));
        idle(10);
        assertEquals("{\"page\":\"deal/8\"}", opened.get(1));
        Answers push = new Answers();
        // The module on a new page answers with the stored payload parsed as JSON, so the second
        // push's page value, deal/8, is the one returned.
        module(MyModule.class, Robolectric.buildActivity(WXPageActivity.class,
                new Intent().setData(Uri.parse("http://h/dist/index.js"))).setup().get()).getNotificationUserInfo(push);
        assertEquals("deal/8", ((JSONObject) push.last()).getString("page"));
    }

    @Test
    public void theGuardAnswersEmptyBeforeConsent_onlyInTheForeground_andCachesForFiveSeconds() throws Exception {
        // Before consent, both the device id and the configured Wi-Fi list come back empty, even
        // with ANDROID_ID set.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "id-1");
        assertEquals("", CommonUtils.getDeviceUuid(app));
        assertTrue(PrivacyConfig.getConfiguredNetworks(app.getSystemService(WifiManager.class)).isEmpty());
        PrivacyConfig.setAgreePrivacyDialog(true);
        assertEquals("id-1", CommonUtils.getDeviceUuid(app));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "id-2");
        // The value is cached, so changing ANDROID_ID right away still returns id-1; after the
        // 5001 ms sleep the cache has expired and id-2 is read.
        assertEquals("id-1", CommonUtils.getDeviceUuid(app));
        Thread.sleep(5001);  // the cache runs on the wall clock
        assertEquals("id-2", CommonUtils.getDeviceUuid(app));

        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, new Location(LocationManager.GPS_PROVIDER));
        // With a known GPS location set, the guard returns null while isForeground is false and
        // passes the location through once the flag is true; the static flag is set directly.
        BaseTaskSwitch.isForeground = false;
        assertNull(PrivacyConfig.getLastKnownLocation(manager, LocationManager.GPS_PROVIDER));
        BaseTaskSwitch.isForeground = true;
        assertEquals(LocationManager.GPS_PROVIDER,
                PrivacyConfig.getLastKnownLocation(manager, LocationManager.GPS_PROVIDER).getProvider());
    }

    @Test
    public void thePictureSelectorOpensOnceStorageIsGranted_andHandsOverTheChoice() {
        WXPageActivity page = Robolectric.buildActivity(WXPageActivity.class,
                new Intent().setData(Uri.parse("http://h/dist/index.js"))).setup().get();
        List<List<LocalMedia>> chosen = new ArrayList<>();
        // Asking for one picture first requests only WRITE_EXTERNAL_STORAGE; the selector starts
        // only after the permission result arrives.
        PictureSelectManager.getPicture(page, 1, 1, false, 1, chosen::add);
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        assertEquals(Collections.singletonList(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(request.requestedPermissions));
        // The grant is recorded on the shadow app before the result callback runs, so any
        // permission check made by that callback finds it granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        idle(10);
        ShadowActivity.IntentForResult selector = shadowOf(page).getNextStartedActivityForResult();
        // The selector is started for a result with CHOOSE_REQUEST, and receiveResult is matched
        // against that same intent.
        assertEquals(PictureConfig.CHOOSE_REQUEST, selector.requestCode);

        LocalMedia media = new LocalMedia();
        media.setPath("/sdcard/DCIM/a.jpg");
        shadowOf(page).receiveResult(selector.intent, Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, new ArrayList<>(Collections.singletonList(media))));
        // An OK result hands the callback the LocalMedia list taken from the result intent.
        assertEquals("/sdcard/DCIM/a.jpg", chosen.get(0).get(0).getPath());
        // A cancel still calls back, with null instead of an empty list.
        shadowOf(page).receiveResult(selector.intent, Activity.RESULT_CANCELED, null);
        assertNull(chosen.get(1));
    }
}
