/*
 * Sets up process-wide state at app start and holds back most SDK setup until privacy consent is
 * on record. onCreate stores the singleton and the loading-view manager, then reads the consent
 * flag from shared preferences. If consent is stored, it runs startInit1 and then startInit2 at
 * once; if not, it sets needPopPrivacy, turns off StatService reporting and leaves both init
 * methods for a later caller. startInit1 moves a staged script bundle into place and loads
 * AppConfig; startInit2 starts each SDK on a cached thread pool, registers push and installs a
 * foreground/background listener. Static inited flags keep each init from running twice in a
 * process, and each process-name lookup also logs a stack trace through PrivacyConfig.
 */
package com.telvaren.xdj;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushInitConfig;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.baidu.mobstat.StatService;
import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.login.KeplerApiManager;
import com.telvaren.xdj.commons.WeexCacheManager;
import com.telvaren.xdj.commons.util.AppConfig;
import com.telvaren.xdj.commons.util.BaseTaskSwitch;
import com.telvaren.xdj.commons.util.CommonUtils;
import com.telvaren.xdj.commons.util.FileUtil;
import com.telvaren.xdj.commons.util.LogUtil;
import com.telvaren.xdj.commons.util.SharedPreferencesUtil;
import com.telvaren.xdj.commons.view.LoadingManager;
import com.telvaren.xdj.privacy.PrivacyConfig;
import com.telvaren.xdj.view.LoadingViewManager;
import com.taobao.weex.WXEnvironment;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.ref.SoftReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Extends MultiDexApplication and exposes itself through a static singleton, so other code can
 * reach the preferences, broadcasts and init methods without a Context.
 */
public class WXApplication extends MultiDexApplication {


    private NotificationManager notificationManager;
    private static WXApplication app;
    private SharedPreferencesUtil sharedPreferences;
    private LocalBroadcastManager localBroadcastManager;
    // Held here so the soft reference LoadingManager keeps is never cleared.
    private LoadingViewManager loadingViewManager;
    /**
     * Set at the start of startInit1 and startInit2, before the process check. A call that returns
     * early in a non-default process still counts as done and is not retried.
     */
    public static boolean inited1;
    public static boolean inited2;
    public static boolean hasLoadSplashActivity;
    /**
     * True when onCreate found no stored consent; SDK init is then left to whoever later calls
     * startInit1 and startInit2.
     */
    public static boolean needPopPrivacy;
    /**
     * Returns null until onCreate has run and assigned app.
     */
    public static WXApplication getInstance() {
        return app;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        sharedPreferences = new SharedPreferencesUtil(this);
        loadingViewManager = new LoadingViewManager(this);
        LoadingManager.init(new SoftReference<LoadingManager.ILoadingViewManager>(loadingViewManager));

        String channelNo = CommonUtils.getAppChannel(WXApplication.this);
        // Consent counts as given only when the stored value equals the string "true". A missing
        // key, an empty string or any other value sets needPopPrivacy.
        Object yingyongbaoFlag = sharedPreferences.getValue("IS_YINGYONGBAO_FIRST_STATUS", "");
        //同意协议
        if(!"true".equals(yingyongbaoFlag)){
            needPopPrivacy = true;
        } else {
            PrivacyConfig.setAgreePrivacyDialog(true);
        }

        String appkey = CommonUtils.getApplicationMeta(app, "UMENG_APPKEY");
        // preInit runs whether or not consent is stored; the full UMConfigure.init call waits for
        // startInit2.
        UMConfigure.preInit(app, appkey, channelNo);

        // startInit1 must come first so that WeexCacheManager and AppConfig are ready before the
        // pooled SDK tasks start.
        if(!needPopPrivacy){
            startInit1();
            startInit2();
        } else {
            // Stops StatService from sending data until startInit1 sets the authorized state back
            // to true.
            StatService.setAuthorizedState(app, /*授权标识*/false /*用于控制SDK是否可以启动或者停止发送数据到服务器*/);
        }

    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }




