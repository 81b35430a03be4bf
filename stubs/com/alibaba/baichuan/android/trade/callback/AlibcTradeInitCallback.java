// Stand-in for the Alibaba Baichuan trade SDK (no registry serves it; the trade and login services
// cannot be had here): the start result.
package com.alibaba.baichuan.android.trade.callback;

public interface AlibcTradeInitCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
