/*
 * Posts an entry to a game and is the base class for the media entry screens. submit checks the
 * input and shows a dialog. upload lets a subclass send its media through the token-then-storage
 * helper and add the keys. post then adds the game id, media type and text and creates the entry.
 * mProgressDialog doubles as the in-progress flag: fail and onDestroy clear it, and any pending
 * callback that finds it null stops there.
 */
package com.evratia.yabiyabi;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.evratia.yabiyabi.model.GameData;
import com.evratia.yabiyabi.util.Http;
import com.evratia.yabiyabi.util.MyToast;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Submits a text entry to the game in the extra "gameData" and returns RESULT_OK to request 0.
 * The image, video and audio screens extend it: they upload their media first and add its key.
 */
public class CreateTextEntryActivity extends BaseSwipeBackActivity {
    public static void start(Fragment fragment, GameData gameData) {
        start(fragment, new Intent(fragment.getActivity(), CreateTextEntryActivity.class), gameData);
    }

    /**
     * Subclasses call this after adding their own extras, so every entry screen uses request code
     * 0.
     */
    static void start(Fragment fragment, Intent intent, GameData gameData) {
        intent.putExtra("gameData", gameData);
        // GameFragment reloads the game on request code 0.
        fragment.startActivityForResult(intent, 0);
    }

    GameData gameData;
    EditText text;
    ProgressDialog mProgressDialog;

    /**
     * Overridden by subclasses; onCreate inflates whichever layout this returns.
     */
    protected int getLayoutId() {
        return R.layout.create_text_entry_activity;
    }

    /**
     * 0 means plain text. Subclasses return their own type, which is sent as mediaType and decides
     * whether text is required.
     */
    protected int getMediaType() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameData = (GameData) getIntent().getSerializableExtra("gameData");
        setContentView(getLayoutId());
        // The gameData extra must be present; its title becomes the screen title.
        setTitle(gameData.title);
        text = (EditText) findViewById(R.id.text);
    }

    @Override
    protected void onDestroy() {
        // The pending callbacks check the dialog and stop once it is gone.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_game_submit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.submit) {
            submit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void submit() {
        // Only plain text must have some text; media entries may be posted without it.
        if (getMediaType() == 0 && TextUtils.isEmpty(text.getText().toString().trim())) {
            MyToast.show("写点什么吧");
            return;
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Media screens get a horizontal bar for the upload to fill.
        mProgressDialog.setProgressStyle(getMediaType() == 0 ? ProgressDialog.STYLE_SPINNER : ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMessage("٩(๑´0`๑)۶");
        mProgressDialog.show();
        // The map starts empty, collects media keys in upload and gets the remaining fields in
        // post.
        upload(new HashMap<String, Object>());
    }

    /**
     * Uploads the media, puts its keys into params and then calls post. Text has no media.
     */
    protected void upload(Map<String, Object> params) {
        post(params);
    }

    /**
     * Gets an upload token, then uploads data; handler runs only when the upload succeeded.
     */
    protected void upload(final byte[] data, final UpCompletionHandler handler) {
        Http.get(MyApp.getHost() + "/v1/upload/token", new Http.Listener() {
            @Override
            public void onSuccess(JSONObject j) {
                // A null dialog means a failure or onDestroy has already run, so nothing is
                // uploaded.
                if (mProgressDialog == null) {
                    return;
                }
                // Each call fetches its own token. The null key lets the storage service choose
                // the object name.
                new UploadManager().put(data, null, j.optString("uploadToken"), new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (mProgressDialog == null) {
                            return;
                        }
                        if (info.isOK()) {
                            handler.complete(key, info, response);
                        } else {
                            // A failed upload stops here: handler never runs, so no post follows.
                            fail("上传失败");
                        }
                    }
                }, new UploadOptions(null, null, false, new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            // Sizes are in whole kilobytes. For 2,560,000 bytes the max is 2500,
                            // and at percent 0.4 the bar shows 1000.
                            mProgressDialog.setMax(data.length / 1024);
                            mProgressDialog.setProgressNumberFormat("%1dKB/%2dKB");
                            mProgressDialog.setProgress((int) (data.length * percent / 1024));
                        }
                    }
                }, null));
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                fail(errMsg);
            }
        });
    }

    protected void post(Map<String, Object> params) {
        params.put("gameId", gameData._id);
        params.put("mediaType", getMediaType());
        // Text is sent only when it has non-space characters, and then untrimmed.
        if (!TextUtils.isEmpty(text.getText().toString().trim())) {
            params.put("text", text.getText().toString());
        }
        Http.post(MyApp.getHost() + "/v1/entry/create", params, new Http.Listener() {
            @Override
            public void onSuccess(JSONObject response) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                MyToast.show("发布成功", Gravity.CENTER);
                // GameFragment sees RESULT_OK on request 0.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                fail(errMsg);
            }
        });
    }

    /**
     * Clearing the dialog makes any pending callback stop; the screen stays open for another try.
     */
    protected void fail(String errMsg) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        MyToast.show("发布失败 TヘT\n" + errMsg, true, Gravity.CENTER);
    }

    /**
     * Reads a whole media file; null when it cannot be read.
     */
    static byte[] read(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // The loop ends when read returns -1 at end of file. The whole file ends up in memory.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            // Callers treat null as an unreadable file.
            return null;
        } finally {
            // The stream is closed on both paths; a failure to close is only logged.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