    /**
     * 延时1执行的任务
     */
    public void startInit1(){

        // A second call, such as one made after the privacy dialog, returns here without repeating
        // the setup.
        if(inited1){
            return;
        }
        inited1 = true;

        CommonUtils.getAppChannel(this);
        // A null process name lets the setup continue; only a known name that does not end with
        // the package name stops it.
        String processName = getProcessName(this, android.os.Process.myPid());
        if(processName != null){
            boolean defaultProcess = processName.endsWith("com.telvaren.xdj");
            if(!defaultProcess){
               return;
            }
        }

        // Must run before getAppDataPath below, which reads the path this setup establishes.
        WeexCacheManager.setup(this);


        //有待生效的js更新时，用temp/dist替换dist
        Boolean updateStatus = (Boolean) sharedPreferences.getValue("UPDATE_STATUS", false);
        // UPDATE_STATUS marks a bundle staged under temp/dist that has not yet replaced dist.
        if(updateStatus){
            String path = WeexCacheManager.getAppDataPath();

            try {
                // md5 holds the path of the version file, not a hash; the stored UPDATE_MD5 value
                // is written into that file.
                String md5 = FileUtil.appendToPath(path, "weex-resource-version.txt");
                File tempFile = new File(path + File.separator + "temp/dist");
                File destFile = new File(path + File.separator + "dist");
                if(tempFile.exists()){
                    // The old dist directory is deleted only when a staged copy exists, so a
                    // missing temp/dist leaves the current bundle in place and the rename below
                    // fails.
                    FileUtil.deletePath(FileUtil.appendToPath(path, "dist/"));
                }
                //重命名文件
                if(tempFile.renameTo(destFile)){
                    // The flag is cleared and the version file is written only after a successful
                    // rename. A failure leaves the update pending for the next launch.
                    sharedPreferences.putValue("UPDATE_STATUS", false);
                    // Records the staged bundle's version now that it has become dist.
                    FileUtil.write(md5, (String) sharedPreferences.getValue("UPDATE_MD5", ""));

                    // Waits 8 * 1000 = 8000 ms before sending the update broadcast synchronously,
                    // which gives receivers time to register after start-up.
                    new Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    Intent intent = new Intent("com.telvaren.xdj.android.intent.BROADCAST_JS_UPDATA");
                                    LocalBroadcastManager.getInstance(app)
                                            .sendBroadcastSync(intent);
                                }
                            }, 8 * 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs whether or not an update was applied, and after it, so AppConfig sees the final
        // dist contents.
        AppConfig.init(this);
        StatService.setAuthorizedState(app, true);
    }


    /**
     * Same once-only guard and process check as startInit1; in the default process it starts the
     * SDK tasks and then push registration.
     */
    public void startInit2(){

        if(inited2){
            return;
        }
        inited2 = true;

        String processName = getProcessName(this, android.os.Process.myPid());
        if(processName != null){
            boolean defaultProcess = processName.endsWith("com.telvaren.xdj");
            if(!defaultProcess){
                return;
            }
        }
        // The boolean result is not used here; the call still reads the process list and logs
        // through writeToFile.
        isMainProcess();


        // The tasks run in parallel with no ordering among them; initCloudChannel runs on the
        // calling thread while they proceed.
        ExecutorService pool = Executors.newCachedThreadPool();

        // The user id is set only when JS_USER_ID holds a non-empty string.
        pool.execute(new Runnable() {//百度统计
            @Override
            public void run() {
                StatService.setDebugOn(false /*开启debug模式可以在控制台看到日志*/);
                StatService.start(getInstance());
                StatService.autoTrace(WXApplication.this, true, false);
                String u_id = (String) sharedPreferences.getValue("JS_USER_ID", "");
                if(!"".equals(u_id)){
                    StatService.setUserId(app, u_id);
                }
            }
        });

        pool.execute(new Runnable() {//x5
            @Override
            public void run() {
                initX5WebView();
            }
        });

        // setTaokeParams, setChannel and setISVVersion are applied only in onSuccess, after
        // asyncInit completes.
        pool.execute(new Runnable() {//百川
            @Override
            public void run() {
                AlibcTradeSDK.asyncInit(app, new AlibcTradeInitCallback() {
                    @Override
                    public void onSuccess() {
                        LogUtil.d("百川初始化成功");
                        AlibcTradeSDK.setTaokeParams(null);
                        AlibcTradeSDK.setChannel("0", "qiang100");
                        AlibcTradeSDK.setISVVersion("1.0.0");
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        LogUtil.e("百川初始化失败,错误码=" + code + " / 错误消息=" + msg);
                    }
                });
            }
        });

        // Passes the device UUID from CommonUtils as the device identifier; the result is only
        // logged.
        pool.execute(new Runnable() {//京东
            @Override
            public void run() {
                String androidid = CommonUtils.getDeviceUuid(app);
                KeplerApiManager.asyncInitSdk(app, "YOUR_KEPLER_APP_KEY",
                        "YOUR_KEPLER_APP_SECRET", androidid, new AsyncInitListener() {
                            @Override
                            public void onSuccess() {
                                LogUtil.e("jd kepler init success");
                            }

                            @Override
                            public void onFailure(String msg) {
                                LogUtil.e("jd kepler init failed: " + msg);
                            }
                        });
            }
        });

        pool.execute(new Runnable() {//友盟
            @Override
            public void run() {
                // Completes the preInit made in onCreate. The platform keys and file-provider
                // authorities are set next, then a share config that requires authorization before
                // fetching user info.
                UMConfigure.init(app,  UMConfigure.DEVICE_TYPE_PHONE, "");

                PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
                PlatformConfig.setWXFileProvider("com.telvaren.xdj.fileProvider");
                PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
                PlatformConfig.setQQFileProvider("com.telvaren.xdj.fileProvider");
                PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET",
                        "http://sns.whalecloud.com/sina2/callback");
                PlatformConfig.setSinaFileProvider("com.telvaren.xdj.fileProvider");


                UMShareConfig config = new UMShareConfig();
                //获取用户信息时需要授权
                config.isNeedAuthOnGetUserInfo(true);
                UMShareAPI.get(app).setShareConfig(config);
            }
        });

        // Repeats the autoTrace and user-id steps of the first StatService task on a separate pool
        // thread.
        pool.execute(new Runnable() {//初始化统计
            @Override
            public void run() {
                StatService.autoTrace(WXApplication.this, true, false);
                String u_id = (String) sharedPreferences.getValue("JS_USER_ID", "");
                if(!"".equals(u_id)){
                    StatService.setUserId(app, u_id);
                }
            }
        });


        pool.execute(new Runnable() {//任务切换判断
            @Override
            public void run() {
                BaseTaskSwitch.init(app).setOnTaskSwitchListener(new BaseTaskSwitch.OnTaskSwitchListener() {
                    @Override
                    public void onTaskSwitchToForeground() {
                        // Coming back to the foreground cancels a pending exit that
                        // onTaskSwitchToBackground may have scheduled.
                        if(myHandler!=null)
                            myHandler.removeCallbacks(myRunnable);
                        //app到前台
                        Intent intent = new Intent("com.telvaren.xdj.TASKSTATUS_BROADCAST");
                        intent.putExtra("TASK_STATUS", true);
                        LocalBroadcastManager.getInstance(getApplicationContext())
                                .sendBroadcast(intent);
                    }

                    @Override
                    public void onTaskSwitchToBackground() {
                        //app到后台
                        Boolean updateStatus = (Boolean) sharedPreferences.getValue("UPDATE_STATUS", false);
                        Boolean wxshare = (Boolean) sharedPreferences.getValue("WXShare", false);
                        // Schedules an exit only while a staged update is pending and WXShare is
                        // false. Returning within 60 * 1000 = 60000 ms cancels it.
                        if(updateStatus && !wxshare){
                            myHandler.postDelayed(myRunnable, 60 * 1000/*app在后台60秒后退出程序*/);
                        }

                        Intent intent = new Intent("com.telvaren.xdj.TASKSTATUS_BROADCAST");
                        intent.putExtra("TASK_STATUS", false);
                        LocalBroadcastManager.getInstance(getApplicationContext())
                                .sendBroadcast(intent);

                        //通知js错误处理
                        Intent new_intent = new Intent("com.telvaren.xdj.JS_ERROR_BROADCAST");
                        // Every switch to the background also sends the JS error broadcast,
                        // whether or not an exit was scheduled.
                        LocalBroadcastManager.getInstance(getApplicationContext())
                                .sendBroadcast(new_intent);
                    }
                });

            }
        });

        // Creates the notification channels and then registers cloud push on the calling thread.
        initCloudChannel(this);
    }

