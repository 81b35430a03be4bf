/*
 * Builds the view behind a Weex IWebView: a white FrameLayout stacking a full-size WebView, a 2dp
 * horizontal progress strip at the top and two centered spinners, and routes the WebView's client
 * callbacks to the listeners set through the IWebView setters. getView must run first, because it
 * creates mWebView and every child view; until then, and after destroy clears mWebView, loadUrl,
 * reload, goBack and goForward return without doing anything. Load progress decides which of the
 * page, the strip and the spinner is visible. Link clicks pass through a filter that hands special
 * URLs to UrlProcessor, lets http and https load, and swallows other schemes with a 2-second quiet
 * window.
 */
package com.telvaren.xdj.extend.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.telvaren.xdj.appframework.R;
import com.telvaren.xdj.commons.util.DensityUtil;
import com.telvaren.xdj.commons.util.LogUtil;
import com.telvaren.xdj.commons.util.UrlProcessor;
import com.telvaren.xdj.commons.view.LoadingView;
import com.telvaren.xdj.extend.component.BqWeb;
import com.taobao.weex.ui.view.IWebView;
import com.taobao.weex.utils.WXLogUtils;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class BqWebView implements IWebView {

    private Context mContext;
    private WebView mWebView;
    private OnPageListener mOnPageListener;
    private OnErrorListener mOnErrorListener;
    /**
     * When false, showProgressBar leaves both spinners untouched, so the loading state never
     * toggles them.
     */
    private boolean mShowLoading = true;
    private BqWeb.OnSpecialUrlProcessedListener mOnSpecialUrlProcessedListener;
    /**
     * Thin top strip showing the load percent; it is hidden at 100 and shown again on the next
     * lower value.
     */
    private ProgressBar webProgressBar;
    /**
     * Centered spinner that showProgressBar shows while a page is below 100 percent, if
     * mShowLoading is set.
     */
    private LoadingView loadingView;
    /**
     * Default-style spinner that showProgressBar keeps GONE whenever mShowLoading is true;
     * loadingView is the one that shows.
     */
    private ProgressBar mProgressBar;
    // time of the last non-http(s) url interception; further overrides within 2s are swallowed
    private long lastUrlTime = 0;

    public BqWebView(Context context) {
        mContext = context;
    }

    @Override
    public View getView() {
        FrameLayout rootLayout = new FrameLayout(mContext);
        rootLayout.setBackgroundColor(Color.WHITE);
        webProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
        webProgressBar.setMax(100);
        webProgressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.color_progressbar));
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        progressParams.gravity = Gravity.TOP;
        // The strip's height is 2dp converted to pixels for the screen density.
        progressParams.height = DensityUtil.dip2px(mContext, 2f);
        mWebView = new WebView(mContext);
        FrameLayout.LayoutParams wvParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        wvParams.gravity = Gravity.CENTER;
        mWebView.setTop(DensityUtil.dip2px(mContext, 2f));
        mWebView.setLayoutParams(wvParams);
        webProgressBar.setLayoutParams(progressParams);
        rootLayout.addView(mWebView);
        rootLayout.addView(webProgressBar);

        // The clients are installed before loadingView and mProgressBar exist, and the progress
        // callback touches both, so this method must finish before any page starts loading.
        initWebView(mWebView);

        loadingView = new LoadingView(mContext);
        loadingView.setVisibility(View.GONE) ;
        FrameLayout.LayoutParams loadingLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        loadingView.setLayoutParams(loadingLP);
        // Setting gravity after setLayoutParams still takes effect, because the view holds this
        // same params object.
        loadingLP.gravity = Gravity.CENTER;
        rootLayout.addView(loadingView);

        mProgressBar = new ProgressBar(mContext);
        // Hides both spinners at start while mShowLoading is true; it must come after mProgressBar
        // is created, because showProgressBar touches it.
        showProgressBar(false);
        FrameLayout.LayoutParams pbLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mProgressBar.setLayoutParams(pbLP);
        pbLP.gravity = Gravity.CENTER;
        rootLayout.addView(mProgressBar);


        return rootLayout;
    }

    /**
     * WebView 初始化设置
     *
     */
    private void initWebViewSettings() {
        WebSettings mWebSetting = mWebView.getSettings();
        // 启用JavaScript
        mWebSetting.setJavaScriptEnabled(true);
        // Script may open windows on its own, and setSupportMultipleWindows below lets pages ask
        // for new ones.
        mWebSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSetting.setAllowFileAccess(true);
        mWebSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebSetting.setSupportZoom(true);
        mWebSetting.setBuiltInZoomControls(true);
        mWebSetting.setUseWideViewPort(true);
        mWebSetting.setSupportMultipleWindows(true);
        // enable localStorage
        mWebSetting.setAppCacheEnabled(true);
        mWebSetting.setDomStorageEnabled(true);
        mWebSetting.setGeolocationEnabled(true);
        // Puts no size cap from this side on the app cache enabled above.
        mWebSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        mWebSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // 关闭webview中缓存
        mWebSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

    }

    @Override
    public void loadDataWithBaseURL(String str) {

    }

    @Override
    public void postMessage(Object msg) {

    }

    @Override
    public void destroy() {
        // Clears children, releases the WebView, then nulls the field so that later navigation
        // calls are ignored.
        if(getWebView() != null){
            getWebView().removeAllViews();
            getWebView().destroy();
            mWebView = null;
        }
    }

    @Override
    public void loadUrl(String url) {
        if(getWebView() == null) return;
        getWebView().loadUrl(url);
        LogUtil.e("loadUrl: " + url) ;
    }

    @Override
    public void reload() {
        if(getWebView() == null) return;
        getWebView().reload();
    }

    @Override
    public void goBack() {
        if(getWebView() == null) return;
        getWebView().goBack();

    }

    @Override
    public void goForward() {
        if(getWebView() == null) return;
        getWebView().goForward();
    }

    @Override
    public void setShowLoading(boolean showLoading) {
        // Takes effect on the next progress callback; a spinner already shown is not hidden by
        // setting false.
        this.mShowLoading = showLoading;

    }

    @Override
    public void setOnErrorListener(OnErrorListener onErrorListener) {
        mOnErrorListener = onErrorListener;
    }

    @Override
    public void setOnPageListener(OnPageListener onPageListener) {
        mOnPageListener = onPageListener;
    }

    @Override
    public void setOnMessageListener(OnMessageListener onMessageListener) {

    }

    private void showProgressBar(boolean show){
        // With loading enabled, the plain spinner is forced GONE and only loadingView toggles;
        // with it disabled, neither spinner changes.
        if(mShowLoading){
            mProgressBar.setVisibility(View.GONE);
            loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void showWebView(boolean show){
        // INVISIBLE rather than GONE keeps the WebView laid out at full size while it is hidden
        // during loading.
        mWebView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }



    private WebView getWebView(){
        return mWebView;
    }

    private void initWebView(WebView mWebView) {
        initWebViewSettings();
        mWebView.setWebViewClient(new WebViewClient() {
            /**设置不用系统浏览器打开,直接显示在当前Webview
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                WXLogUtils.v("tag", "onPageOverride " + url);
                // Any override within 2000 ms of the last swallowed non-web URL is swallowed too,
                // http links included: a tel: link at t=10,000 ms sets the stamp, an https link at
                // 11,500 ms is dropped (1,500 < 2,000), and one at 12,100 ms goes on.
                if(System.currentTimeMillis() - lastUrlTime < 2000){
                    LogUtil.e("onPageOverride: true 3") ;
                    return true;
                }
                // Special URLs handled by UrlProcessor are consumed and reported to the listener,
                // without setting lastUrlTime.
                if(UrlProcessor.processSpecialUrl(mContext, url)){
                    LogUtil.e("onPageOverride: true 1") ;
                    if(mOnSpecialUrlProcessedListener != null)mOnSpecialUrlProcessedListener.processed(url);
                    return true;
                }
                // The scheme is lower-cased, so HTTP and http match alike; returning false lets
                // the WebView load web URLs itself.
                String scheme = Uri.parse(url).getScheme().toLowerCase().trim();
                if(scheme.equals("http") || scheme.equals("https")){
                    LogUtil.e("onPageOverride: false") ;
                    return false;
                }
                // Every other scheme is consumed without loading and starts the 2-second quiet
                // window.
                LogUtil.e("onPageOverride: true 2") ;
                lastUrlTime = System.currentTimeMillis();
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                WXLogUtils.v("tag","onPageStarted "+url);
                if (mOnPageListener != null) {
                    mOnPageListener.onPageStart(url);
                }

            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                WXLogUtils.v("tag","onPageFinished "+url);
                if (mOnPageListener != null) {
                    // Back and forward availability is read after the page has finished, so it
                    // reflects the new history entry.
                    mOnPageListener.onPageFinish(url, webView.canGoBack(), webView.canGoForward());
                }
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                // Each of the three error callbacks reports the fixed code "error" with a short
                // label for its kind; the request and error details are not passed on.
                if(mOnErrorListener != null){
                    mOnErrorListener.onError("error", "page error");
                }
            }

            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
                if(mOnErrorListener != null){
                    mOnErrorListener.onError("error", "http error");
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                if(mOnErrorListener != null){
                    mOnErrorListener.onError("error", "ssl error");
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                // At 100 the strip hides; below it the strip is reshown only if INVISIBLE (not
                // GONE) and set to the value, so 40 fills 40 of 100.
                if(progress==100){
                    webProgressBar.setVisibility(View.INVISIBLE);

                }else{
                    if(View.INVISIBLE==webProgressBar.getVisibility()){
                        webProgressBar.setVisibility(View.VISIBLE);
                    }
                    webProgressBar.setProgress(progress);
                }
                super.onProgressChanged(webView, progress);
                // The page stays INVISIBLE and the spinner shows until progress reaches exactly
                // 100, then the two swap.
                showWebView(progress == 100);
                showProgressBar(progress!=100);
                WXLogUtils.v("tag","onPageProgressChanged "+progress);
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                if (mOnPageListener != null) {
                    // Reports webView.getTitle() rather than the title argument.
                    mOnPageListener.onReceivedTitle(webView.getTitle());
                }

            }

        });

    }

    /**
     * Listener told of each URL that UrlProcessor handled in shouldOverrideUrlLoading.
     */
    public void setmOnSpecialUrlProcessedListener(BqWeb.OnSpecialUrlProcessedListener mOnSpecialUrlProcessedListener) {
        this.mOnSpecialUrlProcessedListener = mOnSpecialUrlProcessedListener;
    }
}
