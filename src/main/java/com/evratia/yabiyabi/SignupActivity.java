/*
 * Collects a nickname, a gender and an optional avatar for sign-up. It starts from the "nickname",
 * "avatar" and "gender" intent extras and sends the "token" extra with each request. The done menu
 * item calls submit, which checks the nickname and then either posts the form at once, or first
 * fetches an upload token, uploads the avatar as JPEG and posts with the stored key. mAvatarImage
 * is shared by the display, the crop flow and the upload, while a non-null mProgressDialog tells
 * the network callbacks that the flow is still live. On success the returned token is saved and
 * the app restarts at WelcomeActivity in a new task.
 */
package com.evratia.yabiyabi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.evratia.yabiyabi.util.BitmapUtil;
import com.evratia.yabiyabi.util.ChooserUtil;
import com.evratia.yabiyabi.util.Http;
import com.evratia.yabiyabi.util.MyToast;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignupActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    private ImageView avatar;
    EditText nickname;
    RadioGroup gender_group;
    View gender_1_foreground, gender_2_foreground, gender_3_foreground;
    /**
     * Bitmap shown on screen as a rounded copy and compressed for upload; null means sign-up goes
     * ahead without an avatar. It is set by the initial load in onCreate or by updateImage.
     */
    private Bitmap mAvatarImage;
    /**
     * Cropped file from the last crop result; cleared together with mAvatarImage when it cannot be
     * decoded.
     */
    private Uri mAvatarUri;
    /**
     * Created by submit or getUpToken and cleared on failure or destroy; the upload-token and
     * upload callbacks skip their next step when it is null.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onDestroy() {
        // Nulling the dialog here also stops a pending token or upload callback from starting the
        // next request.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        // Releases the bitmap's pixel memory; mAvatarImage must not be used after this.
        if (mAvatarImage != null) {
            mAvatarImage.recycle();
        }

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup);

        nickname = (EditText) findViewById(R.id.nickname);
        nickname.setText(getIntent().getStringExtra("nickname"));

        avatar = (ImageView) findViewById(R.id.avatar);
        avatar.setOnClickListener(this);

        // Picasso's get() blocks, so the avatar URL from the intent is loaded off the main thread;
        // an IOException leaves the image null and the view as the layout set it.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                Bitmap loadedImage = null;
                try {
                    String avatar = getIntent().getStringExtra("avatar");
                    // An empty extra becomes null, so Picasso is handed no path rather than an
                    // empty one.
                    if (TextUtils.isEmpty(avatar)) {
                        avatar = null;
                    }
                    loadedImage = Picasso.with(SignupActivity.this).load(avatar).get();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return loadedImage;
            }

            @Override
            protected void onPostExecute(Bitmap loadedImage) {
                mAvatarImage = loadedImage;
                if (mAvatarImage != null) {
                    // Picasso transformations recycle their source when they return a new bitmap,
                    // so a copy is passed. This keeps mAvatarImage usable for the later JPEG
                    // upload. The 512dp radius exceeds half of any avatar side, so the image comes
                    // out round.
                    avatar.setImageBitmap(new RoundedTransformationBuilder().cornerRadiusDp(512).build()
                            .transform(mAvatarImage.copy(Bitmap.Config.ARGB_8888, false)));
                }
            }
        }.execute();

        gender_group = (RadioGroup) findViewById(R.id.gender_group);
        gender_1_foreground = findViewById(R.id.gender_1_foreground);
        gender_2_foreground = findViewById(R.id.gender_2_foreground);
        gender_3_foreground = findViewById(R.id.gender_3_foreground);
        // Mirrors the checked button onto its foreground view; all three are cleared first so that
        // only the checked one looks selected.
        gender_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                gender_1_foreground.setSelected(false);
                gender_2_foreground.setSelected(false);
                gender_3_foreground.setSelected(false);
                switch (checkedId) {
                    case R.id.gender_1:
                        gender_1_foreground.setSelected(true);
                        break;
                    case R.id.gender_2:
                        gender_2_foreground.setSelected(true);
                        break;
                    case R.id.gender_3:
                        gender_3_foreground.setSelected(true);
                        break;
                }
            }
        });

        // Extras 1 and 2 pick the first two buttons; any other value, including the default 0,
        // picks the third. The listener is registered above first, so this check also selects the
        // matching foreground.
        int gender = getIntent().getIntExtra("gender", 0);
        gender_group.check(gender == 1 ? R.id.gender_1 : (gender == 2 ? R.id.gender_2 : R.id.gender_3));
    }

    void submit() {
        String nicknameString = nickname.getText().toString();
        String nicknameErr = null;
        // Length counts UTF-16 units and the text is not trimmed: 1 unit fails, 2 to 12 pass, 13
        // fails.
        if (nicknameString.length() < 2) {
            nicknameErr = "至少2个字符";
        } else if (nicknameString.length() > 12) {
            nicknameErr = "最多12个字符";
        }

        if (!TextUtils.isEmpty(nicknameErr)) {
            MyToast.show(nicknameErr);
        } else if (mAvatarImage != null) {
            getUpToken();
        } else {
            // Any earlier dialog is closed before a spinner replaces it, so only one stays on
            // screen.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage("٩(๑´0`๑)۶");
            mProgressDialog.show();

            post(null);
        }
    }

    /**
     * Fetches an upload token using the sign-up token and hands it to doUpload. The dialog is
     * horizontal because doUpload later fills it with KB progress.
     */
    private void getUpToken() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle("上传图片");
        mProgressDialog.show();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", getIntent().getStringExtra("token"));
        Http.get(MyApp.getHost() + "/v1/upload/token",
                params, new Http.Listener() {
                    @Override
                    public void onSuccess(JSONObject j) {
                        // Skips the upload when the dialog has been cleared, as onDestroy does.
                        if (mProgressDialog != null) {
                            doUpload(j.optString("uploadToken"));
                        }
                    }

                    @Override
                    public void onFailure(int error_code, String error_msg) {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        MyToast.show("修改失败 TヘT", Gravity.CENTER);
                    }
                });
    }

    /**
     * Compresses mAvatarImage in memory to JPEG at quality 85 and uploads the bytes with the Qiniu
     * UploadManager.
     */
    private void doUpload(String uptoken) {
        UploadManager uploadManager = new UploadManager();
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        mAvatarImage.compress(Bitmap.CompressFormat.JPEG, 85, os);
        final byte[] data = os.toByteArray();
        // The key argument is null, so the stored name is read from the response's "key" field and
        // passed to post as avatarKey.
        uploadManager.put(data, null
                , uptoken
                , new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (info.isOK()) {
                            if (mProgressDialog != null) {
                                post(response.optString("key"));
                            }
                        } else {
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }
                            MyToast.show("修改失败 TヘT", Gravity.CENTER);
                        }
                    }
                }
                , new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    // Sizes are shown in whole KB: for 204800 bytes at percent 0.5, max is 200 and
                    // progress is 100, shown as 100KB/200KB.
                    mProgressDialog.setMax(data.length / 1024);
                    mProgressDialog.setProgressNumberFormat("%1dKB/%2dKB");
                    mProgressDialog.setProgress((int) (data.length * percent / 1024));
                }
            }
        }, null));
    }

    /**
     * Sends the sign-up form; when avatarKey is null the field is left out, so the server receives
     * no avatar.
     */
    void post(String avatarKey) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", getIntent().getStringExtra("token"));
        params.put("nickname", nickname.getText().toString());
        // Maps the checked button back to 1, 2 or 3, or to 0 when none is checked; an incoming
        // gender of 0 therefore comes back as 3.
        params.put("gender", gender_group.getCheckedRadioButtonId() == R.id.gender_1 ? 1
                : (gender_group.getCheckedRadioButtonId() == R.id.gender_2 ? 2
                : (gender_group.getCheckedRadioButtonId() == R.id.gender_3 ? 3 : 0)));
        if (avatarKey != null) {
            params.put("avatarKey", avatarKey);
        }
        Http.post(MyApp.getHost() + "/v1/sign/signup",
                params, new Http.Listener() {
                    @Override
                    public void onSuccess(JSONObject j) {
                        // The token is stored before WelcomeActivity starts, so its check finds a
                        // token and runs init instead of login. A missing field gives an empty
                        // string, which leads to login.
                        MyApp.getInstance().setToken(j.optString("token"));
                        Intent intent = new Intent(SignupActivity.this, WelcomeActivity.class);
                        // NEW_TASK with CLEAR_TASK drops this activity and everything beneath it,
                        // so back does not return to sign-up.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }

                    @Override
                    public void onFailure(int error_code, String error_msg) {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        // Failure leaves the form and mAvatarImage as they were, so submit can run
                        // again.
                        MyToast.show(error_msg, true, Gravity.CENTER);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar:
                // The chosen image comes back through onActivityResult.
                ChooserUtil.chooseImage(this, "选择头像");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        if (resultCode == RESULT_OK) {
            // request code used by ChooserUtil.chooseImage
            if (requestCode == 11) {
                try {
                    // Every crop writes to the same cache file and overwrites the previous one;
                    // asSquare keeps the avatar square, so the rounded transform draws a circle.
                    Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
                    Crop.of(result.getData(), outputUri).asSquare().start(this);
                } catch (Throwable e) {
                    MyToast.show("读取图片失败 TヘT", true, Gravity.CENTER);
                    e.printStackTrace();
                    MobclickAgent.reportError(this, e);
                }
            } else if (requestCode == Crop.REQUEST_CROP) {
                // The crop output URI is kept and decoded by updateImage.
                mAvatarUri = Crop.getOutput(result);
                updateImage();
            }
        }
    }

    /**
     * Recycles the old bitmap before decoding the cropped file, bounded by 512. If decoding fails or
     * yields null, both fields are cleared so submit takes the no-avatar path.
     */
    private void updateImage() {
        if (mAvatarImage != null) {
            mAvatarImage.recycle();
        }
        if (mAvatarUri == null) {
            mAvatarImage = null;
        } else {
            try {
                mAvatarImage = BitmapUtil.decodeSampledBitmap(this, mAvatarUri, 512);
            } catch (Throwable e) {
                mAvatarImage = null;
                e.printStackTrace();
                MyToast.show("读取图片失败", Gravity.CENTER);
            }
        }
        if (mAvatarImage != null) {
            avatar.setImageBitmap(new RoundedTransformationBuilder().cornerRadiusDp(512).build()
                    .transform(mAvatarImage.copy(Bitmap.Config.ARGB_8888, false)));
        } else {
            mAvatarImage = null;
            mAvatarUri = null;
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_signup, menu);

        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // This menu action is the only caller of submit in this class.
            case R.id.done:
                submit();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
