// Stand-in for the JD Kepler SDK (no registry serves it; the JD service cannot be had here): start and page opening. The start
// fails, and says so; an opened page is kept in lastOpened ({"item" or "url", id or url,
// attach parameter}).
package com.kepler.jd.login;

import android.app.Application;
import android.content.Context;

import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;
import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;

import org.json.JSONException;

public class KeplerApiManager {
    private static final KeplerApiManager sInstance = new KeplerApiManager();
    public static Object[] lastOpened;

    public static void asyncInitSdk(Application application, String appKey, String appSecret, String deviceId,
                                    AsyncInitListener listener) {
        listener.onFailure("the JD service is not part of this build");
    }

    public static KeplerApiManager getWebViewService() {
        return sInstance;
    }

    public void openItemDetailsPage(String itemId, KeplerAttachParameter parameter, Context context,
                                    OpenAppAction action, int timeout)
            throws KeplerBufferOverflowException, JSONException {
        lastOpened = new Object[]{"item", itemId, parameter};
    }

    public void openJDUrlPage(String url, KeplerAttachParameter parameter, Context context,
                              OpenAppAction action, int timeout)
            throws KeplerBufferOverflowException, JSONException {
        lastOpened = new Object[]{"url", url, parameter};
    }
}
