/*
 * Weex image loader that shows remote images in ImageViews with Picasso. setImage hands all its
 * work to the UI thread, checks the view and URL, gives protocol-relative URLs an http scheme, and
 * leaves views without a positive layout size alone. When the strategy names a placeholder, a
 * separate Picasso instance shows it, and the main load cancels that placeholder once it succeeds;
 * either way the result goes to the strategy's image listener. Two private helpers keep a file
 * cache under the external cache directory, named from the URL with its query removed.
 */
package com.telvaren.xdj.commons.adapter;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.telvaren.xdj.commons.util.LangUtils;
import com.telvaren.xdj.commons.util.LogUtil;
import com.telvaren.xdj.commons.util.MD5;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * URL适配器，使Weex支持显示远程图片
 */
public class ImageAdapter implements IWXImgLoaderAdapter {

	private ExecutorService cacheOperateThreadPool = Executors.newFixedThreadPool(10);

	/**
	 * Loads placeholders, apart from Picasso.get() so that the image's load does not cancel the
	 * placeholder's. Built on first use, on the UI thread, and shared by all views.
	 */
	private Picasso placeholderPicasso;

	public ImageAdapter() {
		LogUtil.d("===========create thread pool");
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void setImage(final String url, final ImageView view, WXImageQuality quality, final WXImageStrategy strategy) {

		// Posting with no delay runs the view work, and the lazy creation of placeholderPicasso,
		// on the UI thread, so that field is only touched from one thread.
		WXSDKManager.getInstance().postOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (view == null || view.getLayoutParams() == null) {
					return;
				}
				// An empty URL clears the view so it does not keep showing an earlier image.
				if (TextUtils.isEmpty(url)) {
					view.setImageBitmap(null);
					return;
				}
				String temp = url;
				if (temp.startsWith("//")) {
					temp = "http:" + url;
				}
				// MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative, so views sized that way
				// get no load at all.
				if (view.getLayoutParams().width <= 0 || view.getLayoutParams().height <= 0) {
					return;
				}

				Uri imgUrl = Uri.parse(temp);
				int loadCount = LangUtils.optInt(imgUrl.getQueryParameter("lc"), 0);

				// The placeholder is loaded by the placeholder instance; onSuccess cancels that load.
				if (!TextUtils.isEmpty(strategy.placeHolder)) {
					if (placeholderPicasso == null) {
						placeholderPicasso = new Picasso.Builder(WXEnvironment.getApplication()).build();
					}
					placeholderPicasso.load(Uri.parse(strategy.placeHolder)).into(view);
				} 
				
				{
					// The listener gets the original url, not the http-prefixed one.
					Picasso.get().load(temp).noFade().into(view, new Callback() {
						@Override
						public void onError(Exception e) {
							if (strategy.getImageListener() != null) {
								strategy.getImageListener().onImageFinish(url, view, false, null);
							}
						}

						@Override
						public void onSuccess() {
							if (strategy.getImageListener() != null) {
								strategy.getImageListener().onImageFinish(url, view, true, null);
							}
							if (!TextUtils.isEmpty(strategy.placeHolder)) {
								// Stops a placeholder load still in flight so it cannot draw over
								// the loaded image.
								placeholderPicasso.cancelRequest(view);
							}
						}
					});
				}

			}
		}, 0);
	}

	/**
	 * Returns the written file path, or null when an argument is null, external storage is not
	 * mounted or writing fails.
	 */
	private String saveToLocalCache(String url, Bitmap bitmap) {
		if (url == null || bitmap == null) {
			return null;
		}
		if (url.indexOf("?") > 0) { // 去掉参数
			url = url.split("\\?")[0];
		}
		String fileName = MD5.doFinal(url);
		String type = "";
		if (url.contains(".")) { // 分离取出后缀名
			int i = url.lastIndexOf(".");
			// The suffix is kept only when the last dot is among the last four characters: "c.png"
			// keeps ".png", "c.jpeg" keeps none, and a dot only in the host gives none.
			if (i > 0 && i > url.length() - 5) {
				type = url.substring(i);
			}
		}
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String path = WXEnvironment.getApplication().getExternalCacheDir().getPath() + "/imageCache/";
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			path += fileName + type;
			LogUtil.d("weex > save image to local cache: " + path);
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(path);
				// PNG is lossless, so the quality value of 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				return path;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fOut != null) {
					try {
						fOut.close();
					} catch (IOException e) {
					}
				}
			}
			return null;
		} else {
			LogUtil.d("weex > save image to local cache failed: sdcard not found");
			return null;
		}
	}

	// 检测本地缓存
	private String loadFromLocalCache(String url, int expiration) {
		// Returns the cached path only if the file exists, is readable and was modified less than
		// expiration seconds ago; otherwise null.
		if (url == null || expiration <= 0) {
			return null;
		}
		if (url.indexOf("?") > 0) { // 去掉参数
			url = url.split("\\?")[0];
		}
		String fileName = MD5.doFinal(url);
		String type = "";
		if (url.contains(".")) { // 分离取出后缀名
			int i = url.lastIndexOf(".");
			if (i > 0 && i > url.length() - 5) {
				type = url.substring(i);
			}
		}
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String path = WXEnvironment.getApplication().getExternalCacheDir().getPath() + "/imageCache/";

			File file = new File(path);
			if (!file.exists()) {
				return null;
			}

			path += fileName + type;
			file = new File(path);
			if (!file.exists() || !file.canRead()) {
				return null;
			}
			// The 1000L keeps the product a long, so 3600 seconds is 3600000 ms with no int
			// overflow.
			if (System.currentTimeMillis() - file.lastModified() < expiration * 1000L) {
				LogUtil.d("weex > load image from local cache: " + path);
				return path;
			}
		}
		return null;
	}
}
