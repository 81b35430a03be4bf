/*
 * Shows and hides a LoadingView, looked up by R.id.loading_view in an activity. Each request tags
 * the view with a sid, so a timed hide or a dismiss can tell which request it belongs to. The
 * overridden methods work on the last view showLoading found, which is kept in a field. The
 * variants ending in 1 look the view up in the activity held by the static weak reference, and do
 * nothing when that reference, its activity or the view is null.
 */
package com.telvaren.xdj.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.telvaren.xdj.R;
import com.telvaren.xdj.commons.util.LogUtil;
import com.telvaren.xdj.commons.view.LoadingManager;
import com.telvaren.xdj.commons.view.LoadingView;

import java.lang.ref.WeakReference;

public class LoadingViewManager implements LoadingManager.ILoadingViewManager {

	private final Application mContext;
	private LoadingView loadingView;

	public LoadingViewManager(Application context) {
		mContext = context;
	}

	public void showLoading1(final String sid, String text, final int time) {
		LogUtil.e("showLoading: " + sid + "  " + text + "  " + time);
		if (sCurrentActivityWeakRef != null) {
			final Activity activity = sCurrentActivityWeakRef.get();
			if (activity != null) {
				final LoadingView loadingView = activity
						.findViewById(R.id.loading_view);
				if (loadingView != null) {
					loadingView.setSid(sid);
					loadingView.setText(text);
					loadingView.setVisibility(View.VISIBLE);
					if (time > 0) {
						// Unlike showLoading, this delayed hide does not compare sids. It hides
						// the view even if a later call has shown it for another request.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								loadingView.setSid(null);
								loadingView.setVisibility(View.GONE);
							}
						}, time);
					}
				}
			}
		}
	}

	@Override
	public void showLoading(Context activity, String sid, String msg, int time) {
		// Hides the view from an earlier call before the field is replaced, because the new
		// activity may hold a different view.
		if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
			loadingView.setVisibility(View.GONE);
		}
		loadingView = ((Activity)activity).findViewById(R.id.loading_view);
		loadingView.setSid(sid);
		loadingView.setText(msg);
		loadingView.setVisibility(View.VISIBLE);
		if (time > 0) {
			// new Handler() binds to the calling thread's Looper, so this must run on a Looper
			// thread. The runnable reads the field when it fires, and hides the view only while it
			// still shows this call's sid.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!TextUtils.equals(loadingView.getSid(), sid)) return;
					loadingView.setSid(null);
					loadingView.setVisibility(View.GONE);
				}
			}, time);
		}
	}

	public void dismissLoading1(String sid) {
		LogUtil.e("hideLoading: " + sid);
		if (sCurrentActivityWeakRef != null) {
			Activity activity = sCurrentActivityWeakRef.get();
			if (activity != null) {
				LoadingView loadingView = activity
						.findViewById(R.id.loading_view);
				if (loadingView != null) {
					String sid2 = loadingView.getSid();
					// "*" hides whatever request is showing. Otherwise the sid must equal the
					// stored one, and two nulls count as equal under TextUtils.equals.
					if ("*".equals(sid)
							|| TextUtils.equals(sid2, sid)) {
						loadingView.setSid(null);
						loadingView.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	public void dismissLoading() {
		dismissLoading("*");
	}

	@Override
	public void dismissLoading(String sid) {
		// The sid argument is ignored, so any visible view in the field is hidden. Its sid is
		// cleared, so a pending timed hide for a non-null sid finds null and returns.
		if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
				loadingView.setSid(null);
				loadingView.setVisibility(View.GONE);
		}
	}

	private static WeakReference<Activity> sCurrentActivityWeakRef;
}
