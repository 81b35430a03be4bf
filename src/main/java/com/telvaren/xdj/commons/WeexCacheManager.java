/*
 * Keeps a downloadable copy of Weex page resources in the app's files directory and serves pages
 * from it, falling back to bundled assets. setup must run first, since it records the files
 * directory and creates the preferences store that the static methods share.
 * checkWeexResourceUpdate fetches a JSON index on a background thread, then downloadWeexResource
 * fetches a zip, checks its MD5, unzips it under temp and moves temp/dist over dist, recording the
 * MD5 in a version file. readLocalWeexResource and getLocalWeexResourceUrl resolve a URL's path
 * against that directory first, then against assets.
 */
package com.telvaren.xdj.commons;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telvaren.xdj.commons.util.AppConfig;
import com.telvaren.xdj.commons.util.FileUtil;
import com.telvaren.xdj.commons.util.HttpClientHelper;
import com.telvaren.xdj.commons.util.LogUtil;
import com.telvaren.xdj.commons.util.MD5;
import com.telvaren.xdj.commons.util.SharedPreferencesUtil;

import java.io.File;
import java.util.Random;

public class WeexCacheManager {
    public interface CheckWeexResourceUpdateCallback {
        void onResult(boolean hasNewResource);
    }

    interface DownloadWeexResourceProgressCallback {
        void onProgress(int currentProgress);
    }

    /**
     * In downloadWeexResource both flags are passed with the same value, (false, false) or (true,
     * true).
     */
    interface DownloadWeexResourceResultCallback {
        void onResult(boolean effectiveLastTime, boolean effectiveNow);
    }

    /**
     * Created by setup; holds NEED_NOTIFY from the index and the UPDATE_STATUS and UPDATE_MD5
     * markers written during install.
     */
    private static SharedPreferencesUtil sharedPreferences;

    /**
     * Root under which the version file, temp and dist live; assigned by setup.
     */
    private static String filePathRoot = "";

    public static void setup(Context context) {
        filePathRoot = context.getFilesDir().getAbsolutePath();
        sharedPreferences = new SharedPreferencesUtil(context);
        if (!AppConfig.isLaunchLocally()) {
            return;
        }
    }

