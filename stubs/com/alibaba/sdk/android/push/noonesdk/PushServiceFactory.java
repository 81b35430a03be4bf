// Stand-in for the Aliyun push SDK (no registry serves it; the push service cannot be had here): start, and the
// registration service, which reports that there is no push service to register with.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

public class PushServiceFactory {
    private static final CloudPushService sService = new CloudPushService() {
        @Override
        public void register(Context context, CommonCallback callback) {
            callback.onFailed("-1", "the push service is not part of this build");
        }
    };

    public static void init(PushInitConfig config) {
    }

    public static CloudPushService getCloudPushService() {
        return sService;
    }
}
