// Stand-in for Umeng social's platform enum (the platforms the app shares to or signs in with).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Umeng's own enum lists many more platforms.
     */
    QQ, WEIXIN, WEIXIN_CIRCLE, QZONE, SINA
}
