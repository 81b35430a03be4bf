/*
 * Hosts a Weex page loaded from the intent's data URI inside a full-screen popup. The "ALPHA"
 * extra sets how dark the popup's backdrop is. onCreate makes the status bar transparent, tints
 * the status bar and container from that alpha, fades the container in, loads the URL and
 * registers a local receiver for task-status broadcasts. It also adds an "into" entry to
 * StringUtils.renderPages. onDestroy adds a matching "out" entry with the time spent on the page
 * and unregisters the receiver.
 */
package com.telvaren.xdj;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telvaren.xdj.commons.AbsWeexActivity;
import com.telvaren.xdj.commons.util.DeviceUtils;
import com.telvaren.xdj.commons.util.LogUtil;
import com.telvaren.xdj.commons.util.StatusBarUtil;
import com.telvaren.xdj.commons.util.StringUtils;
import com.telvaren.xdj.commons.view.LoadingManager;

public class PopupWindowActivity extends AbsWeexActivity {

    private boolean isLocalUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_window);
        Window window = getWindow();
        // On Lollipop and later the window draws a transparent status bar itself. Older versions
        // get a translucent status bar plus a spacer view of status-bar height at index 0 of the
        // content root, and the first child fits system windows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            ViewGroup contentView = findViewById(Window.ID_ANDROID_CONTENT);
            View statusBarView = new View(this);
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            statusBarView.setBackgroundColor(getResources().getColor(R.color.transparent));
            contentView.getChildAt(0).setFitsSystemWindows(true);
            contentView.addView(statusBarView, 0, lp);
        }

        mContainer = findViewById(R.id.container);
        isLocalUrl = getIntent().getBooleanExtra("isLocal",false);
        Uri uri = getIntent().getData();
        float alpha = getIntent().getFloatExtra("ALPHA",0.0f);
        // An ALPHA of exactly 0, which is also the value when the extra is missing, picks the
        // "black" setting; any other value picks "white".
        if(alpha == 0.0){
            DeviceUtils.changeStatusBarColor(this,"black");
        }else{
            DeviceUtils.changeStatusBarColor(this,"white");
        }
        // alpha is scaled from 0..1 to 0..255 with truncation, so 0.5 becomes 127.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(Color.argb((int) (alpha * 255), 0, 0, 0));
        // From API 26, Color.argb has a float form that takes alpha as 0..1 directly; older
        // versions need the int form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContainer.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        } else {
            mContainer.setBackgroundColor(Color.argb((int) (alpha * 255), 0, 0, 0));
        }
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(300);
        mContainer.setAnimation(animation);

        mUri = uri;
        LogUtil.e(uri.toString());
        loadUrl(getUrl(mUri));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.telvaren.xdj.TASKSTATUS_BROADCAST");
        // The receiver is registered on the application context and removed in onDestroy, where it
        // is then set to null so it is unregistered only once.
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(mLocalReceiver,intentFilter);

        String weexPage=StringUtils.configWeexPage(getUrl(mUri));
        enterTime = System.currentTimeMillis();
        // The entry is {"into", timestamp, page}; onDestroy appends {"out", timestamp, page,
        // elapsed ms}.
        StringUtils.renderPages.add(new Object[]{"into",System.currentTimeMillis(),weexPage});
    }

    private Uri mUri;
    private long enterTime;

    private String getUrl(Uri uri) {
        return uri.toString();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the loading indicator tagged "activity" whenever this popup leaves the
        // foreground.
        LoadingManager.dismissLoading("activity");
    }

    // Back presses are ignored
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void restartApp() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        String weexPage=StringUtils.configWeexPage(getUrl(getIntent().getData()));
        // Elapsed time counts from enterTime: entering at 1000 ms and being destroyed at 4500 ms
        // records 3500.
        StringUtils.renderPages.add(new Object[]{"out",System.currentTimeMillis(),weexPage,System.currentTimeMillis() - enterTime});
        if (mLocalReceiver != null) {
            LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(mLocalReceiver);
            mLocalReceiver = null;
        }
    }

    /**
     * Hands each task-status broadcast and its intent to fireTaskStatus; other actions are
     * ignored.
     */
    public BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentName = intent.getAction();

            // A null action would throw in a String switch; the filter only lets TASKSTATUS
            // through.
            switch (intentName) {
                case "com.telvaren.xdj.TASKSTATUS_BROADCAST":
                    fireTaskStatus(context, intent);
                    break;
                default:
                    break;
            }
        }
    };
}
