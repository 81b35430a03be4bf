/*
 * Drives WXPageActivity as a host page under Robolectric. Each test opens the page through an
 * intent carrying the main Weex category and an is_root flag, then calls a module method or sends
 * a local broadcast. It then checks what the page starts or fires. The root flag decides whether a
 * popup request is acted on, so the popup is checked with the flag true and with it false. idle
 * runs after each action so that posted work completes before the started intent or the fired
 * events are read.
 */
package com.telvaren.xdj;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.taobao.weex.WXSDKInstance;
import com.telvaren.xdj.constants.Constants;
import com.telvaren.xdj.extend.module.CameraModule;
import com.telvaren.xdj.extend.module.MyModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageHostTest extends AppTestBase {

    /**
     * Builds a view intent on the bundle URL with WEEX_MAIN_CATEGORY, limited by setPackage to
     * this app's components; the is_root extra is the only value that differs between callers.
     */
    private WXPageActivity openPage(boolean root) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8080/dist/index.js"))
                .addCategory(Constants.WEEX_MAIN_CATEGORY).setPackage(app.getPackageName()).putExtra("is_root", root);
        return (WXPageActivity) open(intent);
    }

    @Test
    public void theRootPageRendersItsUrlAndRelaysThePopupAndThePictureViewer() throws Exception {
        WXPageActivity page = openPage(true);
        assertEquals("http://127.0.0.1:8080/dist/index.js", instanceOf(page).getBundleUrl());
        // The container holding exactly one child is how the test checks that the rendered view
        // was attached.
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.container)).getChildCount());

        // The request goes through the module bound to this page; the 0.5 alpha must arrive
        // unchanged as the popup's ALPHA float extra.
        module(MyModule.class, page).showPopViewControllerWithUrl("http://127.0.0.1:8080/dist/pop.js", 0.5f);
        idle(10);
        Intent popup = shadowOf(page).getNextStartedActivity();
        assertEquals(PopupWindowActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8080/dist/pop.js", popup.getDataString());
        assertEquals(0.5f, popup.getFloatExtra("ALPHA", 0), 0);

        // Index 1 selects the second URL; the viewer gets it as the POSITION extra and the whole
        // list as the Picture extra.
        ArrayList<String> pictures = new ArrayList<>(Arrays.asList("http://a/1.png", "http://a/2.png"));
        module(CameraModule.class, page).showBigPicList(pictures, 1);
        idle(10);
        Intent viewer = shadowOf(page).getNextStartedActivity();
        assertEquals(PictureViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(pictures, viewer.getStringArrayListExtra("Picture"));
        assertEquals(1, viewer.getIntExtra("POSITION", 0));
    }

    @Test
    public void aPageThatIsNotTheRootLeavesThePopupToTheRoot() throws Exception {
        WXPageActivity page = openPage(false);
        module(MyModule.class, page).showPopViewControllerWithUrl("http://127.0.0.1:8080/dist/pop.js", 0.5f);
        idle(10);
        // A non-root page starts nothing, so the next started activity stays null even after
        // idling.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void permissionResultsAndTaskStatusReachThePage() throws Exception {
        WXPageActivity page = openPage(true);
        List<Intent> relayed = new ArrayList<>();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                relayed.add(intent);
            }
        }, new IntentFilter("requestPermission"));
        // The request code and grant array pass through unchanged into the relayed
        // requestPermission broadcast.
        page.onRequestPermissionsResult(1985212, new String[]{"android.permission.CAMERA"}, new int[]{0});
        idle(10);
        assertEquals(1985212, relayed.get(0).getIntExtra("REQUEST_PERMISSION_CODE", 0));
        assertArrayEquals(new int[]{0}, relayed.get(0).getIntArrayExtra("grantResults"));

        // Task status false and then true must become the resign event and then the become-active
        // event, in that order, on the page's instance.
        broadcasts.sendBroadcast(new Intent(Constants.BROADCAST_TASKSTATUS).putExtra("TASK_STATUS", false));
        broadcasts.sendBroadcast(new Intent(Constants.BROADCAST_TASKSTATUS).putExtra("TASK_STATUS", true));
        idle(10);
        List<Object[]> events = instanceOf(page).getFiredEvents();
        assertEquals("appWillResignActiveEvent", events.get(0)[1]);
        assertEquals("appDidBecomeActiveEvent", events.get(1)[1]);
    }

    @Test
    public void aReplacedBundleRestartsTheApp() throws Exception {
        WXPageActivity page = openPage(true);
        // A replaced bundle finishes the page and starts the splash screen with
        // FLAG_ACTIVITY_CLEAR_TASK, so no old page stays under the new start.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(Constants.BROADCAST_JS_REPLACE));
        idle(10);
        assertTrue(page.isFinishing());
        Intent restart = shadowOf(page).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
