/*
 * Routes loading-indicator requests to a pluggable ILoadingViewManager that init registers through
 * a SoftReference. Until init runs, or once the referent is cleared, every call does nothing, and
 * exceptions thrown by the manager are swallowed.
 */
package com.telvaren.xdj.commons.view;

import android.content.Context;

import java.lang.ref.SoftReference;

public class LoadingManager {
    public interface ILoadingViewManager {
        public void showLoading(Context act, String sid, String text, int time);
        public void dismissLoading(String sid);
        public void dismissLoading();
    }

    static private SoftReference<ILoadingViewManager> manager;
    static private SoftReference<ILoadingViewManager> showingManager;

    static public void init(SoftReference<ILoadingViewManager> m) {
        manager = m;
    }

    static public void showLoading(Context act, String sid, String text, int time)
    {
        // Whatever the last successful showLoading displayed is dismissed first, so a new request
        // replaces it.
        if (showingManager != null && showingManager.get() != null) {
            try {
                showingManager.get().dismissLoading();
            }catch (Exception e){}
        }
        if (manager == null || manager.get() == null) return;
        try {
            manager.get().showLoading(act, sid, text, time);
            showingManager = manager;
        }catch (Exception e){}
    }
    static public void dismissLoading() {
        if (manager == null || manager.get() == null) return;
        try {

            manager.get().dismissLoading();
        }catch (Exception e){}
    }
    static public void dismissLoading(String sid) {
        // Clearing showingManager before delegating means the next showLoading skips its dismiss
        // step; the no-argument dismissLoading leaves it set.
        showingManager = null;
        if (manager == null || manager.get() == null) return;
        try {
            manager.get().dismissLoading(sid);
        }catch (Exception e){}
    }

}
