/*
 * Opens the PictureSelector gallery for images once storage write permission is granted, with
 * optional crop at a given aspect ratio and a selection limit. The Activity must forward
 * onActivityResult here, where results matched by PictureConfig.CHOOSE_REQUEST are handed to a
 * static callback, or null when nothing came back. The flow is getPicture, then the RxPermissions
 * request, then userPictureSelector, which launches the gallery and stores the callback. If
 * permission is refused nothing opens and the previously stored callback stays in place.
 */
package com.telvaren.xdj.commons.pictureselector;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.RxPermissions;
import com.telvaren.xdj.appframework.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class PictureSelectManager {
    private static PictureSelectorCallback _callback;
    private static boolean isFlag;


    public static void setCallback(PictureSelectorCallback callback) {
        _callback = callback;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            if (data != null) {
                // Reads the media chosen in the gallery from the result intent; an empty list is
                // handed on as null below.
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (_callback != null && selectList != null && selectList.size() > 0) {
                    _callback.onResult(selectList);
                    return;
                }
            }
            if (_callback != null) {
                _callback.onResult(null);
            }
        }
    }

    public static void getSinglePicture(Context activity, int number, int count, boolean isCrop) {
    }

    public static void getMostPicture(Context activity, int count) {

    }


    /**
     * 申请文件读写权限后打开相册选择
     */
    public static void getPicture(final Activity activity, final int x, final int y, final boolean isCrop,
                                  final int num, PictureSelectorCallback pictureSelectorCallback) {

        // RxPermissions is bound to this activity and emits one Boolean for the single requested
        // permission.
        RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // Only a grant opens the gallery; false emits nothing further, and onError
                        // has an empty body.
                        if (aBoolean) {
                            userPictureSelector(activity, x, y, isCrop, num, pictureSelectorCallback);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Can be called directly to skip the permission step; the callback is only stored at the end.
     */
    public static void userPictureSelector(final Activity activity, final int x, final int y, final boolean isCrop,
                                           final int num, PictureSelectorCallback pictureSelectorCallback) {

        // num sets both the maximum and the mode, so 1 gives single select and 4 gives
        // multi-select of up to 4, with at least one item required. x and y drive both the crop
        // aspect ratio and cropWH, and output is compressed synchronously at quality 30 above the
        // size floor.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(R.style.picture_green_style)//主题样式(不设置为默认样式) 也可参考demo values/styles下 例如：R.style.picture.white.style
                .maxSelectNum(num)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(num > 1 ? PictureConfig.MULTIPLE : PictureConfig.SINGLE)// 多选 or 单选
                .previewImage(true)// 是否可预览图片
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .enableCrop(isCrop)// 是否裁剪
                .compress(true)// 是否压缩
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .withAspectRatio(x, y)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .isGif(false)// 是否显示gif图片 default true
                .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .cropCompressQuality(30)// 裁剪压缩质量 默认100
                .minimumCompressSize(300)// 小于300kb的图片不压缩
                .cropWH(x, y)// 裁剪宽高比，设置如果大于图片本身宽高则无效
                .rotateEnabled(false) // 裁剪是否可旋转图片
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
        // The result returns later through onActivityResult, so storing the callback after the
        // launch call still comes before delivery.
        setCallback(pictureSelectorCallback);
    }
}
