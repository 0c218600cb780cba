/*
 * Lets the signed-in user edit the profile description held by MyApp. The field is prefilled from
 * the shared UserData, and picking the menu's submit item checks the text's length. If the text
 * passes, it is posted to the server while a spinner dialog shows. Only when the server reports
 * success is the shared UserData updated and the activity finished with RESULT_OK. On failure the
 * dialog closes, a toast shows the server's error and the screen stays open for another try.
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

import com.evratia.yabiyabi.model.UserData;
import com.evratia.yabiyabi.util.Http;
import com.evratia.yabiyabi.util.MyToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DescriptionActivity extends BaseSwipeBackActivity {
    public static void start(final Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), DescriptionActivity.class);
        // Started for a result with request code 34, so the calling fragment's onActivityResult
        // can match it and refresh once RESULT_OK comes back.
        fragment.startActivityForResult(intent, 34);
    }

    UserData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The success callback later writes the new description into this same reference.
        userData = MyApp.getInstance().getUserData();

        setContentView(R.layout.description_activity);

        description = (EditText) findViewById(R.id.description);
        description.setText(userData.description);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a spinner that is still open from leaking its window when the
        // activity is destroyed mid-request.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_user_self_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    EditText description;
    ProgressDialog mProgressDialog;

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

    private void submit() {
        String descriptionString = description.getText().toString();

        String descriptionErr = null;

        // length() counts UTF-16 chars, so 81 characters block the request and only the toast
        // appears; an empty description passes the check and is sent.
        if (descriptionString.length() > 80) {
            descriptionErr = "最多80个字符";
        }

        if (!TextUtils.isEmpty(descriptionErr)) {
            MyToast.show(descriptionErr);

        } else {
            // Any earlier dialog is dismissed first, so a second submit never stacks two spinners.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            mProgressDialog = new ProgressDialog(this);
            // Touches outside the dialog do not close the spinner, though the back key still can.
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage("٩(๑´0`๑)۶");
            mProgressDialog.show();

            post();
        }
    }

    private void post() {
        Map<String, Object> params = new HashMap<String, Object>();
        // The field is read again here rather than passed in, so the text sent is whatever the
        // EditText holds at this moment.
        params.put("description", description.getText().toString());
        Http.post(MyApp.getHost() + "/v1/user/info", params, new Http.Listener() {
            @Override
            public void onSuccess(JSONObject json) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                // The EditText is read once more, after the server accepted the change, so the
                // shared data changes only on success.
                userData.description = description.getText().toString();
                DescriptionActivity.this.setResult(Activity.RESULT_OK);
                DescriptionActivity.this.finish();
            }

            @Override
            public void onFailure(int statusCode, String errorResponse) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                MyToast.show("修改失败 TヘT：\n" + errorResponse, Gravity.CENTER);
            }
        });
    }
}
