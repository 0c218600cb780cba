/*
 * Shows another user's profile, with a follow toggle, a private-chat button and a menu of related
 * screens. A follow tap flips the local state and the follower count at once, redraws, and then
 * posts the new state to the server. The chat button connects to the Rong IM service first and
 * opens a private chat only on success. The follow button stays invisible until updateUserInfo
 * first runs.
 */
package com.evratia.yabiyabi.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.evratia.yabiyabi.MyApp;
import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.UserFollowGameActivity;
import com.evratia.yabiyabi.UserGameActivity;
import com.evratia.yabiyabi.UserStatusActivity;
import com.evratia.yabiyabi.model.UserData;
import com.evratia.yabiyabi.util.Http;
import com.evratia.yabiyabi.util.Report;
import com.evratia.yabiyabi.util.Rong;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.Map;

public class UserFragment extends AbsUserFragment {
    /**
     * Chat button. It is found and made visible in onViewCreated.
     */
    View create;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hidden here and shown by updateUserInfo, so it cannot be tapped before user data has
        // been drawn.
        follow.setVisibility(View.INVISIBLE);
        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is changed optimistically before the request. For example, a
                // followedCount of 10 becomes 11 on follow and returns to 10 on unfollow. The post
                // result is not checked here, so a failed request leaves the local change in
                // place.
                userData.followed = !userData.followed;
                UserData.Statistics statistics = userData.statistics;
                statistics.followedCount += userData.followed ? 1 : -1;
                updateUserInfo();

                Map<String, Object> params = new HashMap<>();
                params.put("targetId", userData._id);
                // isCreate carries the new state: true to follow, false to unfollow.
                params.put("isCreate", userData.followed);
                Http.post(MyApp.getHost() + "/v1/user/follow", params);
            }
        });

        create = view.findViewById(R.id.create);
        create.setVisibility(View.VISIBLE);
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Rong.connect(new Rong.RongListener() {
                    @Override
                    public void onSuccess() {
                        // The chat is started only after a successful connect, and only if the
                        // RongIM instance is non-null.
                        if (RongIM.getInstance() != null)
                            RongIM.getInstance().startPrivateChat(
                                    UserFragment.this.getActivity(), userData._id, null);
                    }
                });

            }
        });


    }

    @Override
    protected void updateUserCacheInfo() {
        super.updateUserCacheInfo();
        // Progress is set to 100 when followed and to 0 otherwise, so the button reflects the
        // cached follow state.
        if (userData.followed) {
            follow.setProgress(100);
        } else {
            follow.setProgress(0);
        }
    }

    @Override
    protected void updateUserInfo() {
        super.updateUserInfo();
        follow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This fragment's menu is inflated before the superclass method runs.
        inflater.inflate(R.menu.action_user, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the four ids handled here and defers every other id to the superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.status:
                UserStatusActivity.start(UserFragment.this, userData);
                break;
            case R.id.gameList:
                UserGameActivity.start(UserFragment.this, userData);
                break;
            case R.id.report:
                Report.show(getActivity(), userData);
                break;
            case R.id.gameFollowList:
                UserFollowGameActivity.start(UserFragment.this, userData);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
