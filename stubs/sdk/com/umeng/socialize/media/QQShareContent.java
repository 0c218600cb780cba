// Stand-in for Umeng social's QQShareContent.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
