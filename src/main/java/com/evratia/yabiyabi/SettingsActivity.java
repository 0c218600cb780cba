/*
 * Only installs the settings layout; all behaviour lives in what that layout inflates, on top of
 * the swipe-back base screen.
 */
package com.evratia.yabiyabi;

import android.os.Bundle;

/**
 * Settings: feedback chat, version and update check, logout (fragment.SettingsFragment).
 */
public class SettingsActivity extends BaseSwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
    }
}
