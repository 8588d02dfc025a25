/*
 * Plays the path from the videoPath extra with standard controls, starting as soon as the screen
 * opens.
 */
package com.quadaro.cpm.homepage.activity;

import android.media.MediaPlayer;
import android.widget.MediaController;
import android.widget.VideoView;

import com.quadaro.cpm.R;
import com.quadaro.cpm.base.BaseActivity;

/**
 * 播放视频（extra "videoPath"），播完或返回时以RESULT_OK结束
 */
public class SimplePlayerActivity extends BaseActivity {

    @Override
    protected void initView() throws Exception {
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finishPlay();
            }
        });
        videoView.setVideoPath(getIntent().getStringExtra("videoPath"));
        videoView.start();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never yields the default cancelled result; the caller sees
        // RESULT_OK however playback ends.
        finishPlay();
    }

    private void finishPlay() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_simple_player;
    }
}
