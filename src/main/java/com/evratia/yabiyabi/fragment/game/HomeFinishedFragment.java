/*
 * Lists games by adding status 2 to the shared game list request, leaving the base adapter's
 * layouts and rows unchanged.
 */
package com.evratia.yabiyabi.fragment.game;

import java.util.Map;

public class HomeFinishedFragment extends AbsGameListFragment {
    @Override
    protected MyRecyclerAdapter createAdapter() {
        return new TimelineRecyclerAdapter(){
            @Override
            protected Map<String, Object> getExtraParams() {
                Map<String, Object> params = super.getExtraParams();
                params.put("status", 2);
                return params;
            }
        };
    }
}
