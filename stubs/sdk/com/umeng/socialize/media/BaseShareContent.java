// Stand-in for Umeng social's share content: title, text, target url and image of one share.
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {
    public String mTitle;
    public String mShareContent;
    public String mTargetUrl;
    public UMImage mShareImage;

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setShareContent(String content) {
        mShareContent = content;
    }

    public void setTargetUrl(String url) {
        mTargetUrl = url;
    }

    public void setShareImage(UMImage image) {
        mShareImage = image;
    }
}
