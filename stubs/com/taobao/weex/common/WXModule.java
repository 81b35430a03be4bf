// Stand-in for the Weex SDK (no registry serves it): the base of modules; the engine sets the
// instance of the page that calls.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
