/*
 * Hosts a WebView that opens the intent's data URL through AlibcTrade.openByUrl and reports an
 * authorization result back to a JavaScript callback. When the page navigates to an address
 * containing the auth-code callback path, MyWebViewClient blocks that load and MyThread fetches
 * the URL in the background instead. A JSON reply with code 100 fills the shared dataMap. The
 * thread then posts onBackPressed to the main thread, which hands dataMap to MyModule.mJSCallback
 * and clears it. While the Taobao authorize page is showing, the chrome client injects a script
 * that restyles it.
 */
package com.telvaren.xdj;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.trade.biz.AlibcTradeCallback;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.alibaba.fastjson.JSONObject;
import com.telvaren.xdj.commons.util.DeviceUtils;
import com.telvaren.xdj.commons.util.HttpClientHelper;
import com.telvaren.xdj.extend.component.BqWeb;
import com.telvaren.xdj.extend.module.MyModule;
import com.taobao.weex.ui.view.IWebView;
import com.taobao.weex.utils.WXLogUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class TaobaoAuthViewOldActivity extends AppCompatActivity  {

    private WebView webView;
    private ImageView imgBack;
    private TextView tvTitle;
    private boolean mShowLoading = false;
    private WeakReference<MyWebViewClient>  myWebViewClient;
    /**
     * Result handed to the JS callback: it starts as status "false" and MyThread adds the success
     * fields, so it is written on a background thread and read on the main thread in
     * onBackPressed.
     */
    final Map<String, Object> dataMap = new HashMap<String, Object>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taobao_auth_old_view);
        imgBack = findViewById(R.id.img_back);
        tvTitle = findViewById(R.id.tv_title);
        webView = findViewById(R.id.webview);
        DeviceUtils.changeStatusBarColor(TaobaoAuthViewOldActivity.this, "black");
        MyWebViewClient client = new MyWebViewClient();
        myWebViewClient = new WeakReference<>(client);
        // Settings and the chrome client are set up before openByUrl starts the first load.
        initWebView(webView);
        // Both the "title" extra and the intent data URI are required; starting without either
        // throws a NullPointerException here or on the next call.
        String title = getIntent().getExtras().getString("title");
        tvTitle.setText(title);
        // The trade callbacks are empty. The outcome reaches the caller only through dataMap,
        // filled by the client's override of the callback URL.
        AlibcTrade.openByUrl(TaobaoAuthViewOldActivity.this, "", getIntent().getData().toString(), webView, client, null, null, null, null, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(AlibcTradeResult result) {

            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });

        // Default result, so backing out before authorization completes reports failure.
        dataMap.put("status", "false");
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void initWebViewSettings() {
        WXLogUtils.v("999:", "shouldOverrideUrlLoading2");
        WebSettings webSetting = webView.getSettings();
        // JavaScript must be on for the injected startHide script to run.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        /* 设置插件的加载 */
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        /* 不使用缓存 */
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    private void initWebView(WebView targetView) {
        initWebViewSettings();
        targetView.setWebChromeClient(new WebChromeClient() {

            // The flag is kept per chrome client, so the injection runs only for the first time
            // progress reaches 100 on the authorize page. Later loads of that page are not
            // restyled.
            boolean runScript= false;
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);

                //如果我们自己跳转到了授权页，则执行授权页插入js代码，改一下样式
                if(webView.getUrl() != null && webView.getUrl().contains("oauth.taobao.com/authorize")){
                    // Progress can report 100 more than once. The flag stops repeats, and the
                    // delayed call runs the script again 1000 ms later on whatever the page holds
                    // by then.
                    if(progress ==100 && !runScript){
                        runScript = true;
                        insertScript(view);
                        webView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                insertScript(view);
                            }
                        },1000);
                    }
                }
                WXLogUtils.v("999:", "onProgressChanged"+progress);

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }


            // The first loadUrl defines startHide in the page's global scope and the second calls
            // it, so the order matters. Indexes [0] and [1] expect two user images and names; if
            // any selector finds nothing, the function throws at that statement and the remaining
            // styles are skipped.
            private void insertScript(WebView view){
                view.loadUrl(String.format("javascript:%s", new StringBuilder()
                        .append("function startHide() {")

                        .append("document.querySelector(\"#content .authorize\").style.marginTop='-2px';\n")
                        .append( "document.querySelector(\"#content .authorize .login-form div.user\").style.padding='15% 10%';\n")
                        .append( "document.querySelector(\"#content .authorize .login-form div.login-option\").style.opacity=0;\n")
                        .append("document.querySelector(\"#J_Submit\").style.height='46px';\n")
                        .append("document.querySelector(\"#J_Submit\").style.borderRadius='23px';\n")
                        .append("document.querySelectorAll(\"#content .authorize .login-form div.user .img img\")[0].style.borderRadius='5px';\n")
                        .append( "document.querySelectorAll(\"#content .authorize .login-form div.user .img img\")[1].style.borderRadius='5px';\n")
                        .append("document.querySelectorAll(\"#content .authorize .login-form div.user .img .name\")[0].style.marginTop='5px';\n")
                        .append( "document.querySelectorAll(\"#content .authorize .login-form div.user .img .name\")[1].style.marginTop='5px';\n")
                        .append("document.querySelector(\"#J_Submit\").style.marginTop='10px';")
                        .append("}")

                        .toString()));


                view.loadUrl("javascript:startHide();");

            }

        });
    }

    @Override
    public void onBackPressed() {
        // The callback is invoked once and then cleared, so a later back press or a second post
        // from MyThread does not report again.
        if (MyModule.mJSCallback != null) {
            MyModule.mJSCallback.invoke(dataMap);
            MyModule.mJSCallback = null;
        }
        super.onBackPressed();
    }

    /**
     * Only shouldOverrideUrlLoading adds behaviour; the other overrides defer to WebViewClient.
     */
    class MyWebViewClient extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            WXLogUtils.v("999:", "shouldOverrideUrlLoading " + url);
            // 授权回调地址，交给后台线程请求授权结果
            if (Uri.parse(url).toString().contains("ali/aliTopCallbackForGetAuthCode")) {

                new MyThread(url).start();
                return true;
            }

            // Every other URL is loaded by the WebView as usual.
            return false;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        // 页面加载完成后回调
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // The base WebViewClient cancels the load on an SSL error.
            super.onReceivedSslError(view, handler, error);

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest req,
                                    WebResourceError rerr) {
            super.onReceivedError(view, req, rerr);
        }

        /**
         * 接收http错误返回
         * (比如网页找不到或者服务器挂了都会触发这个回调)
         * view-->当前WebView
         * WebResourceRequest-->同样包含请求访问的信息
         * WebResourceResponse-->包含信息有响应数据编码、响应数据的mineType、返回的http状态码等
         */
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest
                request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }
    }
    private void showProgressBar(boolean show) {
    }

    private void showWebView(boolean show) {
    }

    public void loadDataWithBaseURL(String data) {

    }

    public void postMessage(Object msg) {

    }

    public void setOnMessageListener(IWebView.OnMessageListener l) {

    }

    public void setmOnSpecialUrlProcessedListener(BqWeb.OnSpecialUrlProcessedListener listener) {
    }

    public void setShowLoading(boolean bShow) {
        mShowLoading = bShow;
    }
    private WebView getWebView() {
        return webView;
    }

    /**
     * 加载对应的URL
     *
     * @param sUrl
     */
    public void loadUrl(String sUrl) {
        // The field is null after onDestroy, so this and the navigation methods below become
        // no-ops then.
        if (getWebView() == null)
            return;
        getWebView().loadUrl(sUrl);
    }

    public void reload() {
        if (getWebView() == null)
            return;
        getWebView().reload();
    }

    public void goBack() {
        if (getWebView() == null)
            return;
        getWebView().goBack();
    }

    public void goForward() {
        if (getWebView() == null)
            return;
        getWebView().goForward();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView's children are removed before it is destroyed, and the field is nulled so
        // the guarded methods stop using it.
        if (getWebView() != null) {
            getWebView().removeAllViews();
            getWebView().destroy();
            webView = null;
        }
    }


    /**
     * Runs the blocking HTTP request off the main thread; it is started once per intercepted
     * callback URL.
     */
    private class MyThread extends  Thread{
        private final String mUrl;
        public MyThread(String url){
            mUrl = url;
        }
        @Override
        public void run() {
            HashMap<String, String> headers = new HashMap<String, String>();
            String response=HttpClientHelper.get(mUrl, headers);
            // A null response, a cleared callback, a non-object body or any code other than 100
            // leaves dataMap at status "false".
            if (response != null) {
                if( MyModule.mJSCallback!= null) {
                    // isValidObject keeps a non-JSON body, such as an HTML error page, from
                    // reaching parseObject.
                    JSONObject jsonObject = JSONObject.isValidObject(response) ? JSONObject
                            .parseObject(response) : null;
                    if (jsonObject != null && jsonObject.getIntValue("code") == 100) {
                        // Reads the open id from the current AlibcLogin session; this expects a
                        // session to exist after authorization.
                        String openid = AlibcLogin.getInstance().getSession().openId;
                        dataMap.put("status", "true");
                        dataMap.put("isBcAuth", "false");
                        dataMap.put("bcAppkey", AlibcTradeCommon.getAppKey());
                        dataMap.put("bcOpenId", openid);
                        dataMap.put("authInfo", jsonObject.getJSONObject("data"));

                    }
                }
            }


            // onBackPressed touches the activity, so it is posted to the main looper. The activity
            // closes after each fetch, whether or not it succeeded.
            Handler handler=new Handler(Looper.getMainLooper());
            handler.post(new Runnable(){
                @Override
                public void run() {
                    onBackPressed();
                }
            });
        }

    }
}
