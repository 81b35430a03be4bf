package com.telvaren.xdj;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.telvaren.xdj.extend.view.BqWebView;

/**
 * Shows the web page of its intent's URL in the app's own web view (category XDJ_NATIVE_WEBVIEW).
 */
public class NativeWebViewActivity extends AppCompatActivity {

    private BqWebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new BqWebView(this);
        setContentView(mWebView.getView());
        mWebView.loadUrl(getIntent().getDataString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebView.destroy();
    }
}
