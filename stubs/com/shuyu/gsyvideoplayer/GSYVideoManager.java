// Stand-in for GSYVideoPlayer 7.1 (no registry serves it): the shared player manager.
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class GSYVideoManager {
    public static void releaseAllVideos() {
        GSYBaseVideoPlayer.releaseAll();
    }
}
