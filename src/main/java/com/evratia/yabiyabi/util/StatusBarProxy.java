/*
 * Switches the status bar icons between dark and light on API 23 and up by toggling one system UI
 * flag on the decor view.
 */
package com.evratia.yabiyabi.util;

import android.os.Build;
import android.view.View;
import android.view.Window;

public class StatusBarProxy {
    /**
     * Dark or light status bar icons; false where the platform has no such flag.
     */
    public static boolean setStatusBarDarkIcon(Window window, boolean dark) {
        // Below API 23 the flag does not exist, so nothing changes and the caller learns this from
        // the false result.
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = window.getDecorView();
        // Reading the flags first keeps the other system UI flags as they were; the light-bar flag
        // is what gives dark icons.
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
        return true;
    }
}
