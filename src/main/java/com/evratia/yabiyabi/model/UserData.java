/*
 * User model. init supplies empty statistics and builds avatar URLs. initPinyin, which init does
 * not call, turns the nickname into a lowercase, toneless pinyin string; callers must invoke it
 * themselves.
 */
package com.evratia.yabiyabi.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.evratia.yabiyabi.MyApp;

import java.util.Date;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class UserData extends EndlessData {

    /**
     * The empty default lets initPinyin produce an empty string when the JSON omits nickname.
     */
    @Expose
    public String nickname = "";
    @Expose
    public String avatarKey;
    @Expose
    public String description;
    @Expose
    public Statistics statistics;
    @Expose
    public Date birthday;
    @Expose
    public int gender;
    @Expose
    public String relationId;
    @Expose
    public boolean followed;
    public String avatar;
    public String avatarLg;
    public String pinyin;

    @Override
    public void init() {
        if (statistics == null) {
            statistics = new Statistics();
        }
        initAvatar();
    }

    public void initAvatar() {
        // With no avatarKey, avatar and avatarLg keep their previous values, which are null on a
        // fresh object.
        if (!TextUtils.isEmpty(avatarKey)) {
            // The small avatar appends a fixed query suffix; avatarLg is just the host plus the
            // key.
            avatar = MyApp.getInstance().getMediaHost() + avatarKey + "?imageView2/2/w/120/h/120";
            avatarLg = MyApp.getInstance().getMediaHost() + avatarKey;
        }
    }

    public void initPinyin() {
        String temp = "";
        char[] zi = nickname.toCharArray();
        HanyuPinyinOutputFormat outputFormat = new HanyuPinyinOutputFormat();
        outputFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        outputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // Lowercase output without tone marks, with ü written as v.
        outputFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
        for (char aZi : zi) {
            String[] each = null;
            try {
                // Returns null for characters that are not Chinese and several readings for some
                // characters; only the first reading is kept.
                each = PinyinHelper.toHanyuPinyinStringArray(aZi, outputFormat);
            } catch (Exception e) {
                // On a format error, each stays null and the character is copied unchanged.
                e.printStackTrace();
            }
            if (each == null) {
                // For example, "ab1" passes through unchanged, case included, because none of its
                // characters has a reading.
                temp += aZi;
            } else {
                temp += each[0];
            }
        }
        pinyin = temp;
    }

    public static class Statistics extends EndlessData {

        @Expose
        public int entryCount;
        @Expose
        public int entryLikeCount;
        @Expose
        public int top3Count;
        @Expose
        public int followCount;
        @Expose
        public int followedCount;
        @Expose
        public int gameFollowCount;
        @Expose
        public int gameCreateCount;
        @Expose
        public int audioEntryCount;
        @Expose
        public int audioTop3Count;
        @Expose
        public int imageEntryCount;
        @Expose
        public int imageTop3Count;
        @Expose
        public int videoEntryCount;
        @Expose
        public int videoTop3Count;
        @Expose
        public int textEntryCount;
        @Expose
        public int textTop3Count;
        @Expose
        public int medalCount;

    }
}
