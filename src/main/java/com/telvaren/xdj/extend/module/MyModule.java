/*
 * Exposes native Android features to Weex JavaScript pages: each @JSMethod is callable from
 * script, running on the UI thread when uiThread is true and on the JS thread otherwise. Most
 * methods take mWXSDKInstance's context and hand the work to app utilities or SDKs (Baidu and
 * Umeng statistics, Baichuan login, Glide, LocalBroadcastManager), then answer through a
 * JSCallback. Many of them return early without answering when the callback or input is empty.
 * State is shared through static fields: UrlProcessor's affiliate ids, Constants.ACTIVITY_IS_SHOW
 * for the popup, mJSCallback for the page opened by openTaobaoPage, and the static event lists
 * that the batch collectors drain. Several methods cast the context to Activity, so they need the
 * instance to be hosted in an Activity.
 */
package com.telvaren.xdj.extend.module;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.telvaren.xdj.WXUtil;
import com.telvaren.xdj.appframework.R;
import com.telvaren.xdj.commons.util.AppConfig;
import com.telvaren.xdj.commons.util.AppDownloadManager;
import com.telvaren.xdj.commons.util.BaseTaskSwitch;
import com.telvaren.xdj.commons.util.CommonUtils;
import com.telvaren.xdj.commons.util.DateUtils;
import com.telvaren.xdj.commons.util.DeviceUtils;
import com.telvaren.xdj.commons.util.FileUtil;
import com.telvaren.xdj.commons.util.HttpClientHelper;
import com.telvaren.xdj.commons.util.KeyInterceptor;
import com.telvaren.xdj.commons.util.LocationUtils;
import com.telvaren.xdj.commons.util.LogUtil;
import com.telvaren.xdj.commons.util.NetUtil;
import com.telvaren.xdj.commons.util.PermissionChecker;
import com.telvaren.xdj.commons.util.ScreenUtil;
import com.telvaren.xdj.commons.util.SharedPreferencesUtil;
import com.telvaren.xdj.commons.util.StatusBarUtil;
import com.telvaren.xdj.commons.util.StringUtils;
import com.telvaren.xdj.commons.util.ToastUtil;
import com.telvaren.xdj.commons.util.UrlProcessor;
import com.telvaren.xdj.commons.view.LoadingManager;
import com.telvaren.xdj.commons.view.MyActivityManager;
import com.telvaren.xdj.constants.Constants;
import com.telvaren.xdj.privacy.PrivacyConfig;
import com.ta.utdid2.device.UTDevice;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 前端调用方法，（uiThread=true 表示 ui线程，false 表示 js线程）
 */
public class MyModule extends WXModule {

    @JSMethod(uiThread=true)
    public void showLoading(String message, int timeoutMs) {
        // The "weex" tag pairs this indicator with hideLoading's dismissLoading("weex"), so script
        // only closes the dialog it opened; timeoutMs is passed through unchanged to
        // LoadingManager.
        LoadingManager.showLoading(mWXSDKInstance.getContext(), "weex", message, timeoutMs);
    }

    @JSMethod(uiThread=true)
    public void hideLoading() {
        LoadingManager.dismissLoading("weex");
    }

    @JSMethod
    public void xlog(String msg) {
        // The "weex > " prefix marks lines that came from script in the debug log; without
        // uiThread this runs on the JS thread.
        LogUtil.d("weex > " + msg);
    }

