// Stand-in for the Qupai recorder service: opens the stand-in QupaiRecordActivity for a result.
package com.duanqu.qupai.sdk.android;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.sdk.android.callback.FailureCallback;

public class QupaiService {
    public void showRecordPage(Activity activity, int requestCode, boolean flag, FailureCallback callback) {
        activity.startActivityForResult(new Intent(activity, QupaiRecordActivity.class), requestCode);
    }
}
