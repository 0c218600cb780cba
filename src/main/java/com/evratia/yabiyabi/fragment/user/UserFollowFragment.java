/*
 * Lists users from "/v1/user/user_follow/list" for the user carried in the "userData" intent
 * extra, sending that user's _id as userId.
 */
package com.evratia.yabiyabi.fragment.user;

import com.evratia.yabiyabi.model.UserData;

import java.util.Map;

public class UserFollowFragment extends AbsUserListFragment {

    /**
     * Turns on follow display in every row, since each row holder delegates to this method.
     */
    @Override
    boolean isShowFollow() {
        return true;
    }
    @Override
    protected MyRecyclerAdapter createAdapter() {
        return new UserRecyclerAdapter() {


            @Override
            protected String getApi() {
                return "/v1/user/user_follow/list";
            }

            @Override
            protected Map<String,Object> getExtraParams(){
                Map<String,Object> params =  super.getExtraParams();
                UserData userData = (UserData) UserFollowFragment.this.getActivity().getIntent().getSerializableExtra("userData");
                params.put("userId", userData._id);
                return params;
            }
        };
    }

}
