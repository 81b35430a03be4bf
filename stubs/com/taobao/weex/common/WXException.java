// Stand-in for the Weex SDK (no registry serves it): a refused registration.
package com.taobao.weex.common;

public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}
