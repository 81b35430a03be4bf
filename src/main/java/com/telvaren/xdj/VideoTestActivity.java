/*
 * Plays the video at the "url" intent extra in a VideoView as soon as the activity is created.
 */
package com.telvaren.xdj;

import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

public class VideoTestActivity extends AppCompatActivity {

    private String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_test);
        url = getIntent().getStringExtra("url");
        VideoView videoView = findViewById(R.id.videoView);
        // Without a "url" extra, url is null and Uri.parse throws a NullPointerException.
        videoView.setVideoPath(Uri.parse(url).toString());
        videoView.start();
        videoView.requestFocus();
    }
}
