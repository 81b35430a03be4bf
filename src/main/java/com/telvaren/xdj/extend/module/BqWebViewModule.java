/*
 * Forwards web-view navigation and script calls from Weex JS to the BqWeb component that the ref
 * names in this module's instance. Each call resolves the ref through the render manager and does
 * nothing when the result is not a BqWeb. Navigation commands travel as the enum constant's name
 * string through setAction.
 */
package com.telvaren.xdj.extend.module;

import com.telvaren.xdj.extend.component.BqWeb;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

public class BqWebViewModule extends WXModule {

    /**
     * Constant names are sent verbatim as strings by action(), so renaming a constant changes the
     * command the component receives.
     */
    private enum Action {
        reload, goBack, goForward
    }

    @JSMethod(uiThread = true)
    public void goBack(String ref) {
        action(Action.goBack, ref);
    }

    @JSMethod(uiThread = true)
    public void goForward(String ref) {
        action(Action.goForward, ref);
    }

    @JSMethod(uiThread = true)
    public void reload(String ref) {
        action(Action.reload, ref);
    }

    @JSMethod(uiThread = true)
    public void executeScript(String ref, String script) {
        WXComponent wxComponent = WXSDKManager.getInstance().getWXRenderManager().getWXComponent(mWXSDKInstance.getInstanceId(), ref);
        if (wxComponent instanceof BqWeb) {
            ((BqWeb) wxComponent).executeScript(script);
        }
    }

    /**
     * Shared path for reload, goBack and goForward; an unknown ref or a non-BqWeb component makes
     * it a silent no-op.
     */
    private void action(Action action, String ref) {
        WXComponent wxComponent = WXSDKManager.getInstance().getWXRenderManager().getWXComponent(mWXSDKInstance.getInstanceId(), ref);
        if (wxComponent instanceof BqWeb) {
            ((BqWeb) wxComponent).setAction(action.name());
        }
    }
}
