// Stand-in base of Umeng social's platform handlers: registering does nothing.
package com.umeng.socialize.sso;

public abstract class UMSsoHandler {
    public void addToSocialSDK() {
    }
}
