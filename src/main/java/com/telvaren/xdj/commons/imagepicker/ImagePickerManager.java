/*
 * Configures the shared ImagePicker singleton for a rectangular crop sized to the screen and a
 * requested output size, then opens the picker grid for a result under a fixed request code. The
 * hosting Activity must forward its onActivityResult here, which unpacks the selected items and
 * hands them to the stored callback. The callback is one static field, so each start call replaces
 * it and it serves whatever result next arrives with this request code. The three start methods
 * share the same crop setup and differ only in multi-select, the crop flag and an extra on the
 * intent.
 */
package com.telvaren.xdj.commons.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.telvaren.xdj.commons.util.DeviceUtils;

import java.util.ArrayList;

public class ImagePickerManager {
    private static final int REQUEST_CODE = 33301;
    /**
     * Set again by every start method and never cleared after a result, so it stays in place until
     * the next start call.
     */
    private static ImagePickerCallback _callback;

    public static void setCallback(ImagePickerCallback callback) {
        _callback = callback;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            // Only the picker's items result code delivers a selection; any other code, or a
            // missing intent, falls through to a null result.
            if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
                // The extra is read as an ArrayList and is null when absent, which falls through
                // to the null callback below.
                ArrayList<ImageItem> picturePathList = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                // An empty list is treated like a cancel and also reaches the null result.
                if (_callback != null && picturePathList != null && picturePathList.size() > 0) {
                    _callback.onResult(picturePathList);
                    return;
                }
            }
            if (_callback != null) {
                _callback.onResult(null);
            }
        }
    }

    /**
     * number above 1 turns on multi-select, and crop only applies in single mode;
     * needX must not be zero because it divides the crop height.
     */
    public static void startSelectPhoto(Activity activity, boolean crop, int needX, int needY, int number, ImagePickerCallback imagePickerCallback) {
        setCallback(imagePickerCallback);
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PicassoImageLoader());   //设置图片加载器
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        int width = DeviceUtils.getDisplayWidth(activity);
        imagePicker.setFocusWidth(width);   //裁剪框的宽度。单位像素
        // Keeps the screen-width crop frame at the output aspect ratio, e.g. width 1080 with needX
        // 800 and needY 600 gives 1080*600/800 = 810; the product is done in int before the float
        // division.
        int height = (int)((float) (width * needY) / needX);
        imagePicker.setFocusHeight(height);  //裁剪框的高度。单位像素

        imagePicker.setOutPutX(needX);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(needY);//保存文件的高度。单位像素
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(crop);        //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        // number 1 gives single mode, where the crop flag has effect; 3 gives multi-select.
        imagePicker.setMultiMode(number > 1);

        // Caps how many items can be chosen in multi mode.
        imagePicker.setSelectLimit(number);    //选中数量限制

        Intent intent = new Intent(activity, ImageGridActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void startTakePhoto(Activity activity, int needX, int needY, ImagePickerCallback imagePickerCallback) {
        setCallback(imagePickerCallback);
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PicassoImageLoader());   //设置图片加载器
        imagePicker.setMultiMode(false);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状

        int width = DeviceUtils.getDisplayWidth(activity);
        imagePicker.setFocusWidth(width);   //裁剪框的宽度。单位像素
        // Same frame-height rule as startSelectPhoto, so needX must also be non-zero here.
        int height = (int)((float) (width * needY) / needX);
        imagePicker.setFocusHeight(height);  //裁剪框的高度。单位像素

        imagePicker.setOutPutX(needX);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(needY);//保存文件的高度。单位像素
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(true);        //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存

        Intent intent = new Intent(activity, ImageGridActivity.class);
        // Apart from this extra, the setup matches selectAndTailorPhoto.
        intent.putExtra("TAKE", true);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void selectAndTailorPhoto(Activity activity, int needX, int needY, ImagePickerCallback imagePickerCallback) {
        setCallback(imagePickerCallback);
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PicassoImageLoader());   //设置图片加载器
        imagePicker.setMultiMode(false);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状

        int width = DeviceUtils.getDisplayWidth(activity);
        imagePicker.setFocusWidth(width);   //裁剪框的宽度。单位像素
        int height = (int)((float) (width * needY) / needX);
        imagePicker.setFocusHeight(height);  //裁剪框的高度。单位像素

        imagePicker.setOutPutX(needX);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(needY);//保存文件的高度。单位像素
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(true);        //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存

        Intent intent = new Intent(activity, ImageGridActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