    @JSMethod(uiThread = true)
    public void printLog(String msg) {
        // Toast must be shown from the UI thread, which is why this method declares uiThread =
        // true.
        Toast.makeText(mWXSDKInstance.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @JSMethod(uiThread = true)
    public void printTime() {
        // Concatenating with the empty string turns the epoch-millisecond long into a String for
        // xlog.
        xlog("" + System.currentTimeMillis());
    }

    /**
     * 百度日志打点
     * @param eventType
     */
    @JSMethod
    public void logEvent(String eventType, String label) {
        xlog("logEvent");
        // An event with no type is dropped silently; an empty or null label becomes "-" so the
        // stat SDK always receives a non-empty label.
        if (TextUtils.isEmpty(eventType)) {
            return;
        }
        if (TextUtils.isEmpty(label)) {
            label = "-";
        }
        StatService.onEvent(mWXSDKInstance.getContext(), eventType, label);
    }

    @JSMethod
    public void logEventWithDuration(String eventType, String label, long duration) {
        if (TextUtils.isEmpty(eventType)) {
            return;
        }

        if (TextUtils.isEmpty(label)) {
            label = "-";
        }

        // Negative durations are clamped, so -50 is reported as 0 ms.
        if (duration < 0) {
            duration = 0;
        }
        StatService.onEventDuration(mWXSDKInstance.getContext(), eventType, label, duration);
    }

    @JSMethod
    public void logEventStart(String eventType, String label) {
        // logEventStart and logEventEnd apply the same "-" label normalisation, so a start sent
        // with null and an end sent with "" still name the same timed event.
        if (TextUtils.isEmpty(eventType)) {
            return;
        }
        if (TextUtils.isEmpty(label)) {
            label = "-";
        }
        StatService.onEventStart(mWXSDKInstance.getContext(), eventType, label);
    }

    @JSMethod
    public void logEventEnd(String eventType, String label) {
        if (TextUtils.isEmpty(eventType)) {
            return;
        }
        if (TextUtils.isEmpty(label)) {
            label = "-";
        }
        StatService.onEventEnd(mWXSDKInstance.getContext(), eventType, label);
    }

    @JSMethod
    public void logPageStart(String pageName) {
        // Page start and end must be called with the same non-empty pageName for the stat SDK to
        // pair them; empty names are ignored.
        if (TextUtils.isEmpty(pageName)) {
            return;
        }
        StatService.onPageStart(mWXSDKInstance.getContext(), pageName);
    }

    @JSMethod
    public void logPageEnd(String pageName) {
        if (TextUtils.isEmpty(pageName)) {
            return;
        }
        StatService.onPageEnd(mWXSDKInstance.getContext(), pageName);
    }

    @JSMethod
    public void logSignIn(String userId, String provider) {
        // Both values are required; note the SDK call takes provider first and userId second, the
        // reverse of this method's parameters.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(provider)) {
            MobclickAgent.onProfileSignIn(provider, userId);
        }
    }

    @JSMethod
    public void logSignOff() {
        MobclickAgent.onProfileSignOff();
    }

    @JSMethod
    public void interceptKey2(String keyname, int eventType, final JSCallback callback) {
        // KeyInterceptor keeps the callback for this keyname/eventType pair until
        // cancelInterceptKey2 is called with the same pair.
        KeyInterceptor.intercept(keyname, eventType, callback);
    }

    @JSMethod
    public void cancelInterceptKey2(String keyname, int eventType) {
        KeyInterceptor.cancelIntercept(keyname, eventType);
    }

    @JSMethod
    public void getSupportedFeatures(final JSCallback callback) {
        if (callback == null) {
            return;
        }
        // Fixed pipe-separated list of feature flags; script is expected to split it on "|".
        callback.invoke("jdkepler|new-tmall-shop-open|new-tmall-shop-open-2");
    }

    @JSMethod
    public void getAppChannel(JSCallback callback) {
        if (callback == null) {
            return;
        }
        callback.invoke(CommonUtils.getAppChannel(mWXSDKInstance.getContext()));
    }

    @JSMethod
    public void getDirectPage(JSCallback callback) {
        if (callback == null) {
            return;
        }

        // Always answers the empty string.
        callback.invoke("");
    }

    @JSMethod
    public void getNotificationUserInfo(JSCallback callback) {
        if (callback == null) {
            return;
        }

        SharedPreferencesUtil sp = new SharedPreferencesUtil(mWXSDKInstance.getContext());
        // A pending push payload is stored under "PUSH" as a JSON string; when none is stored the
        // callback is never invoked.
        String json = (String) sp.getValue("PUSH", "");

        if ("".equals(json)) {
            return;
        }

        // The record is removed only after parsing, so each payload is delivered once; if parsing
        // throws, the record stays for the next call.
        JSONObject obj = JSON.parseObject(json);

        //处理完后清除记录
        sp.remove("PUSH");

        callback.invoke(obj);
    }

    @JSMethod
    public void openFullScreenVideo(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The category selects which activity resolves this implicit intent; this variant carries
        // only url, while openFullScreenVideo2 uses a different category and adds a title.
        intent.addCategory("com.telvaren.xdj.android.intent.VIDEO_OLD");
        intent.putExtra("url", url);
        mWXSDKInstance.getContext().startActivity(intent);
        Activity activity = (Activity) mWXSDKInstance.getContext();
        // Called right after startActivity so the slide animation applies to that launch; the cast
        // requires the instance's context to be an Activity.
        activity.overridePendingTransition(R.anim.f_slide_right_in, R.anim.f_slide_left_out);
    }


    @JSMethod
    public void openFullScreenVideo2(String url, String title) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory("com.telvaren.xdj.android.intent.VIDEO");
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        mWXSDKInstance.getContext().startActivity(intent);
        Activity activity = (Activity) mWXSDKInstance.getContext();
        activity.overridePendingTransition(R.anim.f_slide_right_in, R.anim.f_slide_left_out);
    }

