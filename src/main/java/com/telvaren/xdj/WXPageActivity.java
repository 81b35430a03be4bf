package com.telvaren.xdj;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telvaren.xdj.commons.AbsWeexActivity;
import com.telvaren.xdj.commons.util.KeyInterceptor;
import com.telvaren.xdj.constants.Constants;

/**
 * Hosts the Weex page of its intent's URL (categories WEEX_MAIN, WEEX and MIDDLE). The root page
 * (extra "is_root") also opens the popup and the picture viewer the modules ask for.
 */
public class WXPageActivity extends AbsWeexActivity {

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Constants.BROADCAST_POPUP_WINDOW:
                    Intent popup = new Intent(WXPageActivity.this, PopupWindowActivity.class);
                    popup.setData(Uri.parse(intent.getStringExtra("JS_URL")));
                    popup.putExtra("ALPHA", intent.getFloatExtra("ALPHA", 0f));
                    startActivity(popup);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    break;
                case Constants.BROADCAST_PICTURE_VIEWER:
                    Intent viewer = new Intent(WXPageActivity.this, PictureViewerActivity.class);
                    viewer.putStringArrayListExtra("Picture", intent.getStringArrayListExtra("PICTURES"));
                    viewer.putExtra("POSITION", intent.getIntExtra("POSITION", 0));
                    startActivity(viewer);
                    break;
                case Constants.BROADCAST_TASKSTATUS:
                    fireTaskStatus(context, intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpage);
        mContainer = findViewById(R.id.container);
        loadUrl(getIntent().getDataString());
        IntentFilter filter = new IntentFilter(Constants.BROADCAST_TASKSTATUS);
        if (getIntent().getBooleanExtra("is_root", false)) {
            filter.addAction(Constants.BROADCAST_POPUP_WINDOW);
            filter.addAction(Constants.BROADCAST_PICTURE_VIEWER);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return KeyInterceptor.onKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
