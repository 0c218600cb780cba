// Stand-in for the Qupai recorder screen: writes a small placeholder video file into the cache dir
// and returns RESULT_OK with its path and a duration (ms), read back through EditorResult.
package com.duanqu.qupai.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.duanqu.qupai.sdk.result.EditorResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class QupaiRecordActivity extends Activity {
    public static final long DURATION_MS = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = new File(getCacheDir(), "qupai-" + System.currentTimeMillis() + ".mp4");
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write("placeholder video".getBytes("UTF-8"));
            out.close();
            setResult(RESULT_OK, new Intent()
                    .putExtra(EditorResult.XTRA_PATH, file.getAbsolutePath())
                    .putExtra(EditorResult.XTRA_DURATION, DURATION_MS));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