    @JSMethod
    public void caculateCacheSize(final JSCallback callback) {
        if (callback == null) {
            return;
        }
        // The directory walk runs on a new thread, and the callback is invoked from that worker
        // thread with the total in bytes; for example 2097152 bytes is logged as 2048KB.
        Thread thread = new Thread() {
            @Override
            public void run() {
                LogUtil.d("begin to caculate image local cache size");
                long size = FileUtil.caculateFileSizeSum(WXEnvironment.getApplication().getExternalCacheDir().getPath() + "/imageCache/");
                LogUtil.d("image local cache size: " + size / 1024 + "KB");
                callback.invoke(size);
            }
        };
        thread.start();
    }

    @JSMethod
    public void setTaobaoAdzoneConfig(
        String taokeAppkey, //想要配置的appkey
        String taokeAdzoneId,//想要配置的广告位id
        String taokePid//想要配置的pid
    ) {
        // All three values must be non-empty; otherwise the earlier values remain in place.
        if (TextUtils.isEmpty(taokeAppkey) || TextUtils.isEmpty(taokeAdzoneId) ||
                TextUtils.isEmpty(taokePid)) {
            return;
        }

        // These are static fields, so the new ids apply process-wide to every later use of
        // UrlProcessor, not just this page.
        UrlProcessor.taokeAppkey = taokeAppkey;
        UrlProcessor.taokeAdzoneId = taokeAdzoneId;
        UrlProcessor.taokePid = taokePid;
    }

    @JSMethod
    public void getNetworkType(JSCallback callback) {
        if (callback == null) {
            return;
        }

        callback.invoke(DeviceUtils.getNetworkType(mWXSDKInstance.getContext()));
    }


    @JSMethod
    public void setStatusBarColor(String color, JSCallback callback) {
        // Answers with whatever changeStatusBarColor returns for the given color string.
        callback.invoke(DeviceUtils.changeStatusBarColor(mWXSDKInstance.getContext(), color));
    }


    @JSMethod
    public void getVirtualBarData(JSCallback callback) {
        if (callback == null) {
            return;
        }
        callback.invoke(DeviceUtils.hasVirtualBarAndHeight(mWXSDKInstance.getContext()));
    }

    @JSMethod
    public void openWXMiniProgram(String userName, String path, int miniProgramType) {
        // Only the exact empty string is rejected here; a null path is turned into "" before the
        // call.
        if ("".equals(userName)) {
            return;
        }

        if (path == null) {
            path = "";
        }

        WXUtil.openMiniProgram(mWXSDKInstance.getContext(), userName, path, miniProgramType);
    }

