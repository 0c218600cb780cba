/*
 * Lists games from "/v1/user/game/list" through a TimelineRecyclerAdapter with its default list
 * key. Results are scoped to the user carried in the hosting activity's intent.
 */
package com.evratia.yabiyabi.fragment.game;

import com.evratia.yabiyabi.model.UserData;

import java.util.Map;

public class UserGameFragment extends AbsGameListFragment {

    @Override
    protected MyRecyclerAdapter createAdapter() {
        return new TimelineRecyclerAdapter() {

            @Override
            protected String getApi() {
                return "/v1/user/game/list";
            }

            @Override
            protected Map<String,Object> getExtraParams(){
                Map<String,Object> params =  super.getExtraParams();
                // This needs a serializable UserData extra named "userData" on the activity's
                // intent. Its _id is sent as userId.
                UserData userData = (UserData) UserGameFragment.this.getActivity().getIntent().getSerializableExtra("userData");
                params.put("userId", userData._id);
                return params;
            }
        };
    }

}
