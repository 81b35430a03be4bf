package com.telvaren.xdj;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.telvaren.xdj.commons.util.BaseTaskSwitch;
import com.telvaren.xdj.commons.util.SharedPreferencesUtil;
import com.telvaren.xdj.commons.util.WeexInstances;
import com.telvaren.xdj.constants.Constants;
import com.telvaren.xdj.privacy.PrivacyConfig;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the app, its starts, the JS side of module calls, and the static state
 * that one test must not leave to the next (Robolectric keeps classes loaded between tests).
 */
public abstract class AppTestBase {

    protected WXApplication app;

    @Before
    public void setUpApp() {
        app = (WXApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void resetStatics() {
        WXApplication.inited1 = false;
        WXApplication.inited2 = false;
        WXApplication.needPopPrivacy = false;
        WXApplication.hasLoadSplashActivity = false;
        PrivacyConfig.setAgreePrivacyDialog(false);
        BaseTaskSwitch.isForeground = false;
        WXEnvironment.JsFrameworkInit = false;
        Constants.ACTIVITY_IS_SHOW = false;
        WeexInstances.clear();
    }

    /** The process start of a launch after consent was given. */
    protected void startWithConsent() {
        new SharedPreferencesUtil(app).putValue("IS_YINGYONGBAO_FIRST_STATUS", "true");
        WXApplication.needPopPrivacy = false;
        app.onCreate();
    }

    protected SplashActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** Opens the activity an app intent resolves to, as the system would. */
    protected Activity open(Intent intent) throws Exception {
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static WXSDKInstance instanceOf(Activity activity) {
        for (WXSDKInstance instance : WeexInstances.getInstanceList()) {
            if (instance.getContext() == activity) {
                return instance;
            }
        }
        return null;
    }

    /** A module as the engine makes it for a call from the page in activity. */
    protected static <M extends WXModule> M module(Class<M> type, Activity activity) throws Exception {
        M module = type.getDeclaredConstructor().newInstance();
        WXSDKInstance instance = instanceOf(activity);
        module.mWXSDKInstance = instance != null ? instance : new WXSDKInstance(activity);
        return module;
    }

    /** The JS side of a call: what came back. */
    protected static class Answers implements JSCallback {
        public final List<Object> values = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            values.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            values.add(data);
        }

        public Object last() {
            return values.isEmpty() ? null : values.get(values.size() - 1);
        }
    }
}
