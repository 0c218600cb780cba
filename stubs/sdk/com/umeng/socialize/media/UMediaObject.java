// Stand-in for Umeng social's share media type (share contents and images).
package com.umeng.socialize.media;

public interface UMediaObject {
}
