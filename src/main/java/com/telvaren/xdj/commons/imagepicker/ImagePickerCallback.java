/*
 * Receives the images picked in the image picker; ImagePickerManager passes null when nothing
 * usable came back.
 */
package com.telvaren.xdj.commons.imagepicker;

import com.lzy.imagepicker.bean.ImageItem;

import java.util.List;

public interface ImagePickerCallback {
    void onResult(List<ImageItem> result);
}
