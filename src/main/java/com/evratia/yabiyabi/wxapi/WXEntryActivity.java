/*
 * Inherits all behavior from the Umeng SDK's WeChat callback activity.
 */
package com.evratia.yabiyabi.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
