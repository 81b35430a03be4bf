// Stand-in for the Alibaba Baichuan trade SDK (no registry serves it; the trade and login services
// cannot be had here): the app key the SDK was set up with.
package com.alibaba.baichuan.trade.common;

public class AlibcTradeCommon {
    public static String getAppKey() {
        return "";
    }
}
