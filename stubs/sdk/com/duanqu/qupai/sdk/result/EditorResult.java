// Stand-in for the Qupai recorder result: the recorded file's path and its duration in ms.
package com.duanqu.qupai.sdk.result;

import android.content.Intent;

public class EditorResult {
    public static final String XTRA_PATH = "qupai.path";
    public static final String XTRA_DURATION = "qupai.duration";

    private final Intent mData;

    public EditorResult(Intent data) {
        mData = data;
    }

    public String getPath() {
        return mData.getStringExtra(XTRA_PATH);
    }

    public Long getDuration() {
        return mData.getLongExtra(XTRA_DURATION, 0);
    }
}
