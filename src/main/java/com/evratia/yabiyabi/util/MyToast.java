/*
 * Shows toasts on the application context, so any caller can show one without an activity
 * reference.
 */
package com.evratia.yabiyabi.util;

import android.view.Gravity;
import android.widget.Toast;

import com.evratia.yabiyabi.MyApp;

public class MyToast {

    public static void show(String text) {
        show(text, false, -1);
    }

    public static void show(String text, boolean isLong) {
        show(text, isLong, -1);
    }

    public static void show(String text, int gravity) {
        show(text, false, gravity);
    }

    /**
     * A gravity of -1 keeps the default position; TOP also adds a vertical margin of 10% of the
     * container so the toast clears the top edge.
     */
    public static void show(String text, boolean isLong, int gravity) {
        Toast toast = Toast.makeText(MyApp.getInstance(), text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (gravity != -1) {
            toast.setGravity(gravity, 0, 0);
        }

        if (gravity == Gravity.TOP) {
            toast.setMargin(0, 0.1f);
        }

        toast.show();
    }
}
