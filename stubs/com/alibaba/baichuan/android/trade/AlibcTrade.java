// Stand-in for the Alibaba Baichuan trade SDK (no registry serves it; the trade and login services
// cannot be had here): opens a trade page. Given a WebView it
// loads the URL there with the given client; otherwise the request is kept in lastRequest
// ({page or url, show params, taoke params}) and, with no trade service, reported as failed.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.trade.biz.AlibcTradeCallback;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

import java.util.Map;

public class AlibcTrade {
    public static Object[] lastRequest;

    public static int openByUrl(Activity activity, String identity, String url, WebView webView,
                                WebViewClient webViewClient, WebChromeClient webChromeClient,
                                AlibcShowParams showParams, AlibcTaokeParams taokeParams,
                                Map<String, String> trackParams, AlibcTradeCallback callback) {
        return open(url, webView, webViewClient, webChromeClient, showParams, taokeParams, callback);
    }

    public static int openByBizCode(Activity activity, AlibcBasePage page, WebView webView,
                                    WebViewClient webViewClient, WebChromeClient webChromeClient, String bizCode,
                                    AlibcShowParams showParams, AlibcTaokeParams taokeParams,
                                    Map<String, String> trackParams, AlibcTradeCallback callback) {
        return open(page, webView, webViewClient, webChromeClient, showParams, taokeParams, callback);
    }

    private static int open(Object target, WebView webView, WebViewClient webViewClient,
                            WebChromeClient webChromeClient, AlibcShowParams showParams,
                            AlibcTaokeParams taokeParams, AlibcTradeCallback callback) {
        if (webView != null && target instanceof String) {
            if (webViewClient != null) webView.setWebViewClient(webViewClient);
            if (webChromeClient != null) webView.setWebChromeClient(webChromeClient);
            webView.loadUrl((String) target);
            return 0;
        }
        lastRequest = new Object[]{target, showParams, taokeParams};
        if (callback != null) {
            callback.onFailure(-1, "the trade service is not part of this build");
        }
        return -1;
    }
}
