// Stand-in for the Alibaba Baichuan trade SDK (no registry serves it; the trade and login services
// cannot be had here): SDK start. Without the trade service the start fails, and says so.
package com.alibaba.baichuan.android.trade;

import android.app.Application;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

public class AlibcTradeSDK {
    public static void asyncInit(Application application, AlibcTradeInitCallback callback) {
        callback.onFailure(-1, "the trade service is not part of this build");
    }

    public static void setTaokeParams(AlibcTaokeParams params) {
    }

    public static void setChannel(String typeName, String channelName) {
    }

    public static void setISVVersion(String version) {
    }
}
