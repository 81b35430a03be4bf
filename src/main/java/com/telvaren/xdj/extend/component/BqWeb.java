/*
 * Hosts a BqWebView as a Weex web component. The view is built in the constructor, and
 * initComponentHostView then wires its error, page and special-URL callbacks to Weex events and
 * returns its Android view. The src and show-loading properties are caught in setProperty and
 * forwarded to the view, and src is rewritten through the instance's URI handling before loading.
 * setAction and executeScript drive navigation and script runs on the same view, and destroy tears
 * the view down after the base component.
 */
package com.telvaren.xdj.extend.component;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.telvaren.xdj.extend.view.BqWebView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.Component;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.view.IWebView;
import com.taobao.weex.utils.WXUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Weex component that displays a web page in a {@link BqWebView}.
 * Events: error, receivedtitle, pagestart, pagefinish, specialurlprocessed.
 * Attributes: src, show-loading.
 */
@Component(lazyload = false)
public class BqWeb extends WXComponent {

  /**
   * web go back action
   */
  public static final String GO_BACK = "goBack";

  /**
   * web go forward action
   */
  public static final String GO_FORWARD = "goForward";

  /**
   * web reload action
   */
  public static final String RELOAD = "reload";

  /**
   * Created in the constructor, before initComponentHostView, which uses it directly.
   */
  protected IWebView mWebView;

    public BqWeb(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        // Subclasses overriding createWebView must still supply a BqWebView, because
        // initComponentHostView casts mWebView to that type.
        createWebView();
    }

  protected void createWebView() {
    mWebView = new BqWebView(getContext());
  }

  public interface OnSpecialUrlProcessedListener {
        void processed(String meg);
  }

  @Override
  protected View initComponentHostView(Context context) {

    mWebView.setOnErrorListener(new IWebView.OnErrorListener() {
        @Override
        public void onError(String state, Object errorMsg) {
            // Resolves to the private fireEvent(String, Object) below, which wraps the state and
            // message in an error event instead of firing the state as its own event.
            fireEvent(state, errorMsg);
        }
      });

    mWebView.setOnPageListener(new IWebView.OnPageListener() {
      @Override
        public void onReceivedTitle(String title) {
        // Each page event is built and sent only when the template listens for it.
        if (getEvents().contains("receivedtitle")) {
            Map<String, Object> params = new HashMap<>();
            params.put("title", title);
            fireEvent("receivedtitle", params);
        }
      }

      @Override
        public void onPageStart(String url) {
        if (getEvents().contains("pagestart")) {
          Map<String, Object> params = new HashMap<>();
          params.put("url", url);
          fireEvent("pagestart", params);
        }
      }

      @Override
        public void onPageFinish(String url, boolean canGoBack, boolean canGoForward) {
        if (getEvents().contains("pagefinish")) {
          Map<String, Object> params = new HashMap<>();
          params.put("url", url);
          params.put("canGoBack", canGoBack);
          params.put("canGoForward", canGoForward);
          fireEvent("pagefinish", params);
        }
      }
    });

    ((BqWebView)mWebView).setmOnSpecialUrlProcessedListener(new OnSpecialUrlProcessedListener() {
        @Override
        public void processed(String url) {
            // The specialurlprocessed event is fired without checking whether the template
            // subscribed, unlike the page events above.
            Map<String, Object> params = new HashMap<>();
            params.put("url",url);
            fireEvent("specialurlprocessed", params);
        }
    });
      return  mWebView.getView();
  }

  @Override
  public void destroy() {
    super.destroy();
    // Base teardown runs first, then the web view itself is destroyed.
    getWebView().destroy();
  }
  @Override
  protected boolean setProperty(String key, Object param) {
    // src and show-loading are handled here and return true, so their setters are reached through
    // these calls rather than through the base lookup. A null value is ignored but still counts as
    // handled.
    switch (key) {
      case "src":
        String src = WXUtils.getString(param, null);
        if (null != src) {
          setUrl(src);
        }
        return true;
      case "show-loading":
        Boolean value = WXUtils.getBoolean(param, null);
        if (null != value) {
          setShowLoading(value);
        }
        return true;
    }
    return super.setProperty(key, param);
  }

  @WXComponentProp(name = "show-loading")
  public void setShowLoading(boolean isShow) {
    getWebView().setShowLoading(isShow);
  }

  @WXComponentProp(name = "src")
  public void  setUrl(String url) {
    // Empty URLs and a missing host view return early, so nothing is loaded before the view
    // exists.
    if (TextUtils.isEmpty(url)) {
      return;
    }
    if(getHostView() == null){
        return ;
    }
    if (!TextUtils.isEmpty(url)) {
        Uri uri = Uri.parse(url);
        // The URI passes through the instance's rewrite step with the type web before being
        // loaded.
        uri = getInstance().rewriteUri(uri, "web");
        loadUrl(uri.toString());
    }
  }

  /**
   * Action names are matched exactly; anything else, including an empty string, does nothing.
   */
  public void setAction(String action){
      if(TextUtils.isEmpty(action)){
          return ;
      }
      if(action.equals(GO_BACK)){
          goBack();
      } else if( action.equals(GO_FORWARD)){
          goForward();
      } else if( action.equals(RELOAD)){
          reload();
      } else if(action.equals("executeScript")){
          reload();
      }
  }

    private void fireEvent(String type, Object errorMsg) {
        // The error event is built only when the template listens for error, and its payload
        // carries the original state as type.
        if (getEvents().contains("error")) {
            Map<String, Object> params = new HashMap<>();
            params.put("type", type);
            params.put("errorMsg", errorMsg);
            fireEvent("error", params);
        }
    }

  private void loadUrl(String url) {
    getWebView().loadUrl(url);
  }

  private void reload() {
    getWebView().reload();
  }

  private void goForward() {
    getWebView().goForward();
  }

  private void goBack() {
    getWebView().goBack();
  }

  private IWebView getWebView() {
      return mWebView;
  }

    public void executeScript(String javascirpt) {
        if (TextUtils.isEmpty(javascirpt)) {
            return;
        }
        // The javascript: scheme is added when absent, so loadUrl runs the code in the current
        // page. For example, alert(1) becomes javascript:alert(1). The check uses the trimmed
        // text, but the string is passed on untrimmed.
        if (!javascirpt.trim().startsWith("javascript:")) {
            javascirpt = "javascript:" + javascirpt;
        }
        getWebView().loadUrl(javascirpt);
    }
}
