package com.evratia.yabiyabi;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.evratia.yabiyabi.model.EntryData;

/**
 * Hosts EntryFragment, which reads the extras entryData and needAutoPlay.
 */
public class EntryActivity extends BaseSwipeBackActivity {
    public static void start(Fragment fragment, EntryData entryData) {
        start(fragment, entryData, false);
    }

    public static void start(Fragment fragment, EntryData entryData, boolean needAutoPlay) {
        Intent intent = new Intent(fragment.getActivity(), EntryActivity.class);
        intent.putExtra("entryData", entryData);
        intent.putExtra("needAutoPlay", needAutoPlay);
        fragment.startActivity(intent);
    }

    public static void start(Activity activity, EntryData entryData) {
        Intent intent = new Intent(activity, EntryActivity.class);
        intent.putExtra("entryData", entryData);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry_activity);
    }
}
