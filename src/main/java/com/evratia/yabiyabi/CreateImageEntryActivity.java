/*
 * Submits an image entry. onCreate decodes the picture named in the intent and shows it. When the
 * base class calls upload, the bitmap is compressed to JPEG and uploaded, and its key and size are
 * added to params. The base class then posts the entry as media type 1.
 */
package com.evratia.yabiyabi;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;

import com.evratia.yabiyabi.model.GameData;
import com.evratia.yabiyabi.util.BitmapUtil;
import com.evratia.yabiyabi.util.MyToast;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.json.JSONObject;

/**
 * Submits an image entry from the picked or captured picture in the extra "image" (may be null
 * when the camera path was lost).
 */
public class CreateImageEntryActivity extends CreateTextEntryActivity {
    public static void start(Fragment fragment, GameData gameData, Uri image) {
        Intent intent = new Intent(fragment.getActivity(), CreateImageEntryActivity.class);
        intent.putExtra("image", image);
        start(fragment, intent, gameData);
    }

    private Bitmap mImage;

    @Override
    protected int getLayoutId() {
        return R.layout.create_image_entry_activity;
    }

    @Override
    protected int getMediaType() {
        // Sent as mediaType. A non-zero value also lets the text stay empty and gives a horizontal
        // progress bar.
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate already set this class's layout, so the image view can be found below.
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getParcelableExtra("image");
        try {
            if (uri != null) {
                // Decoded through BitmapUtil with 1024; a null uri leaves mImage null.
                mImage = BitmapUtil.decodeSampledBitmap(this, uri, 1024);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (mImage == null) {
            MyToast.show("读取图片失败 TヘT", true, Gravity.CENTER);
            // With no picture there is nothing to submit, so the screen closes before the image
            // view is touched.
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.image)).setImageBitmap(mImage);
    }

    @Override
    protected void upload(final Map<String, Object> params) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Quality 85. The bytes come from the decoded bitmap, not the original file.
        mImage.compress(Bitmap.CompressFormat.JPEG, 85, os);
        upload(os.toByteArray(), new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // Runs only after a successful upload; the key is the one the storage service
                // returned.
                params.put("mediaKey", response.optString("key"));
                // The grid sizes the card by the image's aspect ratio.
                params.put("width", mImage.getWidth());
                params.put("height", mImage.getHeight());
                post(params);
            }
        });
    }
}
