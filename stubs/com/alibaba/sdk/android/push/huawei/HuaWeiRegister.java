// Stand-in for the Aliyun push SDK (no registry serves it; the push service cannot be had here): the Huawei channel.
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;

public class HuaWeiRegister {
    public static boolean register(Application application) {
        return false;
    }
}
