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

/**
 * Screen for editing the signed-in user's nickname, like DescriptionActivity. It returns RESULT_OK
 * only after the server accepts the change.
 */
public class NicknameActivity extends BaseSwipeBackActivity {
    public static void start(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), NicknameActivity.class);
        fragment.startActivityForResult(intent, 33);
    }

    UserData userData;
    EditText nickname;
    ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userData = MyApp.getInstance().getUserData();

        setContentView(R.layout.nickname_activity);

        nickname = (EditText) findViewById(R.id.nickname);
        nickname.setText(userData.nickname);
    }

    @Override
    protected void onDestroy() {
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.submit) {
            submit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void submit() {
        String nicknameString = nickname.getText().toString();
        String nicknameErr = null;
        // Same rule as at sign-up: 2 to 12 UTF-16 chars.
        if (nicknameString.length() < 2) {
            nicknameErr = "至少2个字符";
        } else if (nicknameString.length() > 12) {
            nicknameErr = "最多12个字符";
        }

        if (!TextUtils.isEmpty(nicknameErr)) {
            MyToast.show(nicknameErr);
        } else {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage("٩(๑´0`๑)۶");
            mProgressDialog.show();

            post(nicknameString);
        }
    }

    private void post(final String nicknameString) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("nickname", nicknameString);
        Http.post(MyApp.getHost() + "/v1/user/info", params, new Http.Listener() {
            @Override
            public void onSuccess(JSONObject json) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                userData.nickname = nicknameString;
                setResult(Activity.RESULT_OK);
                finish();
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
