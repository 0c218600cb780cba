/*
 * Holds the current test's StubServer in a static field: start replaces any running server and
 * points the app's stored host at the new one, and stop clears it. signIn sets up a session over
 * HTTP the way WelcomeActivity does, for tests that skip that screen. waitUntil pumps the main
 * looper, so callbacks posted by the app run while the test waits.
 */
package com.evratia.yabiyabi;

import android.os.Looper;

import com.evratia.yabiyabi.model.UserData;
import com.evratia.yabiyabi.util.Http;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: an in-process stub server with the app's host setting pointed at it.
 */
public class Stub {
    private static StubServer sServer;

    public static StubServer start() throws Exception {
        stop();
        sServer = StubServer.start(0);
        // commit writes synchronously, so the host is stored before any activity reads it.
        MyApp.getInstance().getSharedPreferences("yabiyabi", 0).edit().putString("host", sServer.getHost()).commit();
        return sServer;
    }

    public static StubServer server() {
        return sServer;
    }

    public static void stop() {
        if (sServer != null) {
            sServer.stop();
            sServer = null;
        }
    }

    /**
     * Stores a session of the seed user and what /v1/app/init answers, as WelcomeActivity does.
     */
    public static void signIn(String userId) {
        MyApp.getInstance().setToken(sServer.tokenOf(userId));
        Http.getSync(MyApp.getHost() + "/v1/app/init", new HashMap<String, Object>(), new Http.Listener() {
            @Override
            public void onSuccess(JSONObject j) {
                MyApp.getInstance().setMediaHost(j.optString("mediaHost"));
                UserData user = MyApp.getInstance().getGson().fromJson(j.optJSONObject("user").toString(), UserData.class);
                user.init();
                MyApp.getInstance().setUser(user);
                MyApp.getInstance().setRongCloudToken(j.optString("rongCloudToken"));
                MyApp.getInstance().setGameStartThreshold(j.optInt("gameStartThreshold"));
            }

            @Override
            public void onFailure(int code, String message) {
                // Throws so a test using signIn stops at once instead of running without a
                // session.
                throw new AssertionError(code + " " + message);
            }
        });
    }

    /**
     * Runs the main looper until the condition holds, for at most 10 seconds.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The short sleep gives background threads time to post their results before the
            // looper is idled again; the deadline is checked only between rounds.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
