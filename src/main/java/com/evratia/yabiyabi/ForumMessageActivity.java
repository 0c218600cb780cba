package com.evratia.yabiyabi;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hosts ForumMessageFragment: comments and replies on my topics.
 */
public class ForumMessageActivity extends BaseSwipeBackActivity {
    public static void start(Fragment fragment) {
        fragment.startActivity(new Intent(fragment.getActivity(), ForumMessageActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("呀比圈消息");
        setContentView(R.layout.forum_message_activity);
    }
}
