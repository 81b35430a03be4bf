// Stand-in for the Weex SDK (no registry serves it): one rendered page. There is no JS engine, so
// rendering a bundle URL hands the render listener a plain view; the events the app fires at the
// page are recorded and can be read back.
package com.taobao.weex;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taobao.weex.common.WXRenderStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WXSDKInstance {
    private static int sNextId = 1;
    private final Context mContext;
    private final String mInstanceId;
    private IWXRenderListener mRenderListener;
    private String mBundleUrl;
    private ViewGroup mRootView;
    private final List<Object[]> mFiredEvents = new ArrayList<>();

    public WXSDKInstance(Context context) {
        mContext = context;
        mInstanceId = String.valueOf(sNextId++);
    }

    public Context getContext() {
        return mContext;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    /** The view of the rendered page, which holds the views of its components. */
    public ViewGroup getRootView() {
        return mRootView;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData,
                            WXRenderStrategy flag) {
        mBundleUrl = url;
        mRootView = new FrameLayout(mContext);
        if (mRenderListener != null) {
            mRenderListener.onViewCreated(this, mRootView);
            // Called at once on the calling thread with width and height 0; the real instance
            // reports after an asynchronous render, with the page's size.
            mRenderListener.onRenderSuccess(this, 0, 0);
        }
    }

    public Uri rewriteUri(Uri uri, String type) {
        return uri;
    }

    /** A component event; recorded as {ref, type, data}. */
    public void fireEvent(String elementRef, String type, Map<String, Object> data) {
        mFiredEvents.add(new Object[]{elementRef, type, data});
    }

    /** A page-wide event; recorded as {null, eventName, params}. */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        mFiredEvents.add(new Object[]{null, eventName, params});
    }

    public List<Object[]> getFiredEvents() {
        return mFiredEvents;
    }

    public void onActivityDestroy() {
        WXSDKManager.getInstance().getWXRenderManager().removeInstance(mInstanceId);
        mRenderListener = null;
    }
}
