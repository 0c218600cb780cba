/*
 * Submits a video entry. onCreate turns the video uri into a file and makes a thumbnail from it.
 * upload reads the whole file, sends the thumbnail if there is one and then the video, adding each
 * key. The base class then posts the entry as media type 3 with a duration in seconds.
 */
package com.evratia.yabiyabi;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.evratia.yabiyabi.model.GameData;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * Submits a video entry from the recorded file in the extra "video" with its "duration" (ms, as
 * the recorder reports it).
 */
public class CreateVideoEntryActivity extends CreateTextEntryActivity {
    public static void start(Fragment fragment, GameData gameData, Uri video, long duration) {
        Intent intent = new Intent(fragment.getActivity(), CreateVideoEntryActivity.class);
        intent.putExtra("video", video);
        intent.putExtra("duration", duration);
        start(fragment, intent, gameData);
    }

    private File mVideo;
    private Bitmap mThumb;

    @Override
    protected int getLayoutId() {
        return R.layout.create_video_entry_activity;
    }

    @Override
    protected int getMediaType() {
        return 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The uri's path is used directly as a file path, so the extra must be a file uri.
        mVideo = new File(((Uri) getIntent().getParcelableExtra("video")).getPath());
        // May be null when no frame can be extracted; upload then skips the thumbnail.
        mThumb = ThumbnailUtils.createVideoThumbnail(mVideo.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        ((ImageView) findViewById(R.id.thumb)).setImageBitmap(mThumb);
    }

    @Override
    protected void upload(final Map<String, Object> params) {
        // The whole video is read into memory before any request is made.
        final byte[] data = read(mVideo);
        if (data == null) {
            fail("读取视频失败");
            return;
        }
        // Milliseconds are rounded to whole seconds with a floor of 1: 2600 gives 3, 1400 gives 1,
        // and 300 or a missing extra gives 1.
        params.put("duration", Math.max(1, Math.round(getIntent().getLongExtra("duration", 0) / 1000f)));
        if (mThumb == null) {
            uploadVideo(data, params);
            return;
        }
        // The thumbnail goes first; the lists show it before the video plays.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        mThumb.compress(Bitmap.CompressFormat.JPEG, 85, os);
        // Each upload fetches its own token. A failed thumbnail upload ends in fail, and the video
        // is never sent.
        upload(os.toByteArray(), new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                params.put("thumbKey", response.optString("key"));
                uploadVideo(data, params);
            }
        });
    }

    private void uploadVideo(byte[] data, final Map<String, Object> params) {
        upload(data, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // Runs only after the video upload succeeded, so post always receives mediaKey.
                params.put("mediaKey", response.optString("key"));
                post(params);
            }
        });
    }
}
