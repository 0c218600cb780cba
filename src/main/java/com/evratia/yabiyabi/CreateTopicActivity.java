/*
 * Creates a forum topic from text and an optional picture. Tapping the image opens a chooser, and
 * onActivityResult decodes the choice into mImage. submit either posts the text at once or runs
 * getUpToken, then doUpload, then post with the storage key. mProgressDialog marks a submission in
 * progress: fail and onDestroy clear it, and the callbacks stop when they find it null. Success
 * returns RESULT_OK to request 5 and closes the screen.
 */
package com.evratia.yabiyabi;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.evratia.yabiyabi.util.BitmapUtil;
import com.evratia.yabiyabi.util.ChooserUtil;
import com.evratia.yabiyabi.util.Http;
import com.evratia.yabiyabi.util.MyToast;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Writes a forum topic with an optional picture. The picture is uploaded first, then the topic is
 * posted; returns RESULT_OK to request code 5.
 */
public class CreateTopicActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    public static void start(Fragment fragment) {
        // Request 5 lets the fragment reload its topic list.
        fragment.startActivityForResult(new Intent(fragment.getActivity(), CreateTopicActivity.class), 5);
    }

    EditText content;
    ImageView image;
    /**
     * The picture chosen last; replaced and discarded bitmaps are recycled here.
     */
    private Bitmap mImage;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("发主题");
        setContentView(R.layout.create_topic_activity);

        content = (EditText) findViewById(R.id.content);
        image = (ImageView) findViewById(R.id.image);
        image.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // The callbacks check the dialog, so a null one stops the chain.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (mImage != null) {
            // The chosen bitmap is freed together with the screen.
            mImage.recycle();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image:
                // The choice comes back through onActivityResult.
                ChooserUtil.chooseImage(this, "选择图片");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        // request code used by ChooserUtil.chooseImage
        if (resultCode == RESULT_OK && requestCode == 11) {
            Bitmap bitmap = null;
            try {
                // Decoded through BitmapUtil with 1024; Throwable also covers an out-of-memory
                // error.
                bitmap = BitmapUtil.decodeSampledBitmap(this, result.getData(), 1024);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (bitmap == null) {
                // A failed decode keeps the earlier picture, if any.
                MyToast.show("读取图片失败 TヘT", true, Gravity.CENTER);
            } else {
                if (mImage != null) {
                    // The old bitmap is recycled only once the new one has decoded.
                    mImage.recycle();
                }
                mImage = bitmap;
                image.setImageBitmap(mImage);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_forum_create, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.submit:
                submit();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    void submit() {
        // A topic needs some text or a picture.
        if (TextUtils.isEmpty(content.getText().toString().trim()) && mImage == null) {
            MyToast.show("主题内容不能为空");
            return;
        }

        // A dialog left from an earlier tap is dismissed before the new one replaces it.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // With a picture, the dialog is a horizontal bar that doUpload fills in kilobytes. Without
        // one, a spinner covers the single request.
        if (mImage != null) {
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setTitle("上传图片");
            mProgressDialog.show();
            getUpToken();
        } else {
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage("٩(๑´0`๑)۶");
            mProgressDialog.show();
            // null means no imageKey is sent.
            post(null);
        }
    }

    private void fail(String error) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        MyToast.show("发布失败 TヘT\n" + error, Gravity.CENTER);
    }

    private void getUpToken() {
        Http.get(MyApp.getHost() + "/v1/upload/token", new Http.Listener() {
            @Override
            public void onSuccess(JSONObject j) {
                // A null dialog means a failure or onDestroy already ran, so nothing is uploaded.
                if (mProgressDialog != null) {
                    doUpload(j.optString("uploadToken"));
                }
            }

            @Override
            public void onFailure(int error_code, String error_msg) {
                fail(error_msg);
            }
        });
    }

    private void doUpload(String uptoken) {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        // JPEG at quality 85, made from the decoded bitmap and held in memory for the upload.
        mImage.compress(Bitmap.CompressFormat.JPEG, 85, os);
        final byte[] data = os.toByteArray();
        // The storage service names the object; its key comes back in the response.
        new UploadManager().put(data, null, uptoken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (mProgressDialog == null) {
                    return;
                }
                // Only a successful upload leads to post; otherwise fail ends the submission.
                if (info.isOK()) {
                    post(response.optString("key"));
                } else {
                    fail("上传图片失败");
                }
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    // For 512,000 bytes the max is 500, and at percent 0.5 the bar reads 250.
                    mProgressDialog.setMax(data.length / 1024);
                    mProgressDialog.setProgressNumberFormat("%1dKB/%2dKB");
                    mProgressDialog.setProgress((int) (data.length * percent / 1024));
                }
            }
        }, null));
    }

    void post(String imageKey) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Content is trimmed before sending and may be empty when the picture carries the topic.
        params.put("content", content.getText().toString().trim());
        if (imageKey != null) {
            params.put("imageKey", imageKey);
        }
        Http.post(MyApp.getHost() + "/v1/forum/topic/create", params, new Http.Listener() {
            @Override
            public void onSuccess(JSONObject json) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int statusCode, String error) {
                // fail leaves the screen open, so the user can retry.
                fail(error);
            }
        });
    }
}
