package com.telvaren.xdj.commons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telvaren.xdj.commons.imagepicker.ImagePickerManager;
import com.telvaren.xdj.commons.pictureselector.PictureSelectManager;
import com.telvaren.xdj.commons.util.LogUtil;
import com.telvaren.xdj.commons.util.NotificationUtil;
import com.telvaren.xdj.commons.util.WeexInstances;
import com.telvaren.xdj.constants.Constants;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the screens that host a Weex page: the page's instance renders into mContainer,
 * permission and activity results go on to the modules that wait for them, and a replaced bundle
 * restarts the app.
 */
public abstract class AbsWeexActivity extends AppCompatActivity implements IWXRenderListener {

    protected ViewGroup mContainer;
    protected WXSDKInstance mInstance;

    private final BroadcastReceiver mBundleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            restartApp();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = new WXSDKInstance(this);
        mInstance.registerRenderListener(this);
        WeexInstances.addInstance(mInstance);
        IntentFilter filter = new IntentFilter(Constants.BROADCAST_JS_UPDATA);
        filter.addAction(Constants.BROADCAST_JS_REPLACE);
        LocalBroadcastManager.getInstance(this).registerReceiver(mBundleReceiver, filter);
    }

    /**
     * Renders a bundle; with launch_locally on, its copy in the files dir or the assets is used.
     */
    protected void loadUrl(String url) {
        String localUrl = WeexCacheManager.getLocalWeexResourceUrl(url, getAssets());
        mInstance.renderByUrl(getClass().getSimpleName(), localUrl != null ? localUrl : url, null, null,
                WXRenderStrategy.APPEND_ASYNC);
    }

    /**
     * Starts the app again from its launcher screen, which loads the new bundle.
     */
    protected void restartApp() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Tells the page that the app came to the foreground or went to the background, as the
     * TASKSTATUS broadcast says.
     */
    protected void fireTaskStatus(Context context, Intent intent) {
        Map <String, Object> params = new HashMap<String, Object>();
        //app切换前台
        if (intent.getBooleanExtra("TASK_STATUS", false)) {
            // Coming to the foreground clears all notifications before telling the
            // page it is active.
            NotificationUtil.cancelAll(context);
            params.put("info", "goInto");
            mInstance.fireGlobalEventCallback("appDidBecomeActiveEvent", params);
        }else{
            params.put("info", "goOut");
            mInstance.fireGlobalEventCallback("appWillResignActiveEvent", params);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Intent intent = new Intent("requestPermission");
        intent.putExtra("REQUEST_PERMISSION_CODE", requestCode);
        intent.putExtra("grantResults", grantResults);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ImagePickerManager.onActivityResult(requestCode, resultCode, data);
        PictureSelectManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        mContainer.removeAllViews();
        mContainer.addView(view);
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        LogUtil.e("weex page failed: " + errCode + " " + msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBundleReceiver);
        WeexInstances.removeInstance(mInstance.getInstanceId());
        mInstance.onActivityDestroy();
    }
}
