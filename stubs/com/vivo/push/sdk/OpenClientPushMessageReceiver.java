// Stand-in for the vivo push SDK (no registry serves it; the push service cannot be had here): the app's receiver. A click on a
// notification arrives as a broadcast with "content" and "params" (a JSON object); a registration
// id as "regId".
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.vivo.push.model.UPSNotificationMessage;

import java.util.Map;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("regId")) {
            onReceiveRegId(context, intent.getStringExtra("regId"));
        } else {
            Map<String, String> params = JSON.parseObject(intent.getStringExtra("params"),
                    new TypeReference<Map<String, String>>() {});
            onNotificationMessageClicked(context, new UPSNotificationMessage(intent.getStringExtra("content"), params));
        }
    }

    public abstract void onNotificationMessageClicked(Context context, UPSNotificationMessage msg);

    public abstract void onReceiveRegId(Context context, String regId);
}
