/*
 * Loads a single, non-endless page of users from "/v1/message/user/list", reading them under
 * "userList" instead of the base key. The list is scoped to the message whose id the hosting
 * activity's intent carries as "messageId".
 */
package com.evratia.yabiyabi.fragment.user;

import java.util.Map;

public class MessageUserFragment extends AbsUserListFragment {

    @Override
    protected MyRecyclerAdapter createAdapter() {
        return new UserRecyclerAdapter() {

            @Override
            protected boolean isEndless() {
                return false;
            }


            @Override
            protected String getListKey() {
                return "userList";
            }

            @Override
            protected String getApi() {
                return "/v1/message/user/list";
            }


            @Override
            protected Map<String,Object> getExtraParams(){
                Map<String,Object> params =  super.getExtraParams();

                // The messageId string extra is passed through as it is. If the intent has no such
                // extra, getStringExtra returns null and null becomes the parameter value.
                params.put("messageId", MessageUserFragment.this.getActivity().getIntent().getStringExtra("messageId"));
                return params;
            }
        };
    }

}
