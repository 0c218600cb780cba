/*
 * Registers the device's Umeng push token with the app server, or clears it by sending an empty
 * token.
 */
package com.evratia.yabiyabi.util;

import android.text.TextUtils;
import android.util.Log;

import com.evratia.yabiyabi.MyApp;
import com.umeng.message.UmengRegistrar;

import java.util.HashMap;
import java.util.Map;

public class MyPushMessageReceiver{

    /**
     * Skips the request while Umeng has no registration id yet.
     */
    public static void update() {
        String device_token = UmengRegistrar.getRegistrationId(MyApp.getInstance());

        if (!TextUtils.isEmpty(device_token)) {
            update(device_token);
        }
    }

    public static void clear() {
        update("");
    }

    /**
     * 调用 update("") 可以解除推送。
     */
    public static void update(String device_token) {
        Map<String, Object> params = new HashMap<>();
        params.put("pushTokenType", 1);
        params.put("pushToken", device_token);
        Log.e(null, "device_token:" + device_token);
        // Posted without a listener, so the server's reply is not checked.
        Http.post(MyApp.getHost() + "/v1/app/push/token", params);
    }

}
