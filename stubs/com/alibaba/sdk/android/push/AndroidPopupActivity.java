// Stand-in for the Aliyun push SDK (no registry serves it; the push service cannot be had here): the screen a
// notification opens. It hands the notification's title, summary and extras ("title", "summary",
// "extParam" as a JSON object) to onSysNoticeOpened.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("extParam")) {
            Map<String, String> ext = JSON.parseObject(intent.getStringExtra("extParam"),
                    new TypeReference<Map<String, String>>() {});
            onSysNoticeOpened(intent.getStringExtra("title"), intent.getStringExtra("summary"), ext);
        }
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extMap);
}
