// Stand-in for the Alibaba Baichuan trade SDK (no registry serves it; the trade and login services
// cannot be had here): where a page opens.
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    Auto, Native
}
