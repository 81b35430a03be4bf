// Stand-in for the Umeng share and sign-in SDK (no registry serves it; the sign-in services cannot
// be had here): sign-in through a platform.
// Nobody can sign in here: the answer is an error "not logged in".
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private static final UMShareAPI sInstance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return sInstance;
    }

    public void setShareConfig(UMShareConfig config) {
    }

    /**
     * This always ends in an error here. Umeng would sign in through the platform's app.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        listener.onError(platform, 0, new Throwable("not logged in"));
    }
}
