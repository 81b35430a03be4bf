package com.telvaren.xdj.commons.util;

import android.view.KeyEvent;

import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Keys that JS takes over. A key is named as its KeyEvent code without "KEYCODE_", in lower case
 * ("back", "menu"), and the event type is the KeyEvent action (0 down, 1 up).
 */
public class KeyInterceptor {

    private static final Map<String, JSCallback> callbacks = new HashMap<>();

    public static void intercept(String keyname, int eventType, JSCallback callback) {
        callbacks.put(keyname + "/" + eventType, callback);
    }

    public static void cancelIntercept(String keyname, int eventType) {
        callbacks.remove(keyname + "/" + eventType);
    }

    /**
     * Reports an intercepted key to its callback; true when the key was intercepted.
     */
    public static boolean onKeyEvent(KeyEvent event) {
        String keyname = KeyEvent.keyCodeToString(event.getKeyCode()).replace("KEYCODE_", "").toLowerCase(Locale.ROOT);
        JSCallback callback = callbacks.get(keyname + "/" + event.getAction());
        if (callback == null) {
            return false;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("keyname", keyname);
        data.put("eventType", event.getAction());
        callback.invokeAndKeepAlive(data);
        return true;
    }
}
