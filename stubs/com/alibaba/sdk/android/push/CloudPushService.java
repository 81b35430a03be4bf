// Stand-in for the Aliyun push SDK (no registry serves it; the push service cannot be had here): device registration.
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    void register(Context context, CommonCallback callback);
}
