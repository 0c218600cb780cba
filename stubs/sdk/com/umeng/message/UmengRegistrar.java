// Stand-in for Umeng push registration: answers a fixed stand-in device token.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
    public static final String STAND_IN_DEVICE_TOKEN = "standin-device-token";

    public static String getRegistrationId(Context context) {
        return STAND_IN_DEVICE_TOKEN;
    }
}