    @JSMethod
    public void downloadApk(String url, String apkName, String apkVersion, String apkMd5, byte appType) {
        // appType is a byte, so any negative value stops the download before AppDownloadManager is
        // touched.
        if ("".equals(url) || appType < 0) {
            return;
        }

        // getInstance is given the hosting Activity, so this call also needs an Activity context.
        AppDownloadManager appDownload = AppDownloadManager.getInstance((Activity) mWXSDKInstance.getContext());
        appDownload.downloadApk(url, apkName, apkVersion, apkMd5, appType);

    }

    @JSMethod
    public void installApk(String url) {
        AppDownloadManager appDownload = AppDownloadManager.getInstance((Activity) mWXSDKInstance.getContext());
        appDownload.installPermissions(mWXSDKInstance.getContext(), url);
    }

    @JSMethod
    public void determineApkExist(String apkName, JSCallback jsCallback) {
        AppDownloadManager appDownload = AppDownloadManager.getInstance((Activity) mWXSDKInstance.getContext());
        // Answers script with the boolean from judgmentApkDownload for the given apkName.
        boolean isExist = appDownload.judgmentApkDownload(apkName);

        jsCallback.invoke(isExist);
    }

    /**
     * Returns a boolean to script; the key is appended unencoded to the end of a prebuilt deep
     * link whose inner url parameter is already percent-encoded.
     */
    @JSMethod(uiThread = true)
    public boolean joinGroup(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(
            "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                + key));
        // startActivity throws when no installed app handles the scheme; that is caught and
        // reported as false.
        try {
            mWXSDKInstance.getContext().startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @JSMethod(uiThread = true)
    public void intoTabbarInstance() {
        ActivityManager mActivityManager =
            (ActivityManager) mWXSDKInstance.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager != null) {
            try {
                //关闭该应用内所有的没必要的activity
                for (Activity stackActivity : MyActivityManager.getAllActivity()) {
                    // Every tracked activity that is not its task's root is finished without
                    // animation, so only root activities remain.
                    if (stackActivity != null && !stackActivity.isTaskRoot()) {
                        stackActivity.overridePendingTransition(0, 0);
                        stackActivity.finish();
                    }
                }

                // Asks for up to 100 running tasks through PrivacyConfig's wrapper rather than
                // calling ActivityManager directly.
                List<ActivityManager.RunningTaskInfo> mRunningTaskInfoList =
                    PrivacyConfig.getRunningTasks(mActivityManager, 100);

                // Records a description of this call together with the current stack trace into
                // the privacy log via writeToFile.
                writeToFile("com/telvaren/xdj/extend/module/MyModule  ->  intoTabbarInstance  ->  ()V\r\ncom/qiang100/xdj/privacy/PrivacyConfig  ->  getRunningTasks  ->  (Landroid/app/ActivityManager;I)Ljava/util/List;\r\n", new Throwable());

                // The first task whose top activity belongs to this package is brought to the
                // front, and the loop stops there.
                for (ActivityManager.RunningTaskInfo runningTaskInfo : mRunningTaskInfoList) {
                    if (runningTaskInfo.topActivity.getPackageName()
                        .equals(mWXSDKInstance.getContext().getPackageName())) {
                        mActivityManager.moveTaskToFront(runningTaskInfo.id, 0);
                        break;
                    }
                }
            } catch (Exception e) {
                // Any failure while finishing activities or moving tasks is printed and swallowed,
                // so script gets no error.
                e.printStackTrace();
            }
        }
    }

    @JSMethod(uiThread = true)
    public void getDeviceOS(JSCallback callback) {
        if (callback == null) {
            return;
        }

        // Constant platform tag; script can branch on it.
        callback.invoke("os_android");
    }

    @JSMethod(uiThread = true)
    public void getPushChannel(JSCallback callback) {
        if (callback == null) {
            return;
        }

        // Model and brand are lower-cased so any capitalisation matches; one brand is routed to
        // its vendor push channel and every other device to "pushBy_ali".
        if (Build.MODEL.toLowerCase().contains("vivo") || Build.BRAND.toLowerCase().contains("vivo")) {
            callback.invoke("pushBy_vivo");
        } else {
            callback.invoke("pushBy_ali");
        }


    }

    @JSMethod(uiThread = true)
    public void getDeviceProducer(JSCallback callback) {
        if (callback == null) {
            return;
        }

        // Brand is prefixed and lower-cased, so Build.BRAND "XYZ" is answered as "producer_xyz".
        String value = "producer_" + Build.BRAND;

        callback.invoke(value.toLowerCase());
    }


    @JSMethod(uiThread = true)
    public void getAppVersion(JSCallback callback) {
        if (callback == null) {
            return;
        }

        // Without a context there is no answer at all, not an empty string.
        if (mWXSDKInstance.getContext() == null) {
            return;
        }

        String version = CommonUtils.getAppVersion(mWXSDKInstance.getContext());

        callback.invoke(version);
    }

    @JSMethod(uiThread = true)
    public void getAppChannal(JSCallback callback) {
        if (callback == null) {
            return;
        }

        if (mWXSDKInstance.getContext() == null) {
            return;
        }

        // Unlike getAppChannel, the channel here is prefixed and lower-cased; channel "Store" is
        // answered as "channal_store".
        String value =
            ("channal_" + CommonUtils.getAppChannel(mWXSDKInstance.getContext())).toLowerCase();

        callback.invoke(value);
    }

    @JSMethod(uiThread = true)
    public void delayShare(final JSCallback jsCallback) {
        if (jsCallback == null) {
            return;
        }

        // Handler() binds to the current thread's looper, which is the main looper because
        // uiThread = true; script receives true after 300 ms.
        Handler mShareHandler = new Handler();
        mShareHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                jsCallback.invoke(true);
            }
        }, 300);
    }

    @JSMethod(uiThread = true)
    public void setUserIDToBaiduMobStat(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        SharedPreferencesUtil sp = new SharedPreferencesUtil(mWXSDKInstance.getContext());
        // Only stores the id in preferences under JS_USER_ID; no statistics SDK is called here.
        sp.putValue("JS_USER_ID", userId);
    }

    @JSMethod(uiThread = false)
    public int getStatusHeight() {
        // Running on the JS thread lets the height be returned synchronously to script instead of
        // through a callback.
        return StatusBarUtil.getStatusBarHeight(mWXSDKInstance.getContext());
    }

    @JSMethod(uiThread = true)
    public void setJSValue(String data, String key) {
        // Note the argument order: the value comes first and the preference key second.
        SharedPreferencesUtil sp = new SharedPreferencesUtil(mWXSDKInstance.getContext());
        sp.putValue(key, data);
    }

    @JSMethod(uiThread = true)
    public void getJSValueForKey(String data, JSCallback jsCallback) {
        if (jsCallback == null) {
            return;
        }

        SharedPreferencesUtil sp = new SharedPreferencesUtil(mWXSDKInstance.getContext());

        // A key that was never set is answered as "".
        jsCallback.invoke(sp.getValue(data, ""));
    }

    @JSMethod(uiThread = true)
    public void removeJSValueForKey(String value) {
        SharedPreferencesUtil sp = new SharedPreferencesUtil(mWXSDKInstance.getContext());
        sp.remove(value);
    }

    @JSMethod(uiThread = true)
    public void showTestConfig() {
        // Opens the environment selector from AppConfig, passing 0 as its second argument.
        AppConfig.showEnvSelector(mWXSDKInstance.getContext(), 0);
    }

    @JSMethod(uiThread = true)
    public void showPopViewControllerWithUrl(String jsUrl, float alpha) {

        // ACTIVITY_IS_SHOW stops popups from stacking; a second request before
        // dismissPopViewController is ignored.
        if (Constants.ACTIVITY_IS_SHOW) {
            return;
        }

        // The local broadcast carries JS_URL and ALPHA extras to whatever in-process receiver is
        // registered for this action.
        Intent intent = new Intent("com.telvaren.xdj.POPUP_WINDOW");
        intent.putExtra("JS_URL", jsUrl);
        intent.putExtra("ALPHA", alpha);
        LocalBroadcastManager.getInstance(mWXSDKInstance.getContext()).sendBroadcast(intent);

        // The flag is set after sending and is cleared only by dismissPopViewController.
        Constants.ACTIVITY_IS_SHOW = true;
    }

    @JSMethod(uiThread = true)
    public void dismissPopViewController() {
        // The flag is reset first, so a new popup can be requested even if no matching activity is
        // found below.
        Constants.ACTIVITY_IS_SHOW = false;

        //关闭具有PopupWindowActivity的activity
        for (Activity activity : MyActivityManager.getAllActivity()) {
            if (activity == null) {
                continue;
            }

            // Popup activities are matched by a substring of their class name, and each match is
            // finished with a fade transition.
            if (activity.getComponentName().getClassName().contains("PopupWindowActivity")) {
                activity.finish();
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }

    }

    @JSMethod(uiThread = true)
    public void showToast(String msg, double duration) {
        // Toasts requested while the app is in the background are dropped.
        if (!BaseTaskSwitch.isForeground) {
            return;
        }

        // A non-positive duration becomes 2 seconds; seconds are converted to milliseconds, so 1.5
        // is shown for 1500 ms.
        if (duration <= 0) {
            duration = 2;
        }
        ToastUtil toast = new ToastUtil(mWXSDKInstance.getContext(), msg);
        toast.show((int) (duration * 1000));
    }

    @JSMethod(uiThread = false)
    public boolean getScreenType() {
        // Runs on the JS thread and returns synchronously; the cast requires an Activity context.
        Activity activity = (Activity) mWXSDKInstance.getContext();
        return ScreenUtil.hasNotchScreen(activity);
    }

    @JSMethod(uiThread = false)
    public void isTaobaoAuthorizedCallback(final JSCallback jsCallback) {
        //判断taobao是否已经登录
        AlibcLogin alibcLogin = AlibcLogin.getInstance();
        // A logged-in session is answered with status "true", the app key, the session's openId,
        // and the whole session converted by fastjson under authInfo; otherwise only status
        // "false" is sent.
        if (alibcLogin.isLogin()) {
            Map<String, Object> AuthResult = new HashMap<String, Object>();
            AuthResult.put("status", "true");
            AuthResult.put("isBcAuth", "true");
            AuthResult.put("bcAppkey", AlibcTradeCommon.getAppKey());
            AuthResult.put("bcOpenId", alibcLogin.getSession().openId);
            AuthResult.put("authInfo", JSON.toJSON(alibcLogin.getSession()));
            jsCallback.invoke(AuthResult);
        } else {
            Map<String, Object> AuthResult = new HashMap<String, Object>();
            AuthResult.put("status", "false");
            jsCallback.invoke(AuthResult);
        }
    }

    @JSMethod(uiThread = false)
    public void taobaoAuthorizedCallback(final JSCallback jsCallback) {
        //跳转登陆页面
        final AlibcLogin alibcLogin = AlibcLogin.getInstance();
        // showLogin opens the login UI, and the callback fires later with the same map shape as
        // isTaobaoAuthorizedCallback.
        alibcLogin.showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int loginResult, String openId, String userNick) {

                Map<String, Object> AuthResult = new HashMap<String, Object>();
                AuthResult.put("status", "true");
                AuthResult.put("isBcAuth", "true");
                AuthResult.put("bcAppkey", AlibcTradeCommon.getAppKey());
                AuthResult.put("bcOpenId", alibcLogin.getSession().openId);
                AuthResult.put("authInfo", JSON.toJSON(alibcLogin.getSession()));
                jsCallback.invoke(AuthResult);
            }

            @Override
            public void onFailure(int code, String msg) {
                Map<String, Object> AuthResult = new HashMap<String, Object>();
                AuthResult.put("status", "false");
                jsCallback.invoke(AuthResult);

            }
        });
    }

    @JSMethod(uiThread = false)
    public static void cancelTaobaoAuthorizedCallback(final JSCallback jsCallback) {
        //退出淘宝授权
        AlibcLogin alibcLogin = AlibcLogin.getInstance();
        // Logout success and failure are each answered with their own fixed message string, never
        // with a map.
        alibcLogin.logout(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int loginResult, String openId, String userNick) {
                jsCallback.invoke("取消授权");
            }

            @Override
            public void onFailure(int code, String msg) {
                jsCallback.invoke("尚未授权");
            }
        });
    }

    /**
     * Fetches mUrl on its own thread with empty headers, and answers nothing when the response
     * body is null.
     */
    private class MyThread extends Thread {
        private final String mUrl;
        private JSCallback jsCallback;

        public MyThread(String url, JSCallback jsCallback) {
            this.mUrl = url;
            this.jsCallback = jsCallback;
        }

        @Override
        public void run() {
            HashMap<String, String> headers = new HashMap<String, String>();
            Map<String, Object> AuthResult = new HashMap<String, Object>();
            AuthResult.put("status", "false");

            String json = HttpClientHelper.get(mUrl, headers);
            if (json == null) {
                return;
            }

            // The thread proceeds only while the static mJSCallback set by openTaobaoPage is
            // non-null; the answer itself goes to this thread's own jsCallback.
            if (mJSCallback != null) {
                JSONObject obj = JSONObject.parseObject(json);
                // The numeric "code" is compared as a string: "100" fills status "true" with
                // session and "data" fields, and any other code answers status "false".
                String code = obj.getInteger("code").toString();

                if ("100".equals(code)) {
                    String bcOpenId = AlibcLogin.getInstance().getSession().openId;
                    AuthResult.put("status", "true");
                    AuthResult.put("isBcAuth", "false");
                    AuthResult.put("bcAppkey", AlibcTradeCommon.getAppKey());
                    AuthResult.put("bcOpenId", bcOpenId);
                    AuthResult.put("authInfo", obj.getJSONObject("data"));
                }

                jsCallback.invoke(AuthResult);
            }
        }
    }

    //淘宝页面回调
    public static JSCallback mJSCallback;

    @JSMethod(uiThread = false)
    public void openTaobaoPage(final String url, final String title, final JSCallback jsCallback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // The callback is kept statically so the opened web page can answer later; each call
        // replaces the previous one.
        mJSCallback = jsCallback;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);

        intent.putExtra("title", title);
        // The category picks the web view activity, which receives the page through the data URI
        // and the title as an extra.
        intent.addCategory("com.telvaren.xdj.android.intent.WEEX_WEBVIEW");
        intent.setData(uri);
        mWXSDKInstance.getContext().startActivity(intent);
        Activity activity = (Activity) mWXSDKInstance.getContext();
        activity.overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);


    }

    @JSMethod(uiThread = false)
    public void uploadErrorApiMessage(String message) {

        Context context = mWXSDKInstance.getContext();
        if (context == null) {
            return;
        }
        // Each message goes to its own file in the error log folder, named android_Api_ plus the
        // FORMAT_FULL_SUM timestamp and ".log", written as UTF-8, before NetUtil uploads the
        // folder's logs.
        String now = DateUtils.format(new Date(), DateUtils.FORMAT_FULL_SUM);
        FileUtil.writeString(FileUtil.getErrorLogFolder(context) +
            "android_Api_" + now + ".log", message, "utf-8");

        //上传日志
        NetUtil.uploadErrorLog(context);
    }

    //获取阿里百川的设备号
    @JSMethod(uiThread = true)
    public void getTaobaoUTDID(JSCallback callback) {
        Context context = mWXSDKInstance.getContext();
        if (context == null) {
            return;
        }

        // Answers with the UTDevice device id for this context.
        String utdid = UTDevice.getUtdid(mWXSDKInstance.getContext());
        callback.invoke(utdid);
    }

    @JSMethod(uiThread = true)
    public void exitApp() {
        Activity activity = (Activity) mWXSDKInstance.getContext();
        // The hosting activity is finished and then System.exit(0) ends the whole process
        // immediately.
        activity.finish();
        System.exit(0);
    }

    @JSMethod(uiThread = true)
    public void clickIndexTab() {
        Context context = mWXSDKInstance.getContext();
        if (context == null) {
            return;
        }

        SharedPreferencesUtil sp = new SharedPreferencesUtil(context);
        // Both flags must be true before listeners are told by local broadcast to replace the JS
        // files.
        boolean updateStatus = (boolean) sp.getValue("UPDATE_STATUS", false);
        boolean flag = (boolean) sp.getValue("NEED_NOTIFY", false);
        if (updateStatus && flag) {

            Intent intent = new Intent("com.telvaren.xdj.android.intent.BROADCAST_JS_REPLACE");

            //通知替换js文件
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

    }


    @JSMethod(uiThread = true)
    public void preloadImage(String url, final JSCallback jsCallback) {

        Context context = mWXSDKInstance.getContext();
        if (context == null) {
            return;
        }

        // The ImageView is never attached to a layout; it only receives the decoded bitmap.
        final ImageView view = new ImageView(context);
        final RelativeLayout.LayoutParams params =
            new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);

        // DiskCacheStrategy.DATA caches the original downloaded bytes, so later loads of the same
        // url can be served from disk.
        RequestOptions options = new RequestOptions().priority(Priority.HIGH)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .fitCenter();
        Glide.with(context).asBitmap().load(url).apply(options).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                // Returning true from the listener consumes the result, so the empty SimpleTarget
                // below never receives the resource; script gets false on failure and true on
                // success.
                jsCallback.invoke(false);
                return true;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                view.setImageBitmap(resource);
                jsCallback.invoke(true);
                return true;
            }
        }).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            }
        });

    }

    @JSMethod(uiThread = true)
    public void getLocation(JSCallback callback) {
        if (callback == null) {
            return;
        }

        // The request code ties the relayed permission result back to this call.
        final int requestCode = 81725;
        //6.0权限申请
        if (!PermissionChecker.checkSelfPermission((Activity) mWXSDKInstance.getContext(),
            Manifest.permission.ACCESS_FINE_LOCATION) || !PermissionChecker.checkSelfPermission(
            (Activity) mWXSDKInstance.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Both location permissions are requested when either one is missing.
            PermissionChecker.requestPermissions((Activity) mWXSDKInstance.getContext(),
                new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
                }, requestCode);
            // The page relays the permission result; the location is answered once it is in, or
            // "" (no location) when it was denied.
            LocalBroadcastManager.getInstance(mWXSDKInstance.getContext()).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Broadcasts for other requests are ignored; the receiver unregisters itself
                    // on the first match, so it answers only once.
                    if (intent.getIntExtra("REQUEST_PERMISSION_CODE", 0) != requestCode) {
                        return;
                    }
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                    int[] grantResults = intent.getIntArrayExtra("grantResults");
                    // Exactly two results, both granted, are needed; a partial grant answers "".
                    boolean granted = grantResults != null && grantResults.length == 2
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    callback.invoke(granted ? LocationUtils.getLocationInfo(mWXSDKInstance.getContext()) : "");
                }
            }, new IntentFilter("requestPermission"));
        } else {
            // When both permissions are already held, the location is answered at once.
            String data = LocationUtils.getLocationInfo(mWXSDKInstance.getContext());
            callback.invoke(data);
        }
    }

    /**
     * 采集数据
     */

    @JSMethod(uiThread = false)
    public void getBatchClickEvent(JSCallback callback) {
        // A copy is handed to script before the static list is cleared, so each click event is
        // delivered once.
        List<Object> list = new ArrayList<Object>(WXComponent.clickEvents);
        WXComponent.clickEvents.clear();

        callback.invoke(list);
    }

    @JSMethod(uiThread = false)
    public void getBatchRenderPages(JSCallback callback) {
        // Same drain pattern as getBatchClickEvent, applied to StringUtils.renderPages.
        List<Object> list = new ArrayList<Object>(StringUtils.renderPages);
        StringUtils.renderPages.clear();

        callback.invoke(list);
    }

    /**
     * The Throwable is created by the caller, so its printed stack shows the call site; the trace
     * text is appended to info and written through PrivacyConfig.
     */
    private static void writeToFile(String info, Throwable th) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        th.printStackTrace(new PrintStream(os));
        PrivacyConfig.writeToFile(info + os.toString());
    }
}
