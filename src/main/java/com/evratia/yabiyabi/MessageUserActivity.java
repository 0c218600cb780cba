/*
 * Opens a screen for a message's users, titled with the subject count the caller passes; start
 * packs the message id and that count into the intent.
 */
package com.evratia.yabiyabi;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

public class MessageUserActivity extends BaseSwipeBackActivity {
    public static void start(Fragment fragment, String messageId, int subjectCount) {
        Intent intent = new Intent(fragment.getActivity(), MessageUserActivity.class);
        intent.putExtra("messageId", messageId);
        intent.putExtra("subjectCount", subjectCount);
        fragment.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.message_user_activity);

        // If the count extra is missing, it defaults to 0.
        setTitle("共" + getIntent().getIntExtra("subjectCount", 0) + "人");
    }
}
