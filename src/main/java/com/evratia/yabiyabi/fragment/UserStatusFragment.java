/*
 * Lists statuses for a single user, taking the base status adapter and pointing it at the user
 * status endpoint. It adds that user's id to the base request parameters.
 */
package com.evratia.yabiyabi.fragment;

import com.evratia.yabiyabi.model.UserData;

import java.util.Map;

public class UserStatusFragment extends StatusFragment {

    @Override
    protected AbsEndlessRecyclerFragment.MyRecyclerAdapter createAdapter() {
        return new StatusRecyclerAdapter() {

            @Override
            protected String getApi() {

                return "/v1/user/status/list";
            }

            @Override
            protected Map<String, Object> getExtraParams() {
                Map<String, Object> extraParams = super.getExtraParams();
                // The id is read from the activity's "userData" extra on every call, so that extra
                // must be present whenever a page is requested.
                extraParams.put("userId", ((UserData) UserStatusFragment.this.getActivity().getIntent().getSerializableExtra("userData"))._id);

                return extraParams;
            }
        };
    }
}
