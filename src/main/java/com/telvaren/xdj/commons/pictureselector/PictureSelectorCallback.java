package com.telvaren.xdj.commons.pictureselector;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * Result list is null when nothing was chosen or the selection was cancelled.
 */
public interface PictureSelectorCallback {
    void onResult(List<LocalMedia> result);
}
