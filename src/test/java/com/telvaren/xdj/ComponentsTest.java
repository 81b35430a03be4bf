/*
 * Robolectric tests for the app's custom Weex components, its image adapter, two custom views and
 * the Glide setup. Each test works on a page activity opened in openPage, creates components
 * through the render manager for that page's Weex instance, drives their views or clients by hand,
 * and reads back the events the instance recorded as fired. serve supplies JSON and images over
 * loopback, and await polls for work finished on other threads.
 */
package com.telvaren.xdj;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.view.WXEditText;
import com.telvaren.xdj.commons.adapter.GlideRequest;
import com.telvaren.xdj.commons.adapter.GlideRequests;
import com.telvaren.xdj.commons.adapter.ImageAdapter;
import com.telvaren.xdj.commons.view.DoubleWaveView;
import com.telvaren.xdj.commons.view.LoadingView;
import com.telvaren.xdj.constants.Constants;
import com.telvaren.xdj.extend.component.BqAnimation;
import com.telvaren.xdj.extend.component.BqHtmlWeb;
import com.telvaren.xdj.extend.component.BqSearch;
import com.telvaren.xdj.extend.component.BqWeb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest extends AppTestBase {

    /**
     * The page opened before each test and its Weex instance, which the component and event
     * helpers both use.
     */
    private WXPageActivity page;
    private WXSDKInstance instance;

    /**
     * Runs before every test; the engine gets the app's ImageAdapter here, so the image test
     * reaches that adapter through WXSDKManager.
     */
    @Before
    public void openPage() throws Exception {
        WXSDKEngine.initialize(app, new InitConfig.Builder().setImgAdapter(new ImageAdapter()).build());
        com.alibaba.weex.pluginmanager.PluginManager.init(app);
        // Built like the intent WXEventModule.openURL sends, with VIEW, the Weex category and this
        // package, so open resolves it to the page activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8080/dist/index.js"))
                .addCategory(Constants.WEEX_CATEGORY).setPackage(app.getPackageName());
        page = (WXPageActivity) open(intent);
        instance = instanceOf(page);
    }

    /**
     * Creates a component as the renderer would for this page, with the given attributes and the
     * names of the events it is to fire.
     */
    private WXComponent component(String type, String ref, Map<String, Object> attrs, String... events) throws Exception {
        return WXSDKManager.getInstance().getWXRenderManager().createComponent(instance, type, ref, attrs, Arrays.asList(events));
    }

    /**
     * Collects, in firing order, the data of each recorded event of one type; each recorded entry
     * holds the type at index 1 and its data at index 2.
     */
    private List<Object> events(String type) {
        List<Object> found = new ArrayList<>();
        for (Object[] event : instance.getFiredEvents()) {
            if (type.equals(event[1])) found.add(event[2]);
        }
        return found;
    }

    /**
     * Drives the web component's clients directly and checks the events they fire, the loading
     * overlay and link handling.
     */
    @Test
    public void theWebComponentLoadsItsSrcAndReportsThePage_andHandsSpecialLinksOn() throws Exception {
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("src", "https://h/start");
        attrs.put("show-loading", "true");
        BqWeb web = (BqWeb) component("bq-web", "w", attrs, "pagestart", "pagefinish", "receivedtitle", "error",
                "specialurlprocessed");
        WebView view = find(web.getHostView(), WebView.class);
        assertEquals("https://h/start", shadowOf(view).getLastLoadedUrl());
        WebViewClient client = shadowOf(view).getWebViewClient();

        client.onPageStarted(view, "https://h/start", null);
        client.onPageFinished(view, "https://h/start");
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "标题");
        // Even with a null request and response, an error event with the message "http error" is
        // expected.
        client.onReceivedHttpError(view, null, null);
        assertEquals("https://h/start", ((Map<?, ?>) events("pagestart").get(0)).get("url"));
        assertEquals(false, ((Map<?, ?>) events("pagefinish").get(0)).get("canGoBack"));
        assertEquals("http error", ((Map<?, ?>) events("error").get(0)).get("errorMsg"));
        assertEquals(1, events("receivedtitle").size());

        LoadingView loading = find(web.getHostView(), LoadingView.class);
        // Below full progress the loading view shows and the web view's parent is hidden; at 100
        // the two swap.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.INVISIBLE, ((View) view.getParent()).getVisibility());
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, ((View) view.getParent()).getVisibility());

        // An ordinary https link stays in the web view (false), while the special URL is consumed
        // (true) and reported through specialurlprocessed.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://h/next"));
        assertTrue(client.shouldOverrideUrlLoading(view, "https://item.taobao.com/item.htm?id=9"));
        assertEquals("https://item.taobao.com/item.htm?id=9", ((Map<?, ?>) events("specialurlprocessed").get(0)).get("url"));
        shadowOf(app).checkActivities(true);  // as on a device: no app for the scheme
        // After the scheme link, the https link that was first kept is expected to be consumed
        // too, so these assertions must stay in this order.
        assertTrue(client.shouldOverrideUrlLoading(view, "weixin://dl/business"));
        assertTrue(client.shouldOverrideUrlLoading(view, "https://h/next"));
    }

    /**
     * Checks that the HTML is loaded with a head appended after it, and that each JavaScript
     * bridge call becomes a component event.
     */
    @Test
    public void theHtmlComponentLoadsTheHtmlWithItsHead_andReportsWhatThePageTells() throws Exception {
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("webIndex", "3");
        attrs.put("htmlString", "<p>正文<img src='a.png'></p>");
        WXComponent html = component("bq-html-web", "h", attrs, "pagefinish", "imageDidOnClick", "getImageArr",
                "linkClickHandle");
        WebView view = (WebView) html.getHostView();
        String data = shadowOf(view).getLastLoadDataWithBaseURL().data;
        assertTrue(data.startsWith("<p>正文<img src='a.png'></p><header><meta name='viewport'"));

        // The bridge object the component registers under forumHandler; its methods are called by
        // reflection as page script would call them.
        Object handler = shadowOf(view).getJavascriptInterface("forumHandler");
        call(handler, "getWebViewHeight", float.class, 500f);
        call(handler, "imageDidOnClick", String.class, "https://h/a.png");
        call(handler, "getImageArr", String[].class, (Object) new String[]{"https://h/a.png"});
        call(handler, "linkClickHandle", String.class, "https://h/link");
        // Lets the main looper run work the bridge methods posted before the events are read.
        idle(10);
        Map<?, ?> finish = (Map<?, ?>) events("pagefinish").get(0);
        // A reported height of 500 is expected back as 420, and webIndex arrives as the attribute
        // string.
        assertEquals(420f, finish.get("height"));
        assertEquals("3", finish.get("webIndex"));
        assertEquals("https://h/a.png", ((Map<?, ?>) events("imageDidOnClick").get(0)).get("imageSrc"));
        assertEquals(1, events("getImageArr").size());
        assertEquals("https://h/link", ((Map<?, ?>) events("linkClickHandle").get(0)).get("linkUrl"));
    }

    /**
     * getDeclaredMethod needs the exact parameter type, hence float.class and not Float.class;
     * setAccessible lets the call through where the reflection access check would refuse it.
     */
    private static void call(Object target, String name, Class<?> type, Object arg) throws Exception {
        Method method = target.getClass().getDeclaredMethod(name, type);
        method.setAccessible(true);
        method.invoke(target, arg);
    }

    /**
     * The search field is single-line with a search action key, and pressing that key fires change
     * with the current text.
     */
    @Test
    public void theSearchInputIsOneLine_andItsSearchKeyReportsChange() throws Exception {
        BqSearch search = (BqSearch) component("bq-search", "s", new HashMap<>(), "change");
        WXEditText edit = search.getHostView();
        assertEquals(EditorInfo.IME_ACTION_SEARCH, edit.getImeOptions());
        assertEquals(1, edit.getMaxLines());
        edit.setText("手机");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("手机", ((Map<?, ?>) events("change").get(0)).get("value"));
    }

    /**
     * The animation JSON is fetched from the loopback server, so its composition and the finish
     * event arrive later and are polled with await.
     */
    @Test
    public void theLottieComponentLoadsItsJsonFromTheUrl_loopsAtItsSpeed_andReportsTheEnd() throws Exception {
        // A minimal Lottie document of 60 frames at 60 frames per second, one second long, with no
        // layers.
        String json = "{\"v\":\"5.5.2\",\"fr\":60,\"ip\":0,\"op\":60,\"w\":10,\"h\":10,\"layers\":[]}";
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("jsonUrl", serve("/dist/anim/a.json", json));
        attrs.put("animationSpeed", "2");
        BqAnimation animation = (BqAnimation) component("bq-animation", "a", attrs, "animationFinished");
        LottieAnimationView view = (LottieAnimationView) animation.getHostView();
        assertEquals(2f, view.getSpeed(), 0);
        assertTrue(await(() -> view.getComposition() != null));
        assertTrue(await(() -> !events("animationFinished").isEmpty()));

        // Any non-zero repeat count counts as looping.
        animation.setLoop(true);
        assertTrue(view.getRepeatCount() != 0);
        // A second component whose URL is never served gets no composition, and changing the first
        // one's speed leaves this one at the default 1.
        BqAnimation elsewhere = (BqAnimation) component("bq-animation", "b",
                new HashMap<>(java.util.Collections.singletonMap("jsonUrl", "https://h/anim/b.json")));
        assertNull(((LottieAnimationView) elsewhere.getHostView()).getComposition());
        animation.setSpeed(3);
        assertEquals(3f, view.getSpeed(), 0);
        assertEquals(1f, ((LottieAnimationView) elsewhere.getHostView()).getSpeed(), 0);
    }

    /**
     * Exercises the adapter through the engine while the listener records each outcome: a served
     * PNG, a 404, an empty URL, then repeated loads.
     */
    @Test
    public void theImageAdapterLoadsTheUrlIntoTheView_andTellsTheListener() throws Exception {
        // a device creates the manifest's providers at start, this host on first use
        app.getContentResolver().acquireContentProviderClient("com.telvaren.xdj.com.squareup.picasso").close();
        List<Boolean> results = new ArrayList<>();
        WXImageStrategy strategy = new WXImageStrategy();
        strategy.placeHolder = "file:///android_asset/placeholder.png";
        strategy.setImageListener((url, view, result, extra) -> results.add(result));
        ImageView image = new ImageView(page);
        image.setLayoutParams(new FrameLayout.LayoutParams(40, 40));
        String url = serve("/img.png", MyModuleTest.png()).replace("http:", "");
        WXSDKManager.getInstance().getIWXImgLoaderAdapter().setImage(url, image, WXImageQuality.NORMAL, strategy);
        assertTrue(await(() -> !results.isEmpty()));
        assertEquals(true, results.get(0));
        assertNotNull(image.getDrawable());

        // A null body makes serve answer 404, so the listener is expected to report false.
        WXSDKManager.getInstance().getIWXImgLoaderAdapter().setImage(serve("/none.png", (byte[]) null), image,
                WXImageQuality.NORMAL, strategy);
        assertTrue(await(() -> results.size() == 2));
        assertEquals(false, results.get(1));
        // An empty URL should leave a drawable without a bitmap and should not call the listener:
        // results stays at 2 until the loop below brings it to 2 + 3 = 5.
        WXSDKManager.getInstance().getIWXImgLoaderAdapter().setImage("", image, WXImageQuality.NORMAL, strategy);
        idle(10);
        assertNull(((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap());

        // any placeholder string, and one placeholder loader however many images are set
        strategy.placeHolder = "file:///android_asset/p158.png";
        // Requires that the chosen placeholder's hash, shifted right unsigned by 24, is 0 or 1,
        // that is, its top seven bits are clear.
        assertTrue(strategy.placeHolder.hashCode() >>> 24 < 2);
        // Counts Picasso dispatcher threads before the three loads; at most one more may exist
        // afterwards.
        long dispatchers = picassoDispatchers();
        for (int i = 0; i < 3; i++) {
            WXSDKManager.getInstance().getIWXImgLoaderAdapter().setImage(url, image, WXImageQuality.NORMAL, strategy);
        }
        assertTrue(await(() -> results.size() == 5));
        assertTrue(picassoDispatchers() - dispatchers <= 1);
    }

    /**
     * Child 1 of the loading view is its caption, shown for text and gone for null. The wave view
     * is measured and laid out at 60 by 30 and drawn into a canvas that records only drawLine
     * calls.
     */
    @Test
    public void theLoadingCaptionShowsOnlyWithText_andTheWaveViewDrawsWithItsAttributes() {
        LoadingView loading = new LoadingView(page);
        loading.setText("加载中");
        assertEquals(View.VISIBLE, loading.getChildAt(1).getVisibility());
        loading.setText(null);
        assertEquals(View.GONE, loading.getChildAt(1).getVisibility());

        DoubleWaveView wave = new DoubleWaveView(page, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.waveColor, "#ff00ff00").addAttribute(R.attr.peakValue, "4px").build());
        wave.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY));
        wave.layout(0, 0, 60, 30);
        List<Integer> colors = new ArrayList<>();
        wave.draw(new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                colors.add(paint.getColor());
            }
        });
        // A 60-pixel width yields 120 lines, twice the width, and the first of them uses the
        // waveColor attribute.
        assertEquals(120, colors.size());
        assertEquals(Color.GREEN, (int) colors.get(0));

        // a second wave keeps its own defaults: its colour, and speeds that move it between frames
        DoubleWaveView plain = new DoubleWaveView(page, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.peakValue, "4px").build());
        plain.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY));
        plain.layout(0, 0, 60, 30);
        List<Float> tops = new ArrayList<>();
        colors.clear();
        Canvas recorder = new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                colors.add(paint.getColor());
                tops.add(startY);
            }
        };
        plain.draw(recorder);
        plain.draw(recorder);
        // Without waveColor, the first line is expected in the default colour 0x881e90ff.
        assertEquals(0x881e90ff, (int) colors.get(0));
        // Comparing the start heights of the first and second 120-line frames shows that the wave
        // moved between the two draws.
        assertFalse(tops.subList(0, 120).equals(tops.subList(120, 240)));
    }

    /**
     * Counts live threads named like Picasso's dispatcher; the name is the only thing that
     * identifies them.
     */
    private static long picassoDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> "Picasso-Dispatcher".equals(t.getName())).count();
    }

    /**
     * Reads Glide's private fields to confirm the generated request types and a disk cache of 1024
     * * 1024 * 1024 = 1073741824 bytes.
     */
    @Test
    public void glideUsesTheAppModule_aOneGigabyteDiskCacheAndTypedRequests() throws Exception {
        assertTrue(Glide.with(page) instanceof GlideRequests);
        assertTrue(((GlideRequests) Glide.with(page)).asBitmap() instanceof GlideRequest);
        // The chain engine, diskCacheProvider, factory follows Glide's internal field names, so it
        // fails with NoSuchFieldException if any of them is renamed.
        Object engine = field(Glide.get(app), "engine");
        Object factory = field(field(engine, "diskCacheProvider"), "factory");
        assertEquals(1024L * 1024 * 1024, field(factory, "diskCacheSize"));
    }

    /**
     * Searches the object's class and then each superclass, because getDeclaredField sees only the
     * fields declared by that one class; throws NoSuchFieldException when no class has the name.
     */
    private static Object field(Object target, String name) throws Exception {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
