/*
 * Renders an HTML fragment from the template inside a WebView and reports back through a
 * JavaScript bridge named forumHandler. Setting htmlString appends a header with viewport, styles
 * and an onload script, then loads the result. On load, the script sends the body height and the
 * list of image sources, and wires per-click image and link callbacks to the bridge. Bridge
 * methods run on a WebView background thread, so each posts to the view before firing a Weex
 * event, and only when the template subscribed. webIndex is stored and echoed back in the height
 * and image-list events.
 */
package com.telvaren.xdj.extend.component;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.telvaren.xdj.extend.Constants;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.HashMap;
import java.util.Map;

public class BqHtmlWeb extends WXComponent {
    private WebView webView;
    /**
     * Holds the last HTML passed in, with the injected header appended when that HTML is
     * non-empty.
     */
    private String mHtmlStr;
    /**
     * Tag supplied by the template and echoed in the pagefinish and getImageArr payloads. It stays
     * null until webIndex is set.
     */
    private String mWebIndex;

    public BqHtmlWeb(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    public BqHtmlWeb(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    @Override
    protected WebView initComponentHostView(Context context) {
        webView = new WebView(context);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        initWebViewSettings();
        // The name forumHandler must match the window.forumHandler calls in the injected script;
        // renaming either side stops every callback.
        webView.addJavascriptInterface(new AJavaScriptInterface(), "forumHandler");
        return webView;
    }


    @WXComponentProp(name = Constants.Name.HTMLSTRING)
    public void setHtmlValue(String htmlValue) {
        mHtmlStr = htmlValue;
        // On null or empty input nothing is appended, and the raw value is loaded unchanged.
        if (!TextUtils.isEmpty(htmlValue)) {
            // The header is placed after the caller's HTML. The onload script skips images inside
            // links or whose source contains /public/js/, so those are neither listed in imgArr
            // nor given a click handler. Link clicks are cancelled and forwarded to the bridge
            // instead of navigating.
            mHtmlStr = mHtmlStr.concat("<header><meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no'><style>*{margin: 0;padding: 0;}img{width:100%;}p{font-size: 16px;color: #333;margin: 1em 0;}body{line-height:1.4;font-family: -apple-system,BlinkMacSystemFont,Helvetica Neue,PingFang SC,Microsoft YaHei,Source Han Sans SC,Noto Sans CJK SC,WenQuanYi Micro Hei,sans-serif;}</style><script>window.onload = function () {" +
                    "window.forumHandler.getWebViewHeight(document.body.scrollHeight);" +
                    "for(var imgs=document.querySelectorAll(\"img\"),imgArr=[],i=0;i<imgs.length;i++){var src=imgs[i].src;\"A\"===imgs[i].parentNode.nodeName||src.match(\"/public/js/\")||(imgArr.push(src),imgs[i].addEventListener(\"click\",function(e){e.stopPropagation();var i=this.src;window.forumHandler.imageDidOnClick(i)}))}" +
                    "window.forumHandler.getImageArr(imgArr);" +
                    "var links=document.querySelectorAll(\"a\");for(i=0;i<links.length;i++)links[i].addEventListener(\"click\",function(e){e.stopPropagation(),e.preventDefault();var i=this.href;window.forumHandler.linkClickHandle(i)});" +
                    "}</script></header>" +
                    "");
        }
        // A null base URL loads the data with no origin. This runs on every htmlString change and
        // needs webView, which is only assigned in initComponentHostView.
        webView.loadDataWithBaseURL(null, mHtmlStr, "text/html", "UTF-8", null);
    }

    /**
     * The posted runnables read mWebIndex when they run, so the value must be set before the
     * page's callbacks fire to appear in the events.
     */
    @WXComponentProp(name = Constants.Name.WEBINDEX)
    public void setWebView(String webIndex) {
        mWebIndex = webIndex;
    }


    private class AJavaScriptInterface {
        @JavascriptInterface
        public void getWebViewHeight(float height) {
            if (getEvents().contains(Constants.Name.PAGEFINISH)) {
                // Posting moves the event onto the UI thread, because bridge calls arrive on a
                // background thread.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> params = new HashMap<>();
                        // Reports the height minus 80. For example, a scrollHeight of 500 is sent
                        // as 420.
                        params.put("height", height - 80);
                        params.put("webIndex", mWebIndex);
                        fireEvent(Constants.Name.PAGEFINISH, params);

                    }
                });

            }
        }

        @JavascriptInterface
        public void imageDidOnClick(String imageSrc) {
            if (getEvents().contains(Constants.Name.IMAGEDIDONCLICK)) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> params = new HashMap<>();
                        params.put("imageSrc", imageSrc);
                        fireEvent(Constants.Name.IMAGEDIDONCLICK, params);
                    }
                });

            }
        }

        @JavascriptInterface
        public void getImageArr(String[] imageArr) {
            // Sent once per page load with the sources of the clickable images, in document order.
            if (getEvents().contains(Constants.Name.GETIMAGEARR)) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> params = new HashMap<>();
                        params.put("imageArr", imageArr);
                        params.put("webIndex", mWebIndex);
                        fireEvent(Constants.Name.GETIMAGEARR, params);
                    }
                });

            }
        }

        @JavascriptInterface
        public void linkClickHandle(String linkUrl) {
            if (getEvents().contains(Constants.Name.LINKCLICKHANDLE)) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> params = new HashMap<>();
                        params.put("linkUrl", linkUrl);
                        fireEvent(Constants.Name.LINKCLICKHANDLE, params);

                    }
                });
            }
        }
    }

    private void initWebViewSettings() {
        WebSettings settings = webView.getSettings();
        // JavaScript must stay enabled, or neither the injected onload script nor the bridge
        // callbacks will run.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过js打开新的窗口
        settings.setAllowFileAccess(true); //设置可以访问文件
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true); //支持缩放
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        settings.setSupportMultipleWindows(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND); //支持插件
        // With no-cache mode, resources referenced by the HTML are loaded from the network instead
        // of the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }


}
