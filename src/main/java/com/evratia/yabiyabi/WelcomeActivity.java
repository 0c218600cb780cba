/*
 * Decides at launch whether to go to LoginActivity or MainActivity. With no stored token it opens
 * login. Otherwise init sends the platform, OS release, app version and device model to the init
 * endpoint, stores the media host, user, RongCloud token and game threshold in MyApp, and opens
 * MainActivity. Session error codes send the user to login, and other errors offer retry or exit.
 * onPause finishes the activity, so it leaves the back stack once the next screen covers it.
 */
package com.evratia.yabiyabi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.evratia.yabiyabi.model.UserData;
import com.evratia.yabiyabi.util.Devices;
import com.evratia.yabiyabi.util.Http;
import com.evratia.yabiyabi.util.Lg;
import com.evratia.yabiyabi.util.MyToast;
import com.evratia.yabiyabi.util.StatusBarProxy;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 抓取信息，是登陆还是进主页面
 */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        // Finishing on pause removes this screen once login or main covers it, so back does not
        // return here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        StatusBarProxy.setStatusBarDarkIcon(getWindow(), false);

        // SignupActivity stores a token before restarting here, so a new account takes the init
        // path.
        if (TextUtils.isEmpty(MyApp.getInstance().getToken())) {
            login();
        } else {
            init();
        }
    }

    private void init() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("platform", 1);
        params.put("platformVersion", Build.VERSION.RELEASE);
        // Stays empty if the package lookup fails, so the request still goes out.
        String versionName = "";
        try {
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("appVersion", versionName);
        params.put("deviceModel", Devices.getDeviceName());
        Http.get(MyApp.getHost() + "/v1/app/init",
                params, new Http.Listener() {
                    @Override
                    public void onSuccess(JSONObject j) {
                        // The media host is set first: init() builds the avatar URLs from it.
                        MyApp.getInstance().setMediaHost(j.optString("mediaHost"));
                        // Gson maps the JSON "user" object to UserData, and init runs on it before
                        // it is stored in MyApp.
                        UserData userData = MyApp.getInstance().getGson().fromJson(j.optJSONObject("user").toString(), UserData.class);
                        userData.init();
                        Lg.e(userData._id);
                        MyApp.getInstance().setUser(userData);
                        MyApp.getInstance().setRongCloudToken(j.optString("rongCloudToken"));
                        MyApp.getInstance().setGameStartThreshold(j.optInt("gameStartThreshold"));
                        start();
                    }

                    @Override
                    public void onFailure(int error_code, String error_msg) {
                        // Codes 20100 to 20103 send the user back to login and show the server
                        // message; any other code offers retry or exit.
                        if (error_code == 20100
                                || error_code == 20101
                                || error_code == 20102
                                || error_code == 20103) {
                            login();
                            Toast.makeText(WelcomeActivity.this
                                    , error_msg
                                    , Toast.LENGTH_LONG).show();
                        } else {
                            // An activity that is already finishing, for example after onPause,
                            // cannot host a new dialog, so a toast is shown instead.
                            if (isFinishing()) {
                                MyToast.show("网络不给力 TヘT");
                            } else {
                                new AlertDialog.Builder(WelcomeActivity.this).setTitle("TヘT")
                                        .setMessage(error_msg)
                                        .setCancelable(false)
                                        .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // Retry reruns the whole init request.
                                                init();
                                            }
                                        })
                                        .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // Exit finishes this screen without opening another
                                                // one.
                                                finish();
                                            }
                                        })
                                        .show();
                            }
                        }
                    }
                });
    }

    public void login() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    private void start() {
        Intent intent = new Intent(this, MainActivity.class);
        // Opening MainActivity triggers onPause, which finishes this activity.
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
}
