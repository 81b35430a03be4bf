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

import com.sun.net.httpserver.HttpServer;
import com.telvaren.xdj.commons.util.AppConfig;
import com.telvaren.xdj.commons.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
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
    private HttpServer server;
    /** What the loopback server was sent: "METHOD /path?query body". */
    protected final List<String> requests = new ArrayList<>();

    @Before
    public void setUpApp() {
        app = (WXApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Runs after every test. Each field here is static and would otherwise carry over into the
     * next test.
     */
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
        try {
            // The cache is private, so it is cleared by reflection. If the field is renamed, every
            // test fails here.
            Field cache = PrivacyConfig.class.getDeclaredField("valueCacheMap");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (server != null) {
            // JUnit makes a new instance per test, so server is null again in the next test.
            server.stop(0);
        }
    }

    /** Runs action and asserts that it ended the process with System.exit (which is stopped here). */
    @SuppressWarnings("removal")
    protected static void assertExits(Runnable action) {
        // Setting a security manager needs a JVM that still allows it. From Java 18 on that takes
        // -Djava.security.manager=allow, or the call throws UnsupportedOperationException.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Left empty so every other check passes and only exit is refused.
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // Reached when action returns without calling exit, and also when action catches the
            // SecurityException itself.
            throw new AssertionError("the app did not exit");
        } catch (SecurityException expected) {
            org.junit.Assert.assertTrue(expected.getMessage().startsWith("exit"));
        } finally {
            System.setSecurityManager(previous);
        }
    }

    /** Changes an app setting after AppConfig.init, as if the settings file said so. */
    protected static void setting(String name, String value) throws Exception {
        // sPreferences is null until AppConfig.init has run, so call this after the app's
        // onCreate.
        Field field = AppConfig.class.getDeclaredField("sPreferences");
        field.setAccessible(true);
        ((AppPreferences) field.get(null)).set(name, value);
    }

    /** Serves body at path from a server on this machine; its URL. */
    protected String serve(String path, byte[] body) throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port. One server per test carries every path.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.start();
        }
        // A path can be registered only once per server, so serving the same path twice throws.
        server.createContext(path, exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream sent = new ByteArrayOutputStream();
                in.transferTo(sent);
                // The handler runs on a server thread while the test thread reads requests.
                synchronized (requests) {
                    requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + sent.toString("UTF-8"));
                }
            }
            exchange.getResponseHeaders().add("Content-Type", path.endsWith(".json") ? "application/json" : "application/octet-stream");
            // A null body gives a 404 with no body, which is the -1 length.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    protected String serve(String path, String body) throws Exception {
        return serve(path, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Idles the main looper until check holds, giving worker threads time; false on timeout. */
    protected static boolean await(java.util.function.BooleanSupplier check) throws InterruptedException {
        // Up to 200 rounds of 50 ms looper time plus 25 ms sleep: 10 s of looper time and about 5
        // s of wall time.
        for (int i = 0; i < 200; i++) {
            if (check.getAsBoolean()) {
                return true;
            }
            idle(50);
            Thread.sleep(25);
        }
        return check.getAsBoolean();
    }

    /** Starts screen once the task switch, which startInit2 registers on a pool thread, counts it. */
    protected static boolean startCounted(ActivityController<?> screen) throws InterruptedException {
        // A start is not counted until the pool thread has registered the task switch. Stopping
        // again makes the next try a fresh start.
        return await(() -> {
            screen.start();
            if (!BaseTaskSwitch.isForeground) screen.stop();
            return BaseTaskSwitch.isForeground;
        });
    }

    /** The process start of a launch after consent was given. */
    protected void startWithConsent() {
        // Writes the consent flag to the app's preferences before onCreate reads it.
        new SharedPreferencesUtil(app).putValue("IS_YINGYONGBAO_FIRST_STATUS", "true");
        WXApplication.needPopPrivacy = false;
        app.onCreate();
    }

    protected SplashActivity launch() {
        // Uses the manifest's launcher intent, so the activity started is the one the system would
        // launch.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** Opens the activity an app intent resolves to, as the system would. */
    protected Activity open(Intent intent) throws Exception {
        // resolveActivity is null when no activity matches, which fails here with a
        // NullPointerException.
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

    protected static <T extends android.view.View> T find(android.view.View root, Class<T> type) {
        // Searches depth first, the root before its children, and the first match in child order
        // wins.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
            // Both kinds of callback are recorded the same way.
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
