package com.evratia.yabiyabi;

import android.app.Fragment;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evratia.yabiyabi.model.GameData;
import com.evratia.yabiyabi.util.MyToast;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * Records a voice entry with the platform recorder into a cache file and submits it.
 */
public class PopupAudioCaptureActivity extends CreateTextEntryActivity implements View.OnClickListener {
    public static void start(Fragment fragment, GameData gameData) {
        start(fragment, new Intent(fragment.getActivity(), PopupAudioCaptureActivity.class), gameData);
    }

    File mFile;
    private MediaRecorder mRecorder;
    private long mStartTime;
    // Seconds of the finished recording; 0 while none.
    private int mDuration;
    private Button record;
    private TextView time;

    @Override
    protected int getLayoutId() {
        return R.layout.popup_audio_capture_activity;
    }

    @Override
    protected int getMediaType() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFile = new File(getCacheDir(), "audio_capture.m4a");
        record = (Button) findViewById(R.id.record);
        record.setOnClickListener(this);
        time = (TextView) findViewById(R.id.time);
    }

    @Override
    protected void onPause() {
        if (mRecorder != null) {
            stopRecording();
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (mRecorder == null) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    private void startRecording() {
        mDuration = 0;
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
            MyToast.show("无法录音 TヘT", true, Gravity.CENTER);
            return;
        }
        mStartTime = SystemClock.elapsedRealtime();
        time.setText("录音中…");
        record.setText("停止录音");
    }

    private void stopRecording() {
        try {
            mRecorder.stop();
            mDuration = Math.max(1, Math.round((SystemClock.elapsedRealtime() - mStartTime) / 1000f));
        } catch (RuntimeException e) {
            // Stopped right after starting: nothing was recorded.
            e.printStackTrace();
        }
        mRecorder.release();
        mRecorder = null;
        time.setText(mDuration == 0 ? "" : mDuration + "秒");
        record.setText("重新录音");
    }

    @Override
    protected void submit() {
        if (mRecorder != null) {
            stopRecording();
        }
        if (mDuration == 0) {
            MyToast.show("请先录音");
            return;
        }
        super.submit();
    }

    @Override
    protected void upload(final Map<String, Object> params) {
        byte[] data = read(mFile);
        if (data == null) {
            fail("读取录音失败");
            return;
        }
        params.put("duration", mDuration);
        upload(data, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                params.put("mediaKey", response.optString("key"));
                post(params);
            }
        });
    }
}
