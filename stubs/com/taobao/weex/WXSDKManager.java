// Stand-in for the Weex SDK (no registry serves it): the engine's singleton with the UI thread,
// the image adapter given at start and the render manager.
package com.taobao.weex;

import android.os.Handler;
import android.os.Looper;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.ui.WXRenderManager;

public class WXSDKManager {
    private static final WXSDKManager sInstance = new WXSDKManager();
    private final WXRenderManager mRenderManager = new WXRenderManager();
    private InitConfig mInitConfig;

    public static WXSDKManager getInstance() {
        return sInstance;
    }

    void setInitConfig(InitConfig config) {
        mInitConfig = config;
    }

    public IWXImgLoaderAdapter getIWXImgLoaderAdapter() {
        return mInitConfig == null ? null : mInitConfig.getImgAdapter();
    }

    public void postOnUiThread(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    public WXRenderManager getWXRenderManager() {
        return mRenderManager;
    }
}
