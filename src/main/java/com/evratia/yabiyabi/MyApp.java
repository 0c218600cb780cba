package com.evratia.yabiyabi;

import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evratia.yabiyabi.model.UserData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import io.rong.imkit.RongIM;

/**
 * Application singleton: keeps the session (token, user) in SharedPreferences so it survives a
 * restart, and holds the settings every screen reads.
 */
public class MyApp extends Application {
    public static final String QQAppId = "1104000000";
    public static final String QQAppKey = "standinQQAppKey";
    public static final String WeixinAppid = "wx0000000000000000";
    public static final String WeixinSecret = "standinWeixinSecret";
    public static final String CustomerServiceId = "KEFU000000000000";

    private static MyApp instance;

    private SharedPreferences mPref;
    private Gson mGson;
    private UserData mUser;
    private boolean mHasNewVersion;

    public static MyApp getInstance() {
        return instance;
    }

    /**
     * API base URL without a trailing slash. The "host" setting overrides the built-in default, so
     * a run or a test can point the app at another server without rebuilding.
     */
    public static String getHost() {
        return instance.mPref.getString("host", instance.getString(R.string.default_host));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mPref = getSharedPreferences("yabiyabi", MODE_PRIVATE);
        // Only @Expose fields come from JSON; dates use the server format (see MyPrettyTime).
        mGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        RongIM.init(this);
    }

    public Gson getGson() {
        return mGson;
    }

    /**
     * The signed-in user, never null; the same instance is returned every time, so edits made on
     * it are seen everywhere.
     */
    public UserData getUserData() {
        if (mUser == null) {
            String json = mPref.getString("user", null);
            mUser = TextUtils.isEmpty(json) ? new UserData() : mGson.fromJson(json, UserData.class);
            mUser.init();
        }
        return mUser;
    }

    public void setUser(UserData user) {
        mUser = user;
        mPref.edit().putString("user", mGson.toJson(user)).apply();
    }

    public String getToken() {
        return mPref.getString("token", "");
    }

    public void setToken(String token) {
        mPref.edit().putString("token", token).apply();
    }

    public String getMediaHost() {
        return mPref.getString("mediaHost", "");
    }

    public void setMediaHost(String mediaHost) {
        mPref.edit().putString("mediaHost", mediaHost).apply();
    }

    public String getRongCloudToken() {
        return mPref.getString("rongCloudToken", "");
    }

    public void setRongCloudToken(String rongCloudToken) {
        mPref.edit().putString("rongCloudToken", rongCloudToken).apply();
    }

    public int getGameStartThreshold() {
        return mPref.getInt("gameStartThreshold", 0);
    }

    public void setGameStartThreshold(int gameStartThreshold) {
        mPref.edit().putInt("gameStartThreshold", gameStartThreshold).apply();
    }

    public boolean hasNewVersion() {
        return mHasNewVersion;
    }

    public void setHasNewVersion(boolean hasNewVersion) {
        mHasNewVersion = hasNewVersion;
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Width of one column of the two-column entry grid: half the screen less the card margins.
     */
    public int getEntrySmallWidth() {
        return getScreenWidth() / 2 - getResources().getDimensionPixelSize(R.dimen.dp8);
    }

    public DisplayImageOptions.Builder getDisplayBuilder() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
    }
}
