// Stand-in for Umeng social's service factory. Also holds the stand-in account that sign-in answers:
// uid from the system property "standin.account" (default "1001"), nickname "用户" + uid, no avatar,
// gender 1 (男), unless setStandInAccount was called.
package com.umeng.socialize.controller;

public class UMServiceFactory {
    static String sUid;
    static String sNickname;
    static String sAvatarUrl;
    static int sGender = 1;

    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService();
    }

    public static void setStandInAccount(String uid, String nickname, String avatarUrl, int gender) {
        sUid = uid;
        sNickname = nickname;
        sAvatarUrl = avatarUrl;
        sGender = gender;
    }

    static String uid() {
        return sUid != null ? sUid : System.getProperty("standin.account", "1001");
    }

    static String nickname() {
        return sNickname != null ? sNickname : "用户" + uid();
    }
}
