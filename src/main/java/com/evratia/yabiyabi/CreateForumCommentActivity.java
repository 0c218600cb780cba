/*
 * Lets the user write a comment on a forum topic or a reply to one of its comments. start packs
 * the topic and the optional comment being answered into the intent. onCreate restores them and
 * sets the title and hint. The submit item posts the trimmed text to the forum comment endpoint
 * behind a spinner. Success returns RESULT_OK and closes the screen; failure shows the server
 * message and leaves the text in place.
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

import com.evratia.yabiyabi.model.ForumCommentData;
import com.evratia.yabiyabi.model.TopicData;
import com.evratia.yabiyabi.util.Http;
import com.evratia.yabiyabi.util.MyToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Writes a comment on a topic, or a reply to one of its comments. Returns RESULT_OK to request
 * code 6 once the server accepts it.
 */
public class CreateForumCommentActivity extends BaseSwipeBackActivity {
    public static void start(Fragment fragment, TopicData topicData) {
        start(fragment, topicData, null);
    }

    public static void start(Fragment fragment, TopicData topicData, ForumCommentData replyTo) {
        Intent intent = new Intent(fragment.getActivity(), CreateForumCommentActivity.class);
        intent.putExtra("topicData", topicData);
        intent.putExtra("replyTo", replyTo);
        // Request code 6 lets the calling fragment tell this result apart from others.
        fragment.startActivityForResult(intent, 6);
    }

    TopicData topicData;
    ForumCommentData replyTo;
    EditText content;
    ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_forum_comment_activity);

        topicData = (TopicData) getIntent().getSerializableExtra("topicData");
        // Null for a plain comment on the topic itself.
        replyTo = (ForumCommentData) getIntent().getSerializableExtra("replyTo");

        content = (EditText) findViewById(R.id.content);
        if (replyTo != null) {
            setTitle("回复");
            // The hint names the user being answered.
            content.setHint("回复 " + replyTo.user.nickname + "：");
        } else {
            setTitle("评论");
        }
    }

    @Override
    protected void onDestroy() {
        if (mProgressDialog != null) {
            // Dismissed here so the dialog does not outlive its window.
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_forum_create, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // Submit is consumed here; every other item, including the up button, goes to the base
        // class.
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

    private void submit() {
        // The trimmed text is both checked and sent, so leading and trailing spaces never reach
        // the server.
        String contentString = content.getText().toString().trim();
        if (TextUtils.isEmpty(contentString)) {
            MyToast.show("评论不能为空");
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
        params.put("targetId", topicData._id);
        params.put("content", contentString);
        if (replyTo != null) {
            // replyId is present only for replies.
            params.put("replyId", replyTo._id);
        }
        Http.post(MyApp.getHost() + "/v1/forum/comment/create", params, new Http.Listener() {
            @Override
            public void onSuccess(JSONObject json) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                // The fragment sees RESULT_OK on request 6 and can reload the comments.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int statusCode, String error) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                // The screen stays open so the user can retry.
                MyToast.show("评论失败 TヘT\n" + error, Gravity.CENTER);
            }
        });
    }
}
