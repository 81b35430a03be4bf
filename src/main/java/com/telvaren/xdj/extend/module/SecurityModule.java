/*
 * Builds a signature string for JS synchronously: params are sorted by key, joined as key=value
 * pairs separated by "&", a salt read from properties and Base64-decoded is appended, and the
 * lowercase MD5 of the result is returned.
 */
package com.telvaren.xdj.extend.module;

import android.util.Base64;

import com.telvaren.xdj.commons.util.MD5;
import com.telvaren.xdj.commons.util.PropertiesUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SecurityModule extends WXModule {

    @JSMethod(uiThread = false)
    public String sign(Map<String, String> params, JSCallback callback) {
        String saltBase64 = PropertiesUtil.load(mWXSDKInstance.getContext(), "salt");
        // Without a stored salt no signature is made and the caller gets an empty string.
        if (saltBase64 == null) {
            return "";
        }

        // The decoded bytes become a String in the platform default charset.
        String salt = new String(Base64.decode(saltBase64, Base64.DEFAULT));

        List<String> keys = new ArrayList<>(params.keySet());
        // Natural String order is case-sensitive, so "B" sorts before "a".
        Collections.sort(keys);

        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            String value = params.get(key);
            builder.append(key);
            builder.append("=");
            // A null value is signed as empty, so null and "" give the same signature.
            if (value == null) {
                value = "";
            }
            builder.append(value);
            builder.append("&");
        }
        // Drops the trailing "&", e.g. {b:"2", a:"1"} gives "a=1&b=2" before the salt; an empty
        // map signs the salt alone.
        if (builder.length() > 0) {
            builder.setLength(builder.length() - 1);
        }
        builder.append(salt);

        return MD5.doFinal(builder.toString()).toLowerCase();
    }
}
