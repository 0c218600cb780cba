/*
 * Error-level logging of any value; null becomes the text "null".
 */
package com.evratia.yabiyabi.util;

import android.util.Log;

public class Lg {

    public static void e(Object log) {
        Log.e(null, log + "");
    }

}
