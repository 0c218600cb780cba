// Stand-in for RongCloud's input provider (a chat input plugin): starts activities for its host screen.
package io.rong.imkit.widget.provider;

import android.app.Activity;
import android.content.Intent;

public abstract class InputProvider {
    private final Activity mActivity;

    protected InputProvider(Activity activity) {
        mActivity = activity;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        mActivity.startActivityForResult(intent, requestCode);
    }
}
