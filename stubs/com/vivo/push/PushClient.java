// Stand-in for the vivo push SDK (no registry serves it; the push service cannot be had here): the client. Turning push on
// reports that there is no push service (state -1) and there is no registration id.
package com.vivo.push;

import android.content.Context;

public class PushClient {
    private static final PushClient sInstance = new PushClient();

    public static PushClient getInstance(Context context) {
        return sInstance;
    }

    public void initialize() {
    }

    public void turnOnPush(IPushActionListener listener) {
        listener.onStateChanged(-1);
    }

    public String getRegId() {
        return null;
    }
}
