/*
 * Extends the GSY standard video player with its own layout. It keeps the URL given to setUp so
 * the source can be set up again when a fullscreen window returns to the normal view. Entering
 * fullscreen and returning both call resolveTypeUI. Once playback has started, resolveTypeUI
 * resets the show type to default and lays out the texture view again. The nested classes are
 * empty callback adapters, so callers override only the methods they need.
 */
package com.telvaren.xdj.view;

import android.content.Context;
import android.transition.Transition;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.telvaren.xdj.R;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class SimplePlayer extends StandardGSYVideoPlayer {

    private String url;

    private ViewGroup bottomContainer;

    /**
     * The base player builds its fullscreen copy through this (Context, Boolean) constructor of
     * the runtime class.
     */
    public SimplePlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public SimplePlayer(Context context) {
        super(context);
    }

    public SimplePlayer(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected void init(Context context) {
        // super.init inflates the layout from getLayoutId, so initView can only find layout_bottom
        // after it returns.
        super.init(context);
        initView();
    }

    private void initView() {
        bottomContainer = findViewById(R.id.layout_bottom);
    }

    @Override
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        // Kept so that resolveNormalVideoShow can set up the same source again after fullscreen.
        this.url = url;
        return super.setUp(url, cacheWithPlay, title);
    }

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // The cast holds because the fullscreen copy is an instance of this class. Its display
        // type is then reset on that new instance, not on this one.
        SimplePlayer simplePlayer = (SimplePlayer) super.startWindowFullscreen(context, actionBar, statusBar);
        simplePlayer.resolveTypeUI();
        return simplePlayer;
    }

    @Override
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer);
        // Only when a fullscreen player is passed in is this player set up again, from the stored
        // url and the inherited cache flag, cache path and title.
        if (gsyVideoPlayer != null) {
            SimplePlayer simplePlayer = (SimplePlayer) gsyVideoPlayer;
            setUp(url, mCache, mCachePath, mTitle);
            resolveTypeUI();
        }
    }

    /**
     * 处理显示
     */
    private void resolveTypeUI() {
        // Returns early until the base class marks that playback has happened at least once.
        if (!mHadPlay) {
            return;
        }
        // The show type is set through a static call on GSYVideoType, so the default scaling
        // applies to every player that reads it.
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);
        // Applies the new type to the texture view, and requestLayout makes it measure again.
        changeTextureViewShowType();
        if (mTextureView != null)
            mTextureView.requestLayout();
    }

    /**
     * 判断控制器是否显示
     *
     * @return 控制器状态
     */
    public boolean isControlShowing() {
        // Visibility of the bottom bar found in initView stands for the controller state.
        return bottomContainer.getVisibility() == View.VISIBLE;
    }

    @Override
    public int getLayoutId() {
        // The base player inflates this layout, and it must contain layout_bottom for initView.
        return R.layout.simple_video;
    }

    /**
     * 过渡动画监听器
     */
    public static class OnTransitionListener implements Transition.TransitionListener {

        /**
         * All five transition callbacks have empty bodies, so a subclass overrides only the stages
         * it cares about.
         */
        @Override
        public void onTransitionStart(Transition transition) {

        }

        @Override
        public void onTransitionEnd(Transition transition) {

        }

        @Override
        public void onTransitionCancel(Transition transition) {

        }

        @Override
        public void onTransitionPause(Transition transition) {

        }

        @Override
        public void onTransitionResume(Transition transition) {

        }
    }

    /**
     * 所有回调
     */
    public static class SimpleVideoAllCallBack implements VideoAllCallBack {
        /**
         * Every player callback here has an empty body, so the url and extra objects are ignored
         * unless a subclass overrides the method.
         */
        @Override
        public void onStartPrepared(String url, Object... objects) {

        }

        @Override
        public void onPrepared(String url, Object... objects) {

        }

        @Override
        public void onClickStartIcon(String url, Object... objects) {

        }

        @Override
        public void onClickStartError(String url, Object... objects) {

        }

        @Override
        public void onClickStop(String url, Object... objects) {

        }

        @Override
        public void onClickStopFullscreen(String url, Object... objects) {

        }

        @Override
        public void onClickResume(String url, Object... objects) {

        }

        @Override
        public void onClickResumeFullscreen(String url, Object... objects) {

        }

        @Override
        public void onClickSeekbar(String url, Object... objects) {

        }

        @Override
        public void onClickSeekbarFullscreen(String url, Object... objects) {

        }

        @Override
        public void onClickStartThumb(String url, Object... objects) {

        }

        @Override
        public void onClickBlank(String url, Object... objects) {

        }

        @Override
        public void onClickBlankFullscreen(String url, Object... objects) {

        }

        @Override
        public void onEnterFullscreen(String url, Object... objects) {

        }

        @Override
        public void onQuitFullscreen(String url, Object... objects) {

        }

        @Override
        public void onQuitSmallWidget(String url, Object... objects) {

        }

        @Override
        public void onEnterSmallWidget(String url, Object... objects) {

        }

        @Override
        public void onTouchScreenSeekVolume(String url, Object... objects) {

        }

        @Override
        public void onTouchScreenSeekPosition(String url, Object... objects) {

        }

        @Override
        public void onTouchScreenSeekLight(String url, Object... objects) {

        }

        @Override
        public void onPlayError(String url, Object... objects) {

        }

        @Override
        public void onAutoComplete(String url, Object... objects) {

        }

    }

}
