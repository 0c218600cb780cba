/*
 * Adapter for the forum topic list. It supplies the "topicList" key and the topic list endpoint,
 * and lays out each row with forum_topic_item on a list background with transparent 1-unit
 * dividers. Each row is wrapped in a TopicViewHolder whose getTopic looks up the item at the
 * holder's current adapter position.
 */
package com.evratia.yabiyabi.fragment.forum;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.fragment.AbsEndlessRecyclerFragment;
import com.evratia.yabiyabi.model.TopicData;
import com.evratia.yabiyabi.viewholder.MyViewHolder;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

public class TopicAdapter extends AbsEndlessRecyclerFragment.MyRecyclerAdapter<TopicData> {


    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new HorizontalDividerItemDecoration.Builder(fragment.getActivity()).colorResId(R.color.transparent).size(1).build();
    }


    @Override
    public int getBackgroundColorId() {
        return R.color.list_bg;
    }

    @Override
    protected String getListKey() {
        return "topicList";
    }

    @Override
    protected String getDataName() {
        return "主题";
    }

    @Override
    protected String getApi() {
        return "/v1/forum/topic/list";
    }

    @Override
    public int getDataItemViewType(int position) {
        return R.layout.forum_topic_item;
    }

    @Override
    public MyViewHolder onCreateDataViewHolder(ViewGroup viewGroup, int viewType) {

        // TopicAdapter.this reaches the adapter from inside the anonymous holder subclass. getItem
        // runs when getTopic is called, so the topic follows the row after list changes.
        return new TopicViewHolder(fragment.getActivity().getLayoutInflater().inflate(viewType, viewGroup, false), this) {

            @Override
            public TopicData getTopic() {
                return TopicAdapter.this.getItem(getAdapterPosition());
            }
        };
    }

}
