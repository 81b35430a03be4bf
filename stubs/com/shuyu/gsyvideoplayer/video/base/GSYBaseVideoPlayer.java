// Stand-in for GSYVideoPlayer 7.1 (no registry serves it): the player itself. It plays through
// android.widget.VideoView. Its layout (getLayoutId) holds the ids surface_container, title, back
// and layout_bottom; the bottom controls show on a tap and hide after getDismissControlTime.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class GSYBaseVideoPlayer extends FrameLayout {
    private static final Set<GSYBaseVideoPlayer> sPlayers = Collections.newSetFromMap(new WeakHashMap<>());

    protected String mUrl;
    protected boolean mCache;
    protected File mCachePath;
    protected String mTitle;
    protected boolean mHadPlay;
    protected View mTextureView;
    protected VideoAllCallBack mVideoAllCallBack;
    protected GSYVideoProgressListener mGSYVideoProgressListener;
    private long mSeekOnStart;
    private TextView mTitleTextView;
    private View mBackButton;
    private View mBottomContainer;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mHideControls = () -> mBottomContainer.setVisibility(View.GONE);
    private final Runnable mProgressTick = new Runnable() {
        @Override
        public void run() {
            VideoView video = (VideoView) mTextureView;
            int position = video.getCurrentPosition();
            int duration = video.getDuration();
            if (mGSYVideoProgressListener != null) {
                mGSYVideoProgressListener.onProgress(duration > 0 ? position * 100 / duration : 0,
                        video.getBufferPercentage(), position, duration);
            }
            mHandler.postDelayed(this, 500);
        }
    };

    /**
     * fullFlag is dropped here, so a full-screen copy is built like any other player.
     */
    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract int getLayoutId();

    protected void init(Context context) {
        View.inflate(context, getLayoutId(), this);
        mTitleTextView = findViewById(id("title"));
        mBackButton = findViewById(id("back"));
        mBottomContainer = findViewById(id("layout_bottom"));
        mTextureView = new VideoView(context);
        ((ViewGroup) findViewById(id("surface_container"))).addView(mTextureView,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> {
            boolean show = mBottomContainer.getVisibility() != View.VISIBLE;
            mBottomContainer.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) hideControlsLater();
            if (mVideoAllCallBack != null) mVideoAllCallBack.onClickBlank(mUrl, mTitle);
        });
        sPlayers.add(this);
    }

    private int id(String name) {
        return getResources().getIdentifier(name, "id", getContext().getPackageName());
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        return setUp(url, cacheWithPlay, null, title);
    }

    /**
     * cacheWithPlay and cachePath are only stored; playback streams mUrl directly, where the
     * library would cache the video while playing.
     */
    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        mUrl = url;
        mCache = cacheWithPlay;
        mCachePath = cachePath;
        mTitle = title;
        mTitleTextView.setText(title);
        return true;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public View getBackButton() {
        return mBackButton;
    }

    /**
     * Ignored here; in the library this switches the swipe gestures for volume, brightness and
     * seeking.
     */
    public void setIsTouchWiget(boolean isTouchWiget) {
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener listener) {
        mGSYVideoProgressListener = listener;
    }

    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    public int getDismissControlTime() {
        return 2500;
    }

    private void hideControlsLater() {
        mHandler.removeCallbacks(mHideControls);
        mHandler.postDelayed(mHideControls, getDismissControlTime());
    }

    public void startPlayLogic() {
        final VideoView video = (VideoView) mTextureView;
        video.setOnPreparedListener(mp -> {
            if (mSeekOnStart > 0) video.seekTo((int) mSeekOnStart);
            video.start();
            mHadPlay = true;
            if (mVideoAllCallBack != null) mVideoAllCallBack.onPrepared(mUrl, mTitle);
            mHandler.post(mProgressTick);
        });
        video.setOnCompletionListener(mp -> {
            mHandler.removeCallbacks(mProgressTick);
            if (mVideoAllCallBack != null) mVideoAllCallBack.onAutoComplete(mUrl, mTitle);
        });
        video.setOnErrorListener((mp, what, extra) -> {
            if (mVideoAllCallBack != null) mVideoAllCallBack.onPlayError(mUrl, mTitle);
            return true;
        });
        if (mVideoAllCallBack != null) mVideoAllCallBack.onStartPrepared(mUrl, mTitle);
        video.setVideoPath(mUrl);
        hideControlsLater();
    }

    public void onVideoPause() {
        ((VideoView) mTextureView).pause();
    }

    public void onVideoResume() {
        if (mHadPlay) ((VideoView) mTextureView).start();
    }

    public static void releaseAll() {
        for (GSYBaseVideoPlayer player : sPlayers.toArray(new GSYBaseVideoPlayer[0])) {
            player.mHandler.removeCallbacksAndMessages(null);
            ((VideoView) player.mTextureView).stopPlayback();
        }
        sPlayers.clear();
    }

    /** The picture always fits the view: only a new layout pass is needed. */
    protected void changeTextureViewShowType() {
        mTextureView.requestLayout();
    }

    /**
     * actionBar and statusBar are ignored, and the full-screen copy prepares mUrl again from the
     * start rather than taking over the running playback as the library does; the small player is
     * not paused.
     */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        try {
            GSYBaseVideoPlayer full = getClass().getConstructor(Context.class, Boolean.class).newInstance(context, true);
            full.setUp(mUrl, mCache, mCachePath, mTitle);
            full.mVideoAllCallBack = mVideoAllCallBack;
            ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
            content.addView(full, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            full.startPlayLogic();
            return full;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only removes the full-screen view; the library also hands the playback state back to
     * gsyVideoPlayer.
     */
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        if (vp != null && oldF != null) vp.removeView(oldF);
    }
}
