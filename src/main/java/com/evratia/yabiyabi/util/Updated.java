/*
 * Shows a changelog dialog that can't be cancelled, once per app upgrade. It compares the
 * installed versionCode with the last one saved in private SharedPreferences, and when the
 * installed one is higher it shows the dialog and stores the new code.
 */
package com.evratia.yabiyabi.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

import com.evratia.yabiyabi.R;

public class Updated {
    public static void show (Activity context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Defaults to 0 when nothing is stored, so a fresh install with versionCode 5 passes 5 > 0
        // and sees the dialog.
        final int lastVersion = sharedPref.getInt(context.getString(R.string.preference_last_version_code), 0);
        int newVersion = 0;
        String newVersionStr = "";
        // If a package lookup throws, newVersion stays 0, the check fails, and nothing is shown or
        // saved.
        try {
            newVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            newVersionStr = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (newVersion > lastVersion) {
            new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle("呀比呀比 " + newVersionStr)
                    .setMessage(
                            "[添加]呀比圈\n" +
                            "[添加]奖章系统\n" +
                            "[优化]选择图片和拍照可以使用第三方App\n" +
                            "[修复]几个bug")
                    .setPositiveButton("(\u0e51\u2022\u0300\u3142\u2022\u0301)\u0648\u2727", null)
                    .show();
            // Saved right after show(), not from the button, so the version counts as seen as soon
            // as the dialog appears.
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(context.getString(R.string.preference_last_version_code), newVersion);
            editor.apply();
        }
    }
}
