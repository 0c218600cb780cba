/*
 * Lists one user's entries by requesting /v1/user/entry/list with that user's id added to the
 * query parameters. The header row wraps the header container of the PullToZoomRecyclerViewEx
 * supplied by the provider instead of inflating a view. Footer rows and the header are marked full
 * span, so in a staggered grid they take the whole width.
 */
package com.evratia.yabiyabi.fragment;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.evratia.yabiyabi.MyApp;
import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.fragment.entry.EntrySmallAdapter;
import com.evratia.yabiyabi.model.UserData;
import com.evratia.yabiyabi.view.PullToZoomRecyclerViewEx;
import com.evratia.yabiyabi.viewholder.MyViewHolder;

import java.util.Map;

public class AbsUserAdapter extends EntrySmallAdapter {
    @Override
    protected String getApi() {
        return "/v1/user/entry/list";
    }

    PullToZoomRecyclerViewExProvider provider;
    UserData userData;

    AbsUserAdapter(PullToZoomRecyclerViewExProvider provider, UserData userData) {
        super();
        this.provider = provider;
        this.userData = userData;
    }

    @Override
    protected Map<String, Object> getExtraParams() {
        Map<String, Object> extraParams = super.getExtraParams();
        extraParams.put("userId", userData._id);
        return extraParams;
    }

    @Override
    public int getHeaderItemViewType() {
        // A non-zero value turns the header on through hasHeader, which shifts the data to start
        // at position 1.
        return -1;
    }

    @Override
    public MyViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        // The holder reuses an existing view from the provider; parent is not used.
        return new ViewHolder(provider.getPullToZoomRecyclerViewEx().getHeaderContainer());
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder;
        // The no-more, reload and loading rows are set to full span. The cast requires the list to
        // use StaggeredGridLayoutManager.
        if (viewType == getNoMoreId() || viewType == getReloadId() || viewType == getLoadingId()) {
            holder = super.onCreateViewHolder(parent, viewType);
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
        } else {
            holder = super.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }


    class ViewHolder extends MyViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            // Adds a negative right margin of dp4 and sets full span, so the header covers every
            // column.
            lp.setMargins(0, 0, -MyApp.getInstance().getResources().getDimensionPixelSize(R.dimen.dp4), 0);
            lp.setFullSpan(true);
        }

    }


    public interface PullToZoomRecyclerViewExProvider {
        PullToZoomRecyclerViewEx getPullToZoomRecyclerViewEx();
    }
}
