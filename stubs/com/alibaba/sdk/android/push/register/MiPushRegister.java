// Stand-in for the Aliyun push SDK (no registry serves it; the push service cannot be had here): the Xiaomi channel.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class MiPushRegister {
    public static void register(Context context, String appId, String appKey) {
    }
}
