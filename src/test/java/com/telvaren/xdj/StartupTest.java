package com.telvaren.xdj;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.telvaren.xdj.commons.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupTest extends AppTestBase {

    @Test
    public void J1_firstLaunchAsksConsent_agreeStoresItAndStartsTheSdks() {
        SplashActivity splash = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        TextView text = dialog.getWindow().findViewById(R.id.tv_1);
        assertTrue(text.getText().toString().contains("《用户协议》及《隐私政策》"));
        assertFalse(WXApplication.inited1);

        dialog.getWindow().findViewById(R.id.tv_agree).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("true", new SharedPreferencesUtil(app).getValue("IS_YINGYONGBAO_FIRST_STATUS", ""));
        idle(500);
        assertTrue(WXApplication.inited1);
        assertFalse(splash.isFinishing());
    }

    @Test
    public void J1_cancelClosesTheApp() {
        SplashActivity splash = launch();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_cancel).performClick();
        assertTrue(splash.isFinishing());
        assertEquals("", new SharedPreferencesUtil(app).getValue("IS_YINGYONGBAO_FIRST_STATUS", ""));
    }

    @Test
    public void J1_laterLaunchSkipsTheDialog() {
        startWithConsent();
        ShadowAlertDialog.reset();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(WXApplication.inited1);
    }

    @Test
    public void J1_launcherStartOnTopOfALiveTaskJustFinishes() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        org.robolectric.android.controller.ActivityController<SplashActivity> controller =
                Robolectric.buildActivity(SplashActivity.class, intent);
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.create();
        assertTrue(controller.get().isFinishing());
        assertFalse(WXApplication.hasLoadSplashActivity);
    }
}
