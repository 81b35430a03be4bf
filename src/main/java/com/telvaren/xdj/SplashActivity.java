/*
 * Shows the launch screen, optionally holds startup behind a privacy consent dialog, then starts
 * the Weex engine and opens the main page. onCreate calls isFirstOpen, which either shows the
 * dialog or runs startInit1, initDeviceView and initWeexConfig directly; the dialog's agree button
 * later runs those same three steps. initWeexConfig registers the core service, from a local cache
 * or from a background download, and then calls initApplication. After a short delay that calls
 * gotoMainPage, which polls on the shared timer and then starts the main page and finishes.
 * onDestroy cancels that timer.
 */
package com.telvaren.xdj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.android.bindingx.plugin.weex.BindingX;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.alibaba.weex.pluginmanager.PluginManager;
import com.telvaren.xdj.commons.WeexCacheManager;
import com.telvaren.xdj.commons.adapter.ImageAdapter;
import com.telvaren.xdj.commons.util.AppConfig;
import com.telvaren.xdj.commons.util.CommonUtils;
import com.telvaren.xdj.commons.util.HttpClientHelper;
import com.telvaren.xdj.commons.util.ScreenUtil;
import com.telvaren.xdj.commons.util.SharedPreferencesUtil;
import com.telvaren.xdj.commons.util.StatusBarColorManager;
import com.telvaren.xdj.commons.view.MyActivityManager;
import com.telvaren.xdj.extend.module.WXEventModule;
import com.telvaren.xdj.privacy.PrivacyConfig;
import com.ta.utdid2.device.UTDevice;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AndroidPopupActivity {

    /**
     * Shared by gotoMainPage's polling task and onDestroy. A java.util.Timer cannot be scheduled
     * again once cancelled, so each activity instance polls at most once.
     */
    private Timer timer = new Timer();
    /**
     * Number of polling ticks so far. It is written on the timer thread and compared against 40 to
     * cap the wait.
     */
    private int count = 0;
    /**
     * Holds this activity so initWeexConfig can reach its assets through get().
     */
    private SoftReference<SplashActivity> softReferce;
    /**
     * Set only by startDialog. enterApp and exitApp cancel it, so they assume the dialog was shown
     * first.
     */
    private AlertDialog dialog;
    private SharedPreferencesUtil sharedPreferences;
    private int hiddenButtonClickCount=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the app already has a task and the launcher icon fires the MAIN/LAUNCHER intent
        // again, this instance closes at once. That keeps a second splash from restarting
        // initialisation on top of the running app.
        if(!isTaskRoot()){
            Intent intent = getIntent();
            if(intent!=null){
                String action = intent.getAction();
                if(intent.hasCategory(Intent.CATEGORY_LAUNCHER)&&  Intent.ACTION_MAIN.equals(action) ){
                    finish();
                    return ;
                }
            }
        }
        // Set only after the relaunch check, so an instance that finished early leaves the flag
        // untouched.
        WXApplication.hasLoadSplashActivity=true;
        setContentView(R.layout.activity_splash);
        softReferce = new SoftReference(this);
        sharedPreferences = new SharedPreferencesUtil(this);
        isFirstOpen();
    }

    private void isFirstOpen() {
        // The dialog path delays all SDK and device initialisation until the user agrees. Without
        // agreement nothing below runs.
        if(WXApplication.needPopPrivacy){
            startDialog();
        }else{
            WXApplication.getInstance().startInit1();
            initDeviceView();
            initWeexConfig();
        }
    }
    /**
     * Hides the navigation keys, queries the screen metrics through ScreenUtil, paints the status
     * bar black and suppresses the hidden-API warning. It runs from both startup paths before
     * initWeexConfig.
     */
    private void initDeviceView(){
        hideNavKey(this);
        ScreenUtil.isNavigationBarShown(this);
        ScreenUtil.getNavigationBarHeight(this);
        ScreenUtil.getRealScreenHeight(this);
        StatusBarColorManager sbcm = new StatusBarColorManager(SplashActivity.this);
        sbcm.setStatusBarColor(Color.BLACK, true, false);
        closeAndroidPDialog();
    }
    /**
     * Reached exactly once from each branch of initWeexConfig: straight away, after a cache hit,
     * or on the main thread after the download. For example, while needPopPrivacy is still set,
     * the main page opens after 1000 ms instead of 500 ms.
     */
    private void initApplication(){
        MyActivityManager.init(WXApplication.getInstance());
        WXApplication.getInstance().startInit2();
        int second = 500;
        if(WXApplication.needPopPrivacy){
            second = 1000;
        }
        // A no-argument Handler binds to the calling thread's looper. Callers reach this from the
        // main thread, either directly or through RegisterRunnable's main-looper post.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //Do something after delay_second
                gotoMainPage();
            }
        }, second);

    }
    public void initWeexConfig() {

        // The debug proxy is written into WXEnvironment before WXSDKEngine.initialize, so the
        // engine sees it when it starts.
        if(AppConfig.getRemoteDebug()) {
            boolean remoteDebugMode = AppConfig.getRemoteDebugMode();
            String remoteUrl = AppConfig.getRemoteDebugProxyUrl();

            initDebugEnvironment(remoteDebugMode, remoteUrl);
        }
        WXSDKEngine.addCustomOptions("appName", "Qiang100App");
        WXSDKEngine.addCustomOptions("appGroup", "Qiang100");
        WXSDKEngine.initialize(WXApplication.getInstance(),
                new InitConfig.Builder().setImgAdapter(new ImageAdapter()).build());

        // The module and BindingX registrations share one try block. A WXException from the first
        // skips BindingX.register, and startup continues either way.
        try {
            WXSDKEngine.registerModule("event", WXEventModule.class);
            BindingX.register();
        } catch (WXException e) {
            e.printStackTrace();
        }

        PluginManager.init(this);

        // 拉取最新的weex包
        checkUpdateToThread();

        ProgressBar downloadProgressBar = findViewById(R.id.download_weex_resource_progress);

        final HashMap<String, Object> optionDatas = new HashMap<>();
        final HashMap<String, Object> nativeData = new HashMap<>();
        // Example: an env param of "x" becomes the JSON string {"cookie":"brunch=x;"} under
        // apiEnvParam.
        Map cookieParams = new HashMap();
        cookieParams.put("cookie","brunch="+AppConfig.getJSEnvParam(this)+";");
        nativeData.put("apiEnvName",AppConfig.getJSEnvName(this));
        nativeData.put("apiBaseUrl",AppConfig.getJSEnvUrl(this));
        nativeData.put("apiEnvParam", JSON.toJSONString(cookieParams));
        nativeData.put("codeEnvName",CommonUtils.getSharedPreference(this, "env", ""));
        nativeData.put("appChannal","channal_"+CommonUtils.getAppChannel(this));
        nativeData.put("appVersion",CommonUtils.getAppVersion(this));
        // The brand is prefixed and lowercased, so a brand "ABC" gives "producer_abc".
        nativeData.put("deviceProducer",("producer_"+android.os.Build.BRAND).toLowerCase());
        nativeData.put("deviceOS","os_android");
        nativeData.put("deviceUuid",CommonUtils.getDeviceUuid(this));
        nativeData.put("taobaoUTDID",UTDevice.getUtdid(this));
        // 注册core-service
        String coreServiceUrl = AppConfig.getCoreServiceUrl();
        // With no core-service URL, nothing is registered and the nativeData map goes unused.
        // Startup moves straight on to the main page.
        if(TextUtils.isEmpty(coreServiceUrl)){
            initApplication();
            return ;
        }

        optionDatas.put("nativeData", JSONObject.toJSON(nativeData));
        // 先读取本地缓存的资源
        String coreServiceNetData = WeexCacheManager.readLocalWeexResource(coreServiceUrl, softReferce.get().getAssets());
        if(!TextUtils.isEmpty(coreServiceNetData)){
            WXSDKEngine.registerService("core-service", coreServiceNetData, optionDatas);
            initApplication();
        }else{
            //启动异步加载网络
            new Thread(new RegisterRunnable(coreServiceUrl, "core-service", optionDatas)).start();
        }

    }

    /**
     * Runs 2 s after initWeexConfig. If the cache manager reports an update, a local broadcast is
     * sent so a registered receiver can start the JS download; the splash itself only signals.
     */
    private void checkUpdateToThread() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
               // 检测线下版本更新，开启线程下载
                WeexCacheManager.checkWeexResourceUpdate(null, new WeexCacheManager.CheckWeexResourceUpdateCallback() {
                    @Override
                    public void onResult(boolean needUpdate) {
                        if(needUpdate){
                            Intent intent = new Intent("com.telvaren.xdj.android.BROADCAST_JS_DOWNLOAD");
                            LocalBroadcastManager.getInstance(SplashActivity.this).sendBroadcast(intent);
                        }
                    }
                });
            }
        }, 2000);

    }

    /**
     * debug模式
     */
    private void initDebugEnvironment(boolean isRemoteDebug, String rdt) {
        // An empty proxy URL leaves both environment fields as they were, so the mode flag alone
        // is never applied.
        if (!TextUtils.isEmpty(rdt)) {
            WXEnvironment.sRemoteDebugMode = isRemoteDebug;
            WXEnvironment.sRemoteDebugProxyUrl = rdt;
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume so the analytics library can track this screen's session time.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending polling task so a destroyed splash does not later start the main page
        // or call finish.
        timer.cancel();
    }

    /**
     * Fetches the core-service script off the main thread, then hands the result back to the main
     * looper. There the service is registered and startup continues.
     */
    class RegisterRunnable implements Runnable {
        private final String coreServiceUrl;
        private final String serviceName;
        private final HashMap<String, Object> optionDatas;

        public RegisterRunnable(String coreServiceUrl, String serviceName, HashMap<String, Object> optionDatas){
            this.coreServiceUrl=coreServiceUrl;
            this.serviceName=serviceName;
            this.optionDatas=optionDatas;
        }

        @Override
        public void run() {
            // The current-millis query value makes each request URL unique, so an HTTP cache
            // cannot return an older script.
            final String coreServiceNetData = HttpClientHelper.get(coreServiceUrl+"?random="+System.currentTimeMillis(), null);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // An empty or failed download still calls initApplication, so startup
                    // continues without the service instead of stalling on the splash.
                    if(!TextUtils.isEmpty(coreServiceNetData)){
                        WXSDKEngine.registerService(serviceName, coreServiceNetData, optionDatas);
                    }
                    initApplication();
                }
            });
        }
    }

    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extMap) {
        String pushStr = JSON.toJSONString(extMap);
        Intent i = new Intent("com.telvaren.xdj.PUSH_OPEN_BROADCAST");
        i.putExtra("push", pushStr);

        SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(SplashActivity.this);
        preferencesUtil.putValue("PUSH", pushStr);
        preferencesUtil.putValue("PUSHSTATUS", true);

        LocalBroadcastManager.getInstance(SplashActivity.this).sendBroadcast(i);
    }

    /**
     * Uses reflection on framework internals; both blocks swallow every exception, so devices
     * without these members continue normally. The second block sets ActivityThread's
     * mHiddenApiWarningShown flag to true on the current thread object, so the framework treats
     * its hidden-API warning as already shown.
     */
    private void closeAndroidPDialog(){
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        }catch (Exception e){
        }
    }

    private void startDialog() {
        // Height is taken before the dialog exists. A 2000 px display, for example, gives a 1200
        // px dialog below.
        int displayHeight = getWindowManager().getDefaultDisplay().getHeight();
        dialog = new AlertDialog.Builder(this).create();
        // show() comes before the window is customised. The dialog's window content is replaced
        // afterwards with the custom layout.
        dialog.show();
        // Back and outside taps cannot dismiss the dialog, so the agree or cancel button is the
        // only way forward.
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_intimate);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.height = (int) (displayHeight * 0.6f);
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // This replaces all window flags with the dim-behind flag. Together with dimAmount it
            // dims the screen behind the dialog.
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lp.dimAmount = 0.5f;
            window.setAttributes(lp);

            TextView tv = window.findViewById(R.id.tv_1);
            TextView tvCancel = window.findViewById(R.id.tv_cancel);
            TextView tvAgree = window.findViewById(R.id.tv_agree);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitApp();
                }
            });
            tvAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterApp();
                }
            });
            // 更改文本内容
            tv.setText("欢迎使用历史新低价！"+
                    "在您注册成为历史新低价用户前，您需要完成注册流程并通过点击同意的形式在线签署《用户协议》及《隐私政策》，特别提醒：\n" +
                    "1.为进行设备唯一性及新老用户验证，我们可能会收集或使用您的设备信息，包括IMEI、IMSI、MAC地址、软件列表、设备序列号、设备ID、位置、相机、WIFI状态等信息等信息；\n" +
                    "2.历史新低价是淘宝、京东、唯品会等各大购物平台官方合作伙伴，我们可能会与合作伙伴 SDK (京东、淘宝、阿里、友盟+、百度等)共享并交换您的部分个人信息。\n" +
                    "历史新低价再次特别提醒，请您务必审阅签注协议的全部条款，充分理解条款后点击“同意”。\n");

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openWebPage("https://app-api.shop.example/user_agreement.html");
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);//去掉下划线
                }
            };
            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openWebPage("https://app-api.shop.example/privacy-ios.html");
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);//去掉下划线
                }
            };
            SpannableStringBuilder sp = new SpannableStringBuilder();
            sp.append("欢迎使用历史新低价！"+
                    "在您注册成为历史新低价用户前，您需要完成注册流程并通过点击同意的形式在线签署《用户协议》及《隐私政策》，特别提醒：\n" +
                    "1.为进行设备唯一性及新老用户验证，我们可能会收集或使用您的设备信息，包括IMEI、IMSI、MAC地址、软件列表、设备序列号、设备ID、位置、相机、WIFI状态等信息等信息；\n" +
                    "2.历史新低价是淘宝、京东、唯品会等各大购物平台官方合作伙伴，我们可能会与合作伙伴 SDK (京东、淘宝、阿里、友盟+、百度等)共享并交换您的部分个人信息。\n" +
                    "历史新低价再次特别提醒，请您务必审阅签注协议的全部条款，充分理解条款后点击“同意”。\n");

            // These are fixed character offsets into the text appended above; they cover the two
            // bracketed agreement titles, 48–54 and 55–61. Any edit to the text before them shifts
            // which characters become links.
            sp.setSpan(clickableSpan,48,54, 0);
            sp.setSpan(clickableSpan2,55,61, 0);
            // LinkMovementMethod is what makes the ClickableSpans respond to taps; without it the
            // titles render but do nothing.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setText(sp,TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Records consent both in shared preferences and in PrivacyConfig, then runs the same init
     * sequence as the no-dialog path after 500 ms.
     */
    private void enterApp() {
        dialog.cancel();
        sharedPreferences.putValue("IS_YINGYONGBAO_FIRST_STATUS","true");
        PrivacyConfig.setAgreePrivacyDialog(true);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //Do something after delay_second
                WXApplication.getInstance().startInit1();
                initDeviceView();
                initWeexConfig();
            }
        }, 500);

    }

    private void exitApp() {
        dialog.cancel();
        finish();
    }

    // 打开weex渲染的h5页面
    private void openWeexPage(String url){
        // Built like gotoMainPage's intent, but targeted at the MIDDLE category and without a
        // new-task flag.
        Intent intent = new Intent("android.intent.action.VIEW");
        Uri uri = Uri.parse(url);

        String scheme = uri.getScheme();
        StringBuilder sb = new StringBuilder();
        if (TextUtils.equals("file",scheme)){
            intent.putExtra("isLocal",true);
        }else if (!TextUtils.equals("http",scheme) && !TextUtils.equals("https",scheme)){
            sb.append("http:");
        }
        intent.setData(Uri.parse(sb.append(url).toString()));
        intent.addCategory("com.telvaren.xdj.android.intent.MIDDLE");
        intent.setPackage(getPackageName());
        intent.putExtra("show_splash", true);
        intent.putExtra("is_root", true);
        startActivity(intent);
    }

    // 用原生WebView打开网页
    private void openWebPage(String url){
        // Resolved by category alone, with no package set, so any activity that declares the
        // native-webview category can handle it.
        Intent intent = new Intent("android.intent.action.VIEW");
        Uri uri = Uri.parse(url);
        intent.addCategory("com.telvaren.xdj.android.intent.XDJ_NATIVE_WEBVIEW");
        intent.setData(uri);
        startActivity(intent);
    }

    private void gotoMainPage() {
        String url = AppConfig.getLaunchUrl();
        // An empty launch URL leaves the user on the splash screen, with no timer started.
        if(TextUtils.isEmpty(url)){
            // 没有启动页地址，不做跳转
            return ;
        }
        final Intent intent = new Intent("android.intent.action.VIEW");
        String scheme = Uri.parse(url).getScheme();
        StringBuilder sb = new StringBuilder();
        if (TextUtils.equals("file",scheme)){
            intent.putExtra("isLocal",true);
        }else if (!TextUtils.equals("http",scheme) && !TextUtils.equals("https",scheme)){
            sb.append("http:");
        }
        intent.setData(Uri.parse(sb.append(url).toString()));
        intent.addCategory("com.telvaren.xdj.android.intent.WEEX_MAIN");
        intent.setPackage(getPackageName());
        intent.putExtra("show_splash", true);
        intent.putExtra("is_root", true);
        // The intent is started from the timer's background thread, so it does not rely on the
        // splash's task state.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread every 50 ms. The first tick that meets the condition
                // starts the page, cancels the timer and finishes, so the page opens once per
                // timer.
                count++;
                if (WXEnvironment.JsFrameworkInit || count >= 40){
                    Log.i("SplashActivity","执行了多少次："+count);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    timer.cancel();
                    finish();
                }
            }
        };
        // The polling runs every 50 ms and starts the page on the first tick after the JS framework
        // reports it is initialised, or on the 40th tick (2 s) if it never does.
        if (count<40){
            // With count still below 40, polling starts immediately, using a delay of 0.
            timer.schedule(timerTask,0,50);
        }else{
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            timer.cancel();
            finish();
        }

    }

    /**
     * 隐藏虚拟按键
     */
    public static void hideNavKey(Context mContext) {
        // On API 19 and above the navigation bar is hidden with sticky immersive mode, so it
        // reappears only transiently after a swipe.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            // API 12–18 can only hide the navigation bar. It returns on the first touch because
            // immersive mode does not exist there.
            View v = ((Activity) mContext).getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = ((Activity) mContext).getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

}
