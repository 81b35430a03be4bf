/*
 * Lets Weex JS pick or take photos and get back file paths and Base64 contents through a
 * JSCallback. The select and take entry points first check camera, read-storage and write-storage
 * permissions. If any is missing, they request them and register a PerReceiver for the local
 * "requestPermission" broadcast, which resumes the same operation once a matching, fully granted
 * result arrives. Picker results go through processResult, which reads and encodes each file and
 * reports "success" or "cancel". showBigPicList only broadcasts a picture list and start position.
 */
package com.telvaren.xdj.extend.module;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.util.Base64;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.imagepicker.bean.ImageItem;
import com.telvaren.xdj.commons.imagepicker.ImagePickerCallback;
import com.telvaren.xdj.commons.imagepicker.ImagePickerManager;
import com.telvaren.xdj.commons.util.FileUtil;
import com.telvaren.xdj.commons.util.LogUtil;
import com.telvaren.xdj.commons.view.MyActivityManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraModule extends WXModule {

    /**
     * PerReceiver compares this against the "REQUEST_PERMISSION_CODE" int extra and ignores any
     * broadcast carrying a different code.
     */
    private final static int REQUEST_PERMISSION_CODE = 1985212;
    /**
     * Stored in PerReceiver to decide whether selectPhoto0 or takePhoto0 resumes after permissions
     * are granted.
     */
    private final static int OPERATION_SELECT_PHOTO = 0;
    private final static int OPERATION_TAKE_PHOTO = 1;

    private void requestPermission(int operation, int width, int height, JSCallback callback) {
        // The instance context is cast to Activity, so this only works when the module runs inside
        // an Activity.
        ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(),
                new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_PERMISSION_CODE);

        // Each call registers its own receiver carrying this request's arguments; the receiver
        // removes itself after the first broadcast it gets.
        LocalBroadcastManager.getInstance(mWXSDKInstance.getContext()).registerReceiver(new PerReceiver(operation, width, height, callback), new IntentFilter("requestPermission"));

    }

    /**
     * All three permissions must be granted; the && chain stops at the first one missing.
     */
    private boolean checkPermission() {
        return ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                ;
    }

    /**
     * Square request: size is used for both width and height, so 0 or less becomes 480x480 in
     * selectPhoto0.
     */
    @JSMethod(uiThread = true)
    public void selectPhoto(int size, JSCallback callback) {

        if (!checkPermission()) {
            requestPermission(OPERATION_SELECT_PHOTO, size, size, callback);
            return;
        }
        selectPhoto0(size, size, callback);
    }

    /**
     * Same as selectPhoto but with separate width and height, each defaulted on its own.
     */
    @JSMethod(uiThread = true)
    public void selectPhoto2(int width, int height, JSCallback callback) {
        if (!checkPermission()) {
            requestPermission(OPERATION_SELECT_PHOTO, width, height, callback);
            return;
        }
        selectPhoto0(width, height, callback);
    }

    /**
     * Square camera capture; the permission flow and defaults match selectPhoto.
     */
    @JSMethod(uiThread = true)
    public void takePhoto(int size, JSCallback callback) {
        if (!checkPermission()) {
            requestPermission(OPERATION_TAKE_PHOTO, size, size, callback);
            return;
        }
        takePhoto0(size, size, callback);
    }

    @JSMethod(uiThread = true)
    public void takePhoto2(int width, int height, JSCallback callback) {
        if (!checkPermission()) {
            requestPermission(OPERATION_TAKE_PHOTO, width, height, callback);
            return;
        }
        takePhoto0(width, height, callback);
    }

    /**
     * Each non-positive dimension is replaced with 480 independently, e.g. (0, 300) becomes (480,
     * 300). The true and 1 sit where selectPhoto3 passes showCamera and count.
     */
    private void selectPhoto0(int width, int height, JSCallback callback) {

        if (width <= 0) {
            width = 480;
        }
        if (height <= 0) {
            height = 480;
        }
        ImagePickerManager.startSelectPhoto(MyActivityManager.getCurrentActivity(), true, width, height, 1, new ImagePickerCallback() {

            @Override
            public void onResult(List<ImageItem> images) {
                processResult(images, callback);
            }
        });
    }

    /**
     * Same per-dimension 480 fallback as selectPhoto0, then hands the camera result to
     * processResult.
     */
    private void takePhoto0(int width, int height, JSCallback callback) {

        if (width <= 0) {
            width = 480;
        }
        if (height <= 0) {
            height = 480;
        }
        ImagePickerManager.startTakePhoto(MyActivityManager.getCurrentActivity(), width, height, new ImagePickerCallback() {

            @Override
            public void onResult(List<ImageItem> images) {
                processResult(images, callback);
            }
        });
    }

    /**
     * Chooses single or multi selection by count; permissions are not checked here before the
     * picker opens.
     */
    @JSMethod(uiThread = true)
    public void selectPhoto3(int width, int height, boolean showCamera, int count, JSCallback jsCallback) {
        if (count <= 1) { //单选模式
            // Unlike selectPhoto0, one non-positive dimension resets both, e.g. (0, 300) becomes
            // (480, 480).
            if (width <= 0 || height <= 0) {
                width = 480;
                height = 480;
            }
            ImagePickerManager.startSelectPhoto(MyActivityManager.getCurrentActivity(), showCamera, width, height, count, new ImagePickerCallback() {

                @Override
                public void onResult(List<ImageItem> images) {
                    processResult(images, jsCallback);
                }
            });
        } else {//多选模式, 最多9张
            // Here the camera option is forced off and width and height pass through without the
            // 480 default.
            ImagePickerManager.startSelectPhoto(MyActivityManager.getCurrentActivity(), false, width, height, Math.min(count, 9), new ImagePickerCallback() {

                @Override
                public void onResult(List<ImageItem> images) {
                    processResult(images, jsCallback);
                }
            });
        }
    }

    /**
     * Works on LocalMedia items: reads the compressed file but reports the original path, and puts
     * the path list under "file" rather than "files".
     */
    private void processData(List<LocalMedia> images, JSCallback callback) {
        Map<String, Object> data = new HashMap<>();
        List<String> files = new ArrayList<>();
        List<String> base64Arr = new ArrayList<>();
        if (images != null && images.size() > 0) {
            // i counts visited items, so the callback fires after the last one; with 2 items it
            // fires when i reaches 2, even if no file could be read.
            int i = 0;
            for (LocalMedia image : images) {
                byte[] bytes = FileUtil.readStream(image.getCompressPath());

                if (bytes != null) {
                    String encoded = Base64.encodeToString(bytes, Base64.DEFAULT);
                    files.add(image.getPath());
                    base64Arr.add(encoded);
                }
                i++;
                if (i == images.size()) {
                    if (callback != null) {
                        data.put("result", "success");
                        data.put("file", files);
                        data.put("base64arr", base64Arr);
                        callback.invoke(data);
                    }
                    return;
                }
            }
        }
        // Reached only for a null or empty list, which counts as a cancel.
        if (callback != null) {
            data.put("result", "cancel");
            callback.invoke(data);
        }
    }

    /**
     * Callback map has "result", "files" and "base64arr", plus "file" and "base64str" for the
     * first entry. A null callback means nothing is reported.
     */
    private void processResult(List<ImageItem> images, JSCallback callback) {
        LogUtil.d(JSON.toJSONString(images));
        if (images != null && images.size() > 0) {
            if (callback != null) {
                List<String> files = new ArrayList<>();
                List<String> base64Arr = new ArrayList<>();
                for (ImageItem image : images) {

                    // The whole file is loaded into memory; unreadable files are skipped, so files
                    // and base64arr stay aligned by index.
                    byte[] bytes = FileUtil.readStream(image.path);
                    if (bytes != null) {
                        // Base64.DEFAULT wraps output with line breaks, so JS receives multi-line
                        // strings.
                        String encoded = Base64.encodeToString(bytes, Base64.DEFAULT);
                        files.add(image.path);
                        base64Arr.add(encoded);
                    }

                }
                Map<String, Object> data = new HashMap<>();
                // No readable file among the picked ones counts as a cancel.
                data.put("result", files.isEmpty() ? "cancel" : "success");
                data.put("files", files);
                data.put("base64arr", base64Arr);
                // The first-entry keys are only set when something was read, because get(0) on an
                // empty list would throw.
                if (!files.isEmpty()) {
                    data.put("file", files.get(0));
                    data.put("base64str", base64Arr.get(0));
                }

                callback.invoke(data);
            }
        } else {
            if (callback != null) {
                Map<String, Object> data = new HashMap<>();
                data.put("result", "cancel");
                callback.invoke(data);
            }
        }
    }


    /**
     * 显示大图集
     */
    @JSMethod(uiThread = true)
    public void showBigPicList(ArrayList<String> pictures, int position) {
        // The receiver of this action is expected to read the "PICTURES" list and open it at index
        // "POSITION".
        Intent intent = new Intent("com.telvaren.xdj.PICTURE_VIEWER_BROADCAST");
        intent.putStringArrayListExtra("PICTURES", pictures);
        intent.putExtra("POSITION", position);
        LocalBroadcastManager.getInstance(mWXSDKInstance.getContext()).sendBroadcast(intent);
    }

    /**
     * Holds a pending request's arguments until the permission result comes back as a local
     * broadcast.
     */
    class PerReceiver extends BroadcastReceiver {
        int operation;
        int width;
        int height;
        JSCallback callback;

        PerReceiver(int operation, int width, int height, JSCallback callback) {
            this.operation = operation;
            this.width = width;
            this.height = height;
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra gives 0, which never equals REQUEST_PERMISSION_CODE, so such
            // broadcasts are ignored.
            int requestCode = intent.getIntExtra("REQUEST_PERMISSION_CODE", 0);
            int[] grantResults = intent.getIntArrayExtra("grantResults");
            if (requestCode == REQUEST_PERMISSION_CODE) {
                // Results are checked in the order requested (camera, read storage, write
                // storage); fewer than three entries counts as denied.
                if (grantResults.length >= 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    if (operation == OPERATION_SELECT_PHOTO) {
                        selectPhoto0(width, height, callback);// 选择图片 width x height 为目标尺寸
                    } else if (operation == OPERATION_TAKE_PHOTO) {
                        takePhoto0(width, height, callback);// 拍照 width x height 为目标尺寸
                    }
                } else { // 权限不足
                    Map<String, Object> data = new HashMap<>();
                    data.put("result", "permission deny");
                    callback.invoke(data);

                }
            }
            // Runs whether or not the code matched, so each receiver handles exactly one
            // broadcast.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(PerReceiver.this);
        }
    }


}
