// Stand-in for Umeng social's service. Sign-in answers the stand-in account of UMServiceFactory at
// once on the caller's thread; postShare only records the share in the static last* fields.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {
    // The last share posted (any service instance).
    public static SHARE_MEDIA lastPlatform;
    public static String lastTitle;
    public static String lastContent;
    public static String lastUrl;
    public static UMImage lastImage;

    private final SocializeConfig mConfig = new SocializeConfig();
    private String mShareContent;
    private UMediaObject mShareMedia;

    public SocializeConfig getConfig() {
        return mConfig;
    }

    public void setShareContent(String content) {
        mShareContent = content;
    }

    public void setShareMedia(UMediaObject media) {
        mShareMedia = media;
    }

    /**
     * The listener is never called here, while the Umeng SDK reports the share to it through
     * onStart and onComplete with a status code.
     */
    public void postShare(Activity activity, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        lastPlatform = platform;
        if (mShareMedia instanceof BaseShareContent) {
            BaseShareContent content = (BaseShareContent) mShareMedia;
            lastTitle = content.mTitle;
            lastContent = content.mShareContent;
            lastUrl = content.mTargetUrl;
            lastImage = content.mShareImage;
        } else {
            lastTitle = null;
            lastContent = mShareContent;
            lastUrl = null;
            lastImage = (UMImage) mShareMedia;
        }
    }

    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        Bundle value = new Bundle();
        value.putString("uid", UMServiceFactory.uid());
        listener.onComplete(value, platform);
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
        listener.onStart();
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("uid", UMServiceFactory.uid());
        info.put("screen_name", UMServiceFactory.nickname());
        info.put("profile_image_url", UMServiceFactory.sAvatarUrl);
        info.put("gender", Integer.valueOf(UMServiceFactory.sGender));
        listener.onComplete(200, info);
    }
}
