/*
 * Shows the video from the "url" and "title" intent extras in a full-screen SimplePlayer and
 * switches the screen to landscape shortly after creation. init sets up the player callbacks,
 * restores a recent position from the "video_play_history" preferences and starts playback, while
 * the progress listener writes that record through savePosition. The status bar tracks the
 * controls: while they show, the flags captured at start are restored, and otherwise immersive
 * full-screen flags are applied, rechecked by delayed runs of checkAndShowTopStatusBar.
 * onBackPressed releases all playback and finishes after a short delay.
 */
package com.telvaren.xdj;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.telvaren.xdj.commons.util.LangUtils;
import com.telvaren.xdj.commons.util.LogUtil;
import com.telvaren.xdj.commons.util.MD5;
import com.telvaren.xdj.view.SimplePlayer;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;

/**
 * 视频内置播放器演示页面。
 * 
 *
 */
public class FullScreenVideoActivity2 extends AppCompatActivity {
	
	private String url;

    /**
     * Holds the player's UI visibility flags as read right after startPlayLogic;
     * checkAndShowTopStatusBar puts them back while the controls are visible.
     */
    private int topStatusBarParams = 0;

    private SimplePlayer videoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_video2); // 全屏播放
        // The landscape request is posted to run 50 ms later instead of being made directly in
        // onCreate.
        new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
		        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}, 50);
        videoPlayer = findViewById(R.id.video_player);
        init();
    }

    private void init() {
    	
    	url = getIntent().getStringExtra("url");
    	if(url==null) {
    		// An absent extra becomes an empty string, so neither setUp nor MD5.doFinal receives
    		// null.
    		url = ""; // 防止NPE崩溃。
    	}
    	String title = getIntent().getStringExtra("title");
        videoPlayer.setUp(url, true, title);
        if(!LangUtils.isEmptyWithTrim(title)) {
        	videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
        }
        videoPlayer.getBackButton().setVisibility(View.VISIBLE);
        videoPlayer.setIsTouchWiget(true);

        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        videoPlayer.setVideoAllCallBack(new SimplePlayer.SimpleVideoAllCallBack(){
            @Override
            public void onClickBlank(String url, Object... objects) {
                // Syncs the bars with the controls on a tap, then rechecks them after the
                // controls' dismiss delay.
                checkAndShowTopStatusBar();
                delayToHideTopStatusBar(0);
            }

			@Override
			public void onAutoComplete(String url, Object... objects) {
				// When playback completes, the page closes through the back path.
				onBackPressed();
			}

            @Override
            public void onPlayError(String url, Object... objects) {
                LogUtil.e("onPlayError: " + url);
            }
        });

        videoPlayer.setGSYVideoProgressListener(new GSYVideoProgressListener(){
            @Override
            public void onProgress(int progress, int secProgress, int currentPosition, int duration) {
                // Positions in the first second are skipped. If less than 10 s remain, or the
                // duration is zero or negative, 0 is saved so the video restarts next time: at
                // duration 60000 and position 52000 only 8000 ms remain, so 0 is stored.
                if (currentPosition > 1000) {
                    if(duration>0 && (duration-currentPosition)>(10*1000)) {
                        savePosition(currentPosition);
                    }else {
                        savePosition(0);
                    }
                }
            }
        });
        
        SharedPreferences sp = this.getSharedPreferences("video_play_history", Context.MODE_PRIVATE);
        String m = sp.getString("urlMd5", "");
        int position = sp.getInt("currentPosition", 0);
        long saveAt = sp.getLong("lastSaveAt", 0);
        // Seeks on start only if the hash matches this url, the record was saved less than 600000
        // ms (10 minutes) ago and the position exceeds 1000 ms.
        if(m.equals(MD5.doFinal(this.url)) && (System.currentTimeMillis()-saveAt)<10*60*1000 && position>1000) {
            videoPlayer.setSeekOnStart(position);
        }
        videoPlayer.startPlayLogic();
        
        // Captured before the delayed checks scheduled below can alter the flags.
        topStatusBarParams = videoPlayer.getSystemUiVisibility();
        this.delayToHideTopStatusBar(0);
        // Repeats the check 1000 ms after the first one.
        this.delayToHideTopStatusBar(1000);
    }



    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoPlayer.onVideoResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release also happens here for exits that bypass onBackPressed.
        GSYVideoManager.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
    	// Dropping the callback first keeps player events from reaching the activity while it
    	// closes.
    	videoPlayer.setVideoAllCallBack(null);
    	GSYVideoManager.releaseAllVideos();
        // Waits 500 ms after release before finishing with a fade.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        }, 500);

    }

    /**
     * 保存播放记录，以便下次直接定位。<br>
     * @param position
     */
    private void savePosition(int position) {
        SharedPreferences settings = this.getSharedPreferences("video_play_history", Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        // One shared record, keyed by the MD5 of the url, is replaced on each call, and commit
        // writes it synchronously each time progress triggers a save.
        editor.putString("urlMd5", MD5.doFinal(this.url));
        editor.putInt("currentPosition", position);
        editor.putLong("lastSaveAt", System.currentTimeMillis());
        editor.commit();
    }

    private void delayToHideTopStatusBar(int followingLastTime) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAndShowTopStatusBar();
            }
        }, videoPlayer.getDismissControlTime()+followingLastTime+100);
    }

    private void checkAndShowTopStatusBar() {
        if(videoPlayer.isControlShowing()) {
            videoPlayer.setSystemUiVisibility(topStatusBarParams);
        }else {
            videoPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_LOW_PROFILE|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

}
