// Stand-in for the Alibaba Baichuan trade SDK (no registry serves it; the trade and login services
// cannot be had here): a trade page.
package com.alibaba.baichuan.android.trade.page;

public abstract class AlibcBasePage {
}
