// Stand-in for BindingX's Weex plug-in (no registry serves it): registers its module, which has no
// gesture or animation engine behind it here.
package com.alibaba.android.bindingx.plugin.weex;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;

public class BindingX extends WXModule {
    public static void register() throws WXException {
        WXSDKEngine.registerModule("bindingx", BindingX.class);
    }
}
