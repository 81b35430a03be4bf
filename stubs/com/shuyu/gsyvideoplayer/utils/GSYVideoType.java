// Stand-in for GSYVideoPlayer 7.1 (no registry serves it): how the picture is fitted. The stand-in's
// VideoView always fits the picture, so the type is not kept.
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    public static final int SCREEN_TYPE_DEFAULT = 0;

    /**
     * Ignored here; the library keeps the type for all players.
     */
    public static void setShowType(int type) {
    }
}
