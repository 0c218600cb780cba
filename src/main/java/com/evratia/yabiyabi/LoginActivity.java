package com.evratia.yabiyabi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;

import com.evratia.yabiyabi.util.Http;
import com.evratia.yabiyabi.util.MyToast;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Signs in with a QQ, WeChat or Weibo account. A known account gets its token and restarts at
 * WelcomeActivity; a new one goes on to SignupActivity with the account's nickname, avatar and
 * gender and a sign-up token.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    UMSocialService mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        mController = UMServiceFactory.getUMSocialService("com.umeng.login");
        findViewById(R.id.login_qq).setOnClickListener(this);
        findViewById(R.id.login_weixin).setOnClickListener(this);
        findViewById(R.id.login_weibo).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_qq:
                login(SHARE_MEDIA.QQ, 1);
                break;
            case R.id.login_weixin:
                login(SHARE_MEDIA.WEIXIN, 2);
                break;
            case R.id.login_weibo:
                login(SHARE_MEDIA.SINA, 3);
                break;
            default:
                break;
        }
    }

    private void login(final SHARE_MEDIA media, final int platform) {
        mController.doOauthVerify(this, media, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA share_media) {
                mController.getPlatformInfo(LoginActivity.this, media, new SocializeListeners.UMDataListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                        if (status == 200 && info != null) {
                            signin(platform, info);
                        } else {
                            MyToast.show("授权失败 TヘT", Gravity.CENTER);
                        }
                    }
                });
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                MyToast.show("授权失败 TヘT", Gravity.CENTER);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
            }
        });
    }

    private void signin(int platform, final Map<String, Object> info) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("platform", platform);
        params.put("uid", info.get("uid"));
        params.put("nickname", info.get("screen_name"));
        params.put("avatar", info.get("profile_image_url"));
        params.put("gender", info.get("gender"));
        Http.post(MyApp.getHost() + "/v1/sign/signin", params, new Http.Listener() {
            @Override
            public void onSuccess(JSONObject j) {
                if (j.optBoolean("isNew")) {
                    Intent intent = new Intent(LoginActivity.this, SignupActivity.class);
                    intent.putExtra("nickname", (String) info.get("screen_name"));
                    intent.putExtra("avatar", (String) info.get("profile_image_url"));
                    intent.putExtra("gender", info.get("gender") instanceof Integer ? (Integer) info.get("gender") : 0);
                    intent.putExtra("token", j.optString("token"));
                    startActivity(intent);
                } else {
                    MyApp.getInstance().setToken(j.optString("token"));
                    Intent intent = new Intent(LoginActivity.this, WelcomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                MyToast.show(message, true, Gravity.CENTER);
            }
        });
    }
}
