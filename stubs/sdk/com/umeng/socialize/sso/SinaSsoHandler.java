// Stand-in for Umeng social's Weibo handler (does nothing).
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
