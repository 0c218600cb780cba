/*
 * Shows the signed-in user's own profile. Both start methods pass the current UserData from MyApp
 * as the "userData" extra; one launches from a fragment and the other from the MainActivity
 * instance.
 */
package com.evratia.yabiyabi;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.evratia.yabiyabi.util.StatusBarProxy;

public class UserSelfActivity extends BaseSwipeBackActivity {
    public static void start(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), UserSelfActivity.class);
        intent.putExtra("userData", MyApp.getInstance().getUserData());
        fragment.startActivity(intent);
    }

    public static void start() {
        Intent intent = new Intent(MainActivity.getInstance(), UserSelfActivity.class);
        intent.putExtra("userData", MyApp.getInstance().getUserData());
        MainActivity.getInstance().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout and the status bar icon style are set here.
        setContentView(R.layout.user_self_activity);
        StatusBarProxy.setStatusBarDarkIcon(getWindow(), false);
    }
}
