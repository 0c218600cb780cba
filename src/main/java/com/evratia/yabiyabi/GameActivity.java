package com.evratia.yabiyabi;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.evratia.yabiyabi.model.GameData;

/**
 * Hosts GameFragment, which reads the extras "gameData" and "scrollToEntry" and sets its own
 * toolbar.
 */
public class GameActivity extends BaseSwipeBackActivity {
    public static void start(Fragment fragment, GameData gameData) {
        start(fragment, gameData, false);
    }

    public static void start(Fragment fragment, GameData gameData, boolean scrollToEntry) {
        Intent intent = new Intent(fragment.getActivity(), GameActivity.class);
        intent.putExtra("gameData", gameData);
        intent.putExtra("scrollToEntry", scrollToEntry);
        fragment.startActivity(intent);
    }

    public static void start(Activity activity, GameData gameData) {
        Intent intent = new Intent(activity, GameActivity.class);
        intent.putExtra("gameData", gameData);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The video recorder is started from the activity, so its result (request 23) is handed
        // to the fragment here.
        if (requestCode == 23) {
            getFragmentManager().findFragmentById(R.id.fragment).onActivityResult(requestCode, resultCode, data);
        }
    }
}
