/*
 * Lets the user write a comment on a game or an entry, or a reply to one of its comments, and
 * sends it to the server. The start overloads pack the target and the optional reply into the
 * intent. onCreate reads them back and sets the title and hint, and the submit menu item posts the
 * text behind a spinner. On success the screen returns RESULT_OK and closes; on failure it stays
 * open with the text kept.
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

import com.evratia.yabiyabi.model.CommentData;
import com.evratia.yabiyabi.model.EndlessData;
import com.evratia.yabiyabi.model.EntryCommentData;
import com.evratia.yabiyabi.model.EntryData;
import com.evratia.yabiyabi.model.GameCommentData;
import com.evratia.yabiyabi.model.GameData;
import com.evratia.yabiyabi.util.Http;
import com.evratia.yabiyabi.util.MyToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Writes a comment on a game or an entry ("target"), or a reply to one of its comments
 * ("replyComment"). Returns RESULT_OK to request 1 once the server has it.
 */
public class CreateCommentActivity extends BaseSwipeBackActivity {
    public static void start(Fragment fragment, GameData gameData) {
        start(fragment, gameData, null);
    }

    public static void start(Fragment fragment, GameData gameData, GameCommentData replyComment) {
        // The cast selects the private overload; without it this call would resolve to this same
        // method and recurse.
        start(fragment, (EndlessData) gameData, replyComment);
    }

    public static void start(Fragment fragment, EntryData entryData) {
        start(fragment, entryData, null);
    }

    public static void start(Fragment fragment, EntryData entryData, EntryCommentData replyComment) {
        // The cast selects the private overload; without it this call would resolve to this same
        // method and recurse.
        start(fragment, (EndlessData) entryData, replyComment);
    }

    private static void start(Fragment fragment, EndlessData target, CommentData replyComment) {
        Intent intent = new Intent(fragment.getActivity(), CreateCommentActivity.class);
        // Both models travel as Serializable extras. A null reply gives a null extra, which
        // onCreate reads back as a plain comment.
        intent.putExtra("target", target);
        intent.putExtra("replyComment", replyComment);
        // The callers refresh on request code 1.
        fragment.startActivityForResult(intent, 1);
    }

    /**
     * Either a GameData or an EntryData; its runtime type picks the endpoint in submit.
     */
    EndlessData target;
    CommentData replyComment;
    EditText content;
    ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields must be set here, because submit and the hint rely on them.
        target = (EndlessData) getIntent().getSerializableExtra("target");
        replyComment = (CommentData) getIntent().getSerializableExtra("replyComment");
        setContentView(R.layout.create_comment_activity);
        content = (EditText) findViewById(R.id.content);
        if (replyComment != null) {
            setTitle("回复");
            // The hint names the user being replied to.
            content.setHint("回复 " + replyComment.user.nickname);
        } else {
            setTitle("评论");
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog does not outlive its window.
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

    private void submit() {
        // Blank or whitespace-only text is refused before any dialog or request. The text that is
        // sent is the untrimmed original.
        if (TextUtils.isEmpty(content.getText().toString().trim())) {
            MyToast.show("评论内容不能为空");
            return;
        }
        // A dialog left from an earlier tap is dismissed before the new one replaces it.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage("٩(๑´0`๑)۶");
        mProgressDialog.show();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("targetId", target._id);
        params.put("content", content.getText().toString());
        if (replyComment != null) {
            // replyId is sent only for replies.
            params.put("replyId", replyComment._id);
        }
        // A GameData target posts to the game comment endpoint; any other target, such as an
        // entry, goes to the entry endpoint.
        Http.post(MyApp.getHost() + (target instanceof GameData ? "/v1/game/comment/create" : "/v1/entry/comment/create"),
                params, new Http.Listener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        // The calling fragment sees RESULT_OK on request 1 and reloads.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        // The dialog is gone but the screen stays open, so the user can edit and
                        // submit again.
                        MyToast.show("评论失败 TヘT\n" + errMsg, true, Gravity.CENTER);
                    }
                });
    }
}
