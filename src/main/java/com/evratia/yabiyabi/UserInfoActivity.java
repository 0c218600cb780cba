/*
 * Opens a user's profile page, except for the signed-in user, who is routed to the editor instead.
 */
package com.evratia.yabiyabi;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evratia.yabiyabi.model.UserData;

/**
 * Hosts UserInfoFragment, which reads the extra "userData". One's own info opens the editor
 * instead, like UserActivity opens the own profile.
 */
public class UserInfoActivity extends BaseSwipeBackActivity {
    public static void start(Fragment fragment, UserData userData) {
        // TextUtils.equals accepts a null id on either side, and two null ids count as equal and
        // open the editor; the signed-in UserData itself must not be null here.
        if (TextUtils.equals(userData._id, MyApp.getInstance().getUserData()._id)) {
            // Only this branch starts for a result (request 2); other profiles open plainly and
            // return nothing.
            SelfInfoActivity.start(fragment);
        } else {
            Intent intent = new Intent(fragment.getActivity(), UserInfoActivity.class);
            intent.putExtra("userData", userData);
            fragment.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_activity);
        setTitle("资料");
    }
}
