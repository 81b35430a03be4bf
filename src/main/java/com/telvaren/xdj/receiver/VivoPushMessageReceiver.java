/*
 * Handles vivo push callbacks. When a notification is clicked, its parameters are turned into a
 * JSON string with fastjson. That string and a pending flag are saved to shared preferences, and
 * the same string is sent in a local broadcast. Receiving a registration id is only logged.
 */
package com.telvaren.xdj.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.telvaren.xdj.commons.util.SharedPreferencesUtil;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoPushMessageReceiver extends OpenClientPushMessageReceiver {
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {

        Log.i("Push", "点击的消息为："+msg.getContent());
        String params = JSON.toJSONString(msg.getParams());
        Intent intent = new Intent("com.telvaren.xdj.PUSH_OPEN_BROADCAST");
        intent.putExtra("push", params);

        // The click is stored before the broadcast is sent. LocalBroadcastManager reaches only
        // receivers already registered in this process.
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(context);
        sharedPreferencesUtil.putValue("PUSH", params);
        sharedPreferencesUtil.putValue("PUSHSTATUS", true);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        Log.i("Push", "推送消息为："+regId);
    }
}
