/*
 * Lists games from "/v1/user/game_follow/list" through a TimelineRecyclerAdapter that reads
 * entries under "targetList". Results are scoped to the user carried in the hosting activity's
 * intent.
 */
package com.evratia.yabiyabi.fragment.game;

import com.evratia.yabiyabi.model.UserData;

import java.util.Map;

public class UserFollowGameFragment extends AbsGameListFragment {

    @Override
    protected MyRecyclerAdapter createAdapter() {
        return new TimelineRecyclerAdapter() {

            @Override
            protected String getListKey() {
                return "targetList";
            }
            @Override
            protected String getApi() {
                return "/v1/user/game_follow/list";
            }

            @Override
            protected Map<String,Object> getExtraParams(){
                Map<String,Object> params =  super.getExtraParams();
                // The activity must be started with a serializable UserData extra named
                // "userData". Its _id is added as the userId parameter on top of the superclass
                // parameters.
                UserData userData = (UserData) UserFollowGameFragment.this.getActivity().getIntent().getSerializableExtra("userData");
                params.put("userId", userData._id);
                return params;
            }
        };
    }

}
