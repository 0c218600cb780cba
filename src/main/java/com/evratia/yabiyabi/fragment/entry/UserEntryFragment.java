/*
 * Shows one user's entries through an anonymous EntryAdapter that calls the user entry list API
 * with that user's id. Rows are separated by transparent spacing. On resume it asks the adapter to
 * rebind any visible audio rows.
 */
package com.evratia.yabiyabi.fragment.entry;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.fragment.AbsEndlessRecyclerFragment;
import com.evratia.yabiyabi.model.UserData;
import com.evratia.yabiyabi.viewholder.AudioEntryViewHolder;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.Map;

public class UserEntryFragment extends AbsEndlessRecyclerFragment {

    /**
     * @return 返回显示指定用户作品的EntryAdapter
     */
    @Override
    protected EntryAdapter createAdapter() {
        return new EntryAdapter() {

            @Override
            protected String getApi() {
                return "/v1/user/entry/list";
            }

            @Override
            protected Map<String, Object> getExtraParams() {
                Map<String, Object> params = super.getExtraParams();
                // The hosting activity must carry a UserData under the "userData" intent extra.
                // Without it, reading _id fails.
                UserData userData = (UserData) UserEntryFragment.this.getActivity().getIntent().getSerializableExtra("userData");
                params.put("userId", userData._id);
                return params;
            }

            @Override
            protected RecyclerView.ItemDecoration getItemDecoration() {
                // A transparent divider sized by the dp8 dimension draws nothing and only adds a
                // gap between rows.
                return new HorizontalDividerItemDecoration.Builder(fragment.getActivity())
                        .colorResId(R.color.transparent)
                        .size(fragment.getResources().getDimensionPixelSize(R.dimen.dp8))
                        .build();
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // mLayoutManager is cast to LinearLayoutManager. Any exception here is printed and
        // swallowed, so resume itself still completes.
        try {
            // 刷新可见的音频作品项
            for (int i = ((LinearLayoutManager)mLayoutManager).findFirstVisibleItemPosition();
                 i <= ((LinearLayoutManager)mLayoutManager).findLastVisibleItemPosition(); i++) {
                RecyclerView.ViewHolder viewHolder = mListView.findViewHolderForAdapterPosition(i);
                // Only audio rows are rebound, such as EntryAdapter's mediaType 2 holders. Other
                // visible rows are left as they are.
                if (viewHolder instanceof AudioEntryViewHolder) {
                    mAdapter.notifyItemChanged(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
