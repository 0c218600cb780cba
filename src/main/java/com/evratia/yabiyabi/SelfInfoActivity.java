/*
 * Opens the profile editor under request code 2, so the calling fragment learns through RESULT_OK
 * whether anything was changed; the layout carries the editor itself.
 */
package com.evratia.yabiyabi;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hosts SelfInfoFragment, the editor of one's own profile. The fragment sets RESULT_OK on this
 * activity after any change, which reaches the caller.
 */
public class SelfInfoActivity extends BaseSwipeBackActivity {
    public static void start(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), SelfInfoActivity.class);
        fragment.startActivityForResult(intent, 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.self_info_activity);
        setTitle("编辑资料");
    }
}
