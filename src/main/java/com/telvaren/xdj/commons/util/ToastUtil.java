/*
 * Builds a centered, long-duration Android Toast whose view is inflated from a custom layout
 * showing the given message. The constructor fully prepares it, and show() or show(int) only
 * displays it.
 */
package com.telvaren.xdj.commons.util;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telvaren.xdj.appframework.R;

public class ToastUtil {

    private Toast mToast;
    private TextView tvCustomToast;

    public ToastUtil(Context context, String message) {
        View toastLayout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toast_custom_common, null);
        tvCustomToast = toastLayout.findViewById(R.id.tv_custom_toast);
        tvCustomToast.setText(message);
        if (mToast == null) {
            mToast = new Toast(context);
        }
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.setView(toastLayout);
    }

    public void show() {
        mToast.show();
    }

    /**
     * The Handler binds to the calling thread's Looper, so this must run on a thread that has one,
     * such as the main thread. After time milliseconds the toast is cancelled, which can end it
     * sooner than LENGTH_LONG.
     */
    public void show(int time) {
        mToast.show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mToast.cancel();
            }
        }, time);
    }
}
