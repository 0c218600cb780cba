/*
 * Opens the games of a given user; start stores the UserData in extra "userData" and launches
 * without a result.
 */
package com.evratia.yabiyabi;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.evratia.yabiyabi.model.UserData;

/**
 * Hosts UserGameFragment, which reads the extra "userData".
 */
public class UserGameActivity extends BaseSwipeBackActivity {
    public static void start(Fragment fragment, UserData userData) {
        Intent intent = new Intent(fragment.getActivity(), UserGameActivity.class);
        // The fragment in user_game_activity reads this extra under the same key.
        intent.putExtra("userData", userData);
        fragment.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_game_activity);
        setTitle("比赛");
    }
}
