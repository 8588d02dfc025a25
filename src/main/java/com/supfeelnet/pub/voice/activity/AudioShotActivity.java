/*
 * One button starts and then stops an AMR-NB microphone recording; whether recorder is null
 * decides which. Stopping returns the file path with RESULT_OK and closes the screen, and
 * onDestroy releases a recorder still running.
 */
package com.supfeelnet.pub.voice.activity;

import android.content.Intent;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.quadaro.cpm.R;
import com.quadaro.cpm.base.BaseActivity;

import java.io.File;

/**
 * 录音：点击开始，再点击停止，录音文件的路径以extra "path"返回
 */
public class AudioShotActivity extends BaseActivity {
    private MediaRecorder recorder;
    private String path;
    private Button btnRecord;

    @Override
    protected void initView() throws Exception {
        btnRecord = findViewById(R.id.btn_record);
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (recorder == null) {
                        startRecord();
                    } else {
                        stopRecord();
                    }
                } catch (Exception e) {
                    Toast.makeText(AudioShotActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void startRecord() throws Exception {
        // Each recording gets a new name from the current time, in the app's private files folder.
        path = new File(getFilesDir(), "audio" + System.currentTimeMillis() + ".amr").getAbsolutePath();
        recorder = new MediaRecorder();
        // MediaRecorder requires this order: source, output format, encoder, output file, then
        // prepare before start.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(path);
        recorder.prepare();
        recorder.start();
        btnRecord.setText("停止录音");
    }

    private void stopRecord() {
        recorder.stop();
        recorder.release();
        // Clearing the field makes the next tap start a new recording and keeps onDestroy from
        // releasing the recorder again.
        recorder = null;
        setResult(RESULT_OK, new Intent().putExtra("path", path));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This covers leaving the screen mid-recording; the path of that partial file is never
        // returned.
        if (recorder != null) {
            recorder.release();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_shot;
    }
}
