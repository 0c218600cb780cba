package com.evratia.yabiyabi;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.evratia.yabiyabi.model.GameData;

/**
 * Hosts GameCommentFragment, which reads the extra "gameData" and sets the title.
 */
public class GameCommentActivity extends BaseSwipeBackActivity {
    public static void start(Fragment fragment, GameData gameData) {
        Intent intent = new Intent(fragment.getActivity(), GameCommentActivity.class);
        intent.putExtra("gameData", gameData);
        fragment.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_comment_activity);
    }
}