    public static void checkWeexResourceUpdate(final ProgressBar progressBar, final CheckWeexResourceUpdateCallback callback) {
        // Without local launch, false is reported synchronously on the calling thread and no
        // request is made.
        if (!AppConfig.isLaunchLocally()) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        // Created on the calling thread, so that thread needs a Looper; every callback and
        // ProgressBar update is posted back through it rather than run on the worker thread.
        final Handler mHandler = new Handler();
        Thread thread = new Thread(){
            public void run() {
                // The random query value changes the URL on each check so a cached index is not
                // reused, e.g. index?random=12345.
                String indexUrl = String.format("%s?random=%d", AppConfig.getResourceIndex(), Math.abs(new Random().nextInt()));
                String szContent = HttpClientHelper.get(indexUrl, null);
                if (TextUtils.isEmpty(szContent)) {
                    if (callback != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(false);
                            }
                        });
                    }
                    return;
                }
                try {
                    JSONObject jsonObject = JSON.parseObject(szContent);
                    String url = jsonObject.getString("url");
                    String md5 = jsonObject.getString("md5");
                    final int size = jsonObject.getIntValue("size");
                    boolean ret = jsonObject.getBooleanValue("needNotify");
                    // Stored before validation, so an index rejected below still updates
                    // NEED_NOTIFY.
                    sharedPreferences.putValue("NEED_NOTIFY",ret);
                    // size must be positive because it is the divisor when converting received
                    // bytes to a percentage.
                    if (TextUtils.isEmpty(url)  || TextUtils.isEmpty(md5) || size <=0 ) {
                        if (callback != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(false);
                                }
                            });
                        }
                        return;
                    }
                    // Runs synchronously on this worker thread, so both callbacks below also fire
                    // here and must post UI work.
                    downloadWeexResource(url, md5, new DownloadWeexResourceProgressCallback() {
                        private int lastUpdatePercentage=0;
                        @Override
                        public void onProgress(int currentProgress) {
                            // For example 300000 of 1000000 received gives 30.
                            int percentage = (int) ((double) currentProgress / size * 100.0);
                            // The bar is only touched when the percentage has risen by more than 3
                            // points, e.g. 0 to 4 posts an update but 4 to 7 does not.
                            if (percentage - lastUpdatePercentage > 3) {
                                lastUpdatePercentage = percentage;
                                LogUtil.d(String.format("download weex resource progress: %d / %d = %d%%", currentProgress, size, percentage ));
                                if (progressBar!=null) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBar.setVisibility(View.VISIBLE);
                                            // Capped at 95 so that 100 appears only after the
                                            // install step reports success.
                                            progressBar.setProgress(percentage>95?95:percentage);
                                        }
                                    });
                                }
                            }
                        }
                    }, new DownloadWeexResourceResultCallback() {
                        @Override
                        public void onResult(boolean effectiveLastTime, boolean effectiveNow) {
                            LogUtil.d( String.format("download weex resource result: %s  %s", effectiveLastTime, effectiveNow) );
                            if (effectiveNow && progressBar!=null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.VISIBLE);
                                        progressBar.setProgress(100);
                                    }
                                });
                            }
                            if (callback != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The caller's flag is true only when this run installed a
                                        // new bundle.
                                        callback.onResult(effectiveLastTime);
                                    }
                                });
                            }
                        }
                    });
                } catch (Exception e) {
                    // JSON parse failures and anything thrown during download or install end up
                    // here and are reported as false.
                    e.printStackTrace();
                    if (callback != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(false);
                            }
                        });
                    }
                    return;
                }
            }
        };
        thread.start();
    }

    private static void downloadWeexResource(String url, String md5, DownloadWeexResourceProgressCallback progressCallback, DownloadWeexResourceResultCallback resultCallback) {
        // The version file holds the MD5 of the last installed bundle; a match with the index
        // means nothing new, so the download is skipped.
        String weexResourceMD5Path = FileUtil.appendToPath(getAppDataPath(), "weex-resource-version.txt");
        String lastTimeDownMD5 = FileUtil.read(weexResourceMD5Path);
        if (lastTimeDownMD5 != null) {
            if (lastTimeDownMD5.equals(md5)) {
                if (resultCallback != null) {
                    resultCallback.onResult(false, false);
                }
                return;
            }
        }
        // The zip and its extracted contents are staged in temp under the app data path before
        // replacing dist.
        String filePath = getAppDataPath() + File.separator + "temp";
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        String savePath = FileUtil.appendToPath(filePath, "WeexResource.zip");
        // Blocks until the download finishes; each received count is forwarded unchanged and
        // compared with the index size by the caller.
        boolean ret = HttpClientHelper.download(url, null, "UTF-8", null, savePath, new HttpClientHelper.HttpProgressCallback() {
            @Override
            public void onReceived(int currentBytes) {
                if (progressCallback != null) {
                    progressCallback.onProgress(currentBytes);
                }
            }
        });
        if (!ret || !new File(savePath).exists()) {
            LogUtil.d( "weex resource download failed");
            if (resultCallback != null) {
                resultCallback.onResult(false, false);
            }
            return;
        }
        // Lowercased before an exact equals, so the index md5 must also be lowercase hex to match.
        String currentDownMD5 = MD5.getFileMd5(new File(savePath)).toLowerCase();
        if (!currentDownMD5.equals(md5)) {
            LogUtil.d(String.format("weex resource md5 not matched : %s <> %s", currentDownMD5, md5));
            if (resultCallback != null) {
                resultCallback.onResult(false, false);
            }
            return;
        }
        // unzip
        String unZipToFolder =  FileUtil.appendToPath(filePath, "");
        // Extracts into temp itself; the archive needs a top-level dist folder, since only
        // temp/dist is moved below.
        if (!FileUtil.unzipFileToPath(savePath, unZipToFolder)) {
            LogUtil.d( "weex resource unzip failed");
            if (resultCallback != null) {
                resultCallback.onResult(false, false);
            }
            return;
        }
        // UPDATE_STATUS true marks a bundle that is extracted but not yet moved into place; it is
        // cleared once the rename succeeds.
        sharedPreferences.putValue("UPDATE_STATUS",true);
        sharedPreferences.putValue("UPDATE_MD5", md5);
        

        String appDataPath = getAppDataPath();

            try {
                String weexResourceMD5Path2 = FileUtil.appendToPath(appDataPath, "weex-resource-version.txt");
                String tmpDir = appDataPath + File.separator + "temp/dist";
                File f = new File(tmpDir);
                String toDir = appDataPath + File.separator + "dist";
                File toDir2 = new File(toDir);
                // The current dist is deleted only when a new temp/dist exists to replace it.
                if (f.exists()) {
                    FileUtil.deletePath(FileUtil.appendToPath(appDataPath, "dist/"));
                }
                // If the rename fails, the version file is not written, so the next check
                // downloads the same bundle again.
                if (f.renameTo(toDir2)) {
                    sharedPreferences.putValue("UPDATE_STATUS",false);
                    FileUtil.write(weexResourceMD5Path2, (String)sharedPreferences.getValue("UPDATE_MD5", ""));
                }
            } catch (Exception e){
                e.printStackTrace();
            }

        LogUtil.d("weex resource update success");
        if (resultCallback != null) {
            resultCallback.onResult(true, true);
        }
    }

    public static String getAppDataPath() {
        return filePathRoot;
    }

    public static String readLocalWeexResource(String url, AssetManager assets) {
        if (!AppConfig.isLaunchLocally()) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String updateDirPath = FileUtil.appendToPath(getAppDataPath(), uri.getPath());
        if (new File(updateDirPath).exists()) {
            String ret = FileUtil.read(updateDirPath);
            if ( null != ret ) {
                return ret;
            }
        }

        if (assets != null) {
            String ret = FileUtil.readFromAssets(assets, uri.getPath());
            if ( null != ret ) {
                return ret;
            }
        }
        return null;
    }

    public static String getLocalWeexResourceUrl(String url, AssetManager assets) {
        if (!AppConfig.isLaunchLocally()) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String updateDirPath = FileUtil.appendToPath(getAppDataPath(), uri.getPath());
        if (new File(updateDirPath).exists()) {
            return "file://" + updateDirPath;
        }

        if (FileUtil.isAssetExists(assets, uri.getPath())) {
            return "file://" + uri.getPath();
        }

        return null;
    }
}
