/*
 * Runs the menu for the signed-in user's own profile, on top of AbsUserFragment. Its menu items
 * open the status, game and followed-game screens, each given the inherited userData. Items it
 * does not handle go to the superclass. A successful result for request 2 triggers getUserInfo to
 * load the user again.
 */
package com.evratia.yabiyabi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.UserFollowGameActivity;
import com.evratia.yabiyabi.UserGameActivity;
import com.evratia.yabiyabi.UserStatusActivity;

public class UserSelfFragment extends AbsUserFragment {

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This fragment's menu is inflated first, then the superclass adds to the same menu.
        inflater.inflate(R.menu.action_user_self, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true, meaning the item was handled. Only the default branch takes the
        // superclass's answer instead.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.status:
                UserStatusActivity.start(this, userData);
                break;

            case R.id.gameList:
                UserGameActivity.start(this, userData);
                break;

            case R.id.gameFollowList:
                UserFollowGameActivity.start(this, userData);
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The profile editor (request 2) changed something: fetch the user again.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            getUserInfo();
        }
    }
}
