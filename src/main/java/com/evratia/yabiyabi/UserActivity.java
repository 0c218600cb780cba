/*
 * Opens another user's profile, either from a fragment or from the MainActivity instance, and
 * passes the UserData as the "userData" extra. When its id equals the signed-in user's id,
 * UserSelfActivity opens instead.
 */
package com.evratia.yabiyabi;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evratia.yabiyabi.model.UserData;
import com.evratia.yabiyabi.util.StatusBarProxy;

public class UserActivity extends BaseSwipeBackActivity {
    public static void start(Fragment fragment, UserData userData) {
        // TextUtils.equals treats two null ids as equal, so that case also goes to the self
        // profile.
        if (TextUtils.equals(userData._id, MyApp.getInstance().getUserData()._id)) {
            UserSelfActivity.start(fragment);
        } else {
            Intent intent = new Intent(fragment.getActivity(), UserActivity.class);
            intent.putExtra("userData", userData);
            fragment.startActivity(intent);
        }
    }

    public static void start(UserData userData) {
        if (TextUtils.equals(userData._id, MyApp.getInstance().getUserData()._id)) {
            UserSelfActivity.start();
        } else {
            Intent intent = new Intent(MainActivity.getInstance(), UserActivity.class);
            intent.putExtra("userData", userData);
            MainActivity.getInstance().startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity);
        StatusBarProxy.setStatusBarDarkIcon(getWindow(), false);
    }
}
