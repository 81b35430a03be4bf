package com.telvaren.xdj.commons.util;

import android.view.KeyEvent;

import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Keys that JS takes over. A key is named as its KeyEvent code without "KEYCODE_", in any case
 * ("back", "menu"), and the event type is the KeyEvent action (0 down, 1 up).
 */
public class KeyInterceptor {

    private static final Map<String, Object[]> intercepted = new HashMap<>();

    private static String key(String keyname, int eventType) {
        try {
            return KeyEvent.class.getField("KEYCODE_" + keyname.toUpperCase(Locale.ROOT)).getInt(null) + "/" + eventType;
        } catch (Exception e) {
            // no such key: a key that no event matches
            return keyname + "/" + eventType;
        }
    }

    public static void intercept(String keyname, int eventType, JSCallback callback) {
        intercepted.put(key(keyname, eventType), new Object[]{keyname, callback});
    }

    public static void cancelIntercept(String keyname, int eventType) {
        intercepted.remove(key(keyname, eventType));
    }

    /**
     * Reports an intercepted key to its callback; true when the key was intercepted.
     */
    public static boolean onKeyEvent(KeyEvent event) {
        Object[] entry = intercepted.get(event.getKeyCode() + "/" + event.getAction());
        if (entry == null) {
            return false;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("keyname", entry[0]);
        data.put("eventType", event.getAction());
        ((JSCallback) entry[1]).invokeAndKeepAlive(data);
        return true;
    }
}
