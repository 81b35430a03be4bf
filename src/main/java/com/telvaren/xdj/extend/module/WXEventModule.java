/*
 * Gives page script a method, run on the UI thread, that opens a URL in an activity of this same
 * app that accepts VIEW with the Weex category.
 */
package com.telvaren.xdj.extend.module;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.telvaren.xdj.constants.Constants;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

/**
 * The "event" module: opens another Weex page (category WEEX).
 */
public class WXEventModule extends WXModule {

    @JSMethod(uiThread = true)
    public void openURL(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String scheme = Uri.parse(url).getScheme();
        StringBuilder builder = new StringBuilder();
        if (TextUtils.equals("file", scheme)) {
            intent.putExtra("isLocal", true);
        } else if (!TextUtils.equals("http", scheme) && !TextUtils.equals("https", scheme)) {
            builder.append("http:");
        }
        intent.setData(Uri.parse(builder.append(url).toString()));
        intent.addCategory(Constants.WEEX_CATEGORY);
        intent.setPackage(mWXSDKInstance.getContext().getPackageName());
        mWXSDKInstance.getContext().startActivity(intent);
    }
}
