// Stand-in for the Weex SDK (no registry serves it): the answer channel of a JS call.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
