/*
 * Opens a user's follower list, passing the UserData as extra "userData" to the fragment in the
 * layout, with no result returned.
 */
package com.evratia.yabiyabi;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.evratia.yabiyabi.model.UserData;

/**
 * Hosts UserFollowedFragment, which reads the extra "userData".
 */
public class UserFollowedActivity extends BaseSwipeBackActivity {
    public static void start(Fragment fragment, UserData userData) {
        Intent intent = new Intent(fragment.getActivity(), UserFollowedActivity.class);
        // The key "userData" is shared with the fragment that reads it; renaming one side breaks
        // the other.
        intent.putExtra("userData", userData);
        fragment.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_followed_activity);
        setTitle("粉丝");
    }
}