    /**
     * Gets the name of the process with the given pid from the list PrivacyConfig returns. It
     * returns null when that list is null or holds no entry with that pid.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager manager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppList = PrivacyConfig.getRunningAppProcesses(manager);
        // Passes a fixed caller label plus the current stack trace to PrivacyConfig, so each
        // lookup of running processes is recorded.
        writeToFile("com/telvaren/xdj/WXApplication  ->  getProcessName  ->  (Landroid/content/Context;I)Ljava/lang/String;\r\ncom/qiang100/xdj/privacy/PrivacyConfig  ->  getRunningAppProcesses  ->  (Landroid/app/ActivityManager;)Ljava/util/List;\r\n",
                new Throwable());
        if (runningAppList == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppList) {
            if (processInfo.pid == pid)
                return processInfo.processName;
        }
        return null;
    }


    //weex远程调试
    private void initDebugEnvironment(boolean debug, String env) {
        // An empty or null env leaves both WXEnvironment debug settings as they are; debug alone
        // cannot switch remote debugging.
        if (!TextUtils.isEmpty(env)) {
            WXEnvironment.sRemoteDebugMode = debug;
            WXEnvironment.sRemoteDebugProxyUrl = env;
        }
    }

    /**
     * Vendor helpers are registered only in onSuccess, so they run only after the main cloud push
     * registration succeeds.
     */
    private void initCloudChannel(final Application applicationContext) {
        createNotificationChannel();
        // 初始化SDK
        PushServiceFactory.init(new PushInitConfig.Builder().application(applicationContext).build());
        // 获取消息推送代理示例
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // 注册消息推送
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.d("init aliyun cloudchannel success");
                Log.i("WXApplication", "推送初始化成功");

                // The MiPush and Huawei registrations run outside the try below; only the vivo
                // PushClient calls are wrapped to catch exceptions.
                MiPushRegister.register(applicationContext, "YOUR_MIPUSH_APP_ID",
                        "YOUR_MIPUSH_APP_KEY");//初始化小米辅助推送
                HuaWeiRegister.register(applicationContext);//接入华为辅助推送

                try {
                    //初始化vivo推送
                    PushClient.getInstance(applicationContext).initialize();

                    //打开开关 默认会返回状态
                    PushClient.getInstance(applicationContext).turnOnPush(new IPushActionListener() {
                        @Override
                        public void onStateChanged(int state) {
                            Log.i("WXApplication", "Vivo 状态码：" + state);
                            // State 0 is taken as success; only then is the vivo registration id
                            // read and logged.
                            if (state == 0) {
                                Log.i("WXApplication", "Vivo RegId：" + PushClient.getInstance(getApplicationContext()).getRegId());
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                // On failure this only logs; no retry is made and the vendor helpers are not
                // registered.
                LogUtil.d("init aliyun cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
                Log.i("WXApplication", "推送初始化失败");
            }
        });

    }

    //app前后台切换停止服务
    private static Handler myHandler = new Handler(); //这个handler用来使程序停止服务
    /**
     * Static so both task-switch callbacks share one pending exit. It clears myHandler before
     * exiting the process with status 0.
     */
    private static final Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            // After this, the foreground callback's null check skips removeCallbacks.
            myHandler = null;
            System.exit(0);//需要js更新的app后台停止
        }
    };

    /**
     * The field is assigned on every API level, while both channels are created only on API 26 (O)
     * or later, where NotificationChannel exists.
     */
    private void createNotificationChannel() {
        // 推送channel id为3, name为应用测试, importance为4
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);


            // Channel id "3" with high importance, red lights, private lock-screen visibility and
            // vibration.
            NotificationChannel androidChannel = new NotificationChannel("3",
                    "应用测试", NotificationManager.IMPORTANCE_HIGH);
            // 设置Notification Channel的描述
            androidChannel.setDescription("测试推送是否继承");
            // 设置通知出现时是否闪灯（如果android设备支持的话）
            androidChannel.enableLights(true);
            androidChannel.setLightColor(Color.RED);
            androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // 设置通知出现时是否振动（如果android设备支持的话）
            androidChannel.enableVibration(true);
            // Nine values in milliseconds, read as alternating off and on durations: wait 100,
            // vibrate 200, pause 300, and so on.
            androidChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(androidChannel);

            //第二个渠道
            NotificationChannel androidChannel2 = new NotificationChannel("2",
                    "通道测试", NotificationManager.IMPORTANCE_HIGH);
            // 设置Notification Channel的描述
            androidChannel2.setDescription("测试通道创建");
            // 设置通知出现时是否闪灯（如果android设备支持的话）
            androidChannel2.enableLights(true);
            androidChannel2.setLightColor(Color.RED);
            androidChannel2.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // 设置通知出现时是否振动（如果android设备支持的话）
            androidChannel2.enableVibration(true);
            androidChannel2.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            // Channel id "2" uses the same settings as channel "3" and differs only in name and
            // description.
            notificationManager.createNotificationChannel(androidChannel2);
        }
    }



    private void initX5WebView() {

        // Both callbacks only log or do nothing; initX5Environment does not block on them.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                //x5內核初始化完成的回调
                Log.d("app"," onViewInitFinished is "+arg0);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(),  cb);
    }


    /**
     * True when the entry for this pid has the package name as its process name; false if no entry
     * matches.
     */
    public boolean isMainProcess() {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppList = PrivacyConfig.getRunningAppProcesses(activityManager);
        writeToFile("com/telvaren/xdj/WXApplication  ->  isMainProcess  ->  ()Z\r\ncom/qiang100/xdj/privacy/PrivacyConfig  ->  getRunningAppProcesses  ->  (Landroid/app/ActivityManager;)Ljava/util/List;\r\n",
                new Throwable());
        // Iterates the list from PrivacyConfig directly, with no null check like the one in
        // getProcessName.
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppList) {
            if (appProcess.pid == pid) {
                return getApplicationInfo().packageName.equals(appProcess.processName);
            }
        }
        return false;
    }
    /**
     * Prints the throwable's stack trace into memory and passes the label followed by that trace
     * text to PrivacyConfig.writeToFile.
     */
    private static void writeToFile(String methodInfo, Throwable throwable) {
        ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
        throwable.printStackTrace(new PrintStream(baoStream));
        PrivacyConfig.writeToFile(methodInfo + baoStream.toString());
    }
}
