/*
 * A compact counterpart to EntryAdapter, with the same background, list key and data name. It uses
 * the same rule of the invalid flag first and then mediaType, but picks the small layouts and
 * small holder types. It has no game-title hooks, so its holders only store the adapter and look
 * up their item by adapter position. Its video holder gets just the fragment, with no media
 * stopper container.
 */
package com.evratia.yabiyabi.fragment.entry;

import android.view.View;
import android.view.ViewGroup;

import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.fragment.AbsEndlessRecyclerFragment;
import com.evratia.yabiyabi.model.EntryData;
import com.evratia.yabiyabi.viewholder.AudioEntrySmallViewHolder;
import com.evratia.yabiyabi.viewholder.EntrySmallViewHolder;
import com.evratia.yabiyabi.viewholder.ImageEntrySmallViewHolder;
import com.evratia.yabiyabi.viewholder.InvalidEntrySmallViewHolder;
import com.evratia.yabiyabi.viewholder.MyViewHolder;
import com.evratia.yabiyabi.viewholder.VideoEntrySmallViewHolder;

public abstract class EntrySmallAdapter extends AbsEndlessRecyclerFragment.MyRecyclerAdapter<EntryData> {

    @Override
    public int getBackgroundColorId() {
        return R.color.list_bg;
    }

    @Override
    protected String getListKey() {
        return "entryList";
    }

    @Override
    protected String getDataName() {
        return "作品";
    }

    /**
     * 根据作品是否无效及媒体类型返回不同的Layout，这个方法如果被重写，则onCreateDataViewHolder方法也需要修改
     *
     * @param position 要显示的数据，是指EntryData在数据列表中的位置编号
     */
    @Override
    public int getDataItemViewType(int position) {
        // As in EntryAdapter, invalid takes priority over mediaType.
        if (getItem(position).invalid){
            return R.layout.entry_item_small_invalid;
        }
        // mediaType 1, 2 and 3 select the image, audio and video small layouts. Anything else,
        // such as 0, gives entry_item_small.
        switch (getItem(position).mediaType) {
            case 1:
                return R.layout.entry_item_small_1;
            case 2:
                return R.layout.entry_item_small_2;
            case 3:
                return R.layout.entry_item_small_3;
        }
        return R.layout.entry_item_small;
    }

    /**
     * 通过getDataItemViewType获取Layout生成的ViewHolder对象，此方法可以被重写
     *
     * @return 返回数据对应的ViewHolder，参数是getDataItemViewType返回的值
     */
    @Override
    public MyViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {

        EntrySmallViewHolder viewHolder;
        // viewType is the layout id from getDataItemViewType, inflated directly.
        // entry_item_small_invalid and any unlisted id go to default.
        switch (viewType) {
            default:
                // Returned directly rather than through viewHolder, unlike the other cases.
                return new ViewHolderInvalid(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), this);
            case R.layout.entry_item_small:
                viewHolder = new ViewHolder(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), this);
                break;
            case R.layout.entry_item_small_1:
                viewHolder = new ViewHolder1(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), this);
                break;
            case R.layout.entry_item_small_2:
                viewHolder = new ViewHolder2(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), this);
                break;
            case R.layout.entry_item_small_3:
                viewHolder = new ViewHolder3(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), this);
                break;
        }
        return viewHolder;
    }

    /**
     * 默认的ViewHolder容器
     */
    public static class ViewHolder extends EntrySmallViewHolder {

        /**
         * Only used to look up the bound item. Small holders apply no per-adapter view tweaks.
         */
        EntrySmallAdapter adapter;

        ViewHolder(View view, EntrySmallAdapter adapter) {
            super(view, adapter.fragment);
            this.adapter = adapter;
        }

        @Override
        public EntryData getEntry() {
            // Reads the entry at the holder's current adapter position each time, so it follows
            // the row through list changes.
            return adapter.getItem(getAdapterPosition());
        }
    }

    /**
     * 图片布局
     */
    public static class ViewHolder1 extends ImageEntrySmallViewHolder {

        EntrySmallAdapter adapter;

        ViewHolder1(View view, EntrySmallAdapter adapter) {
            super(view, adapter.fragment);
            this.adapter = adapter;
        }

        @Override
        public EntryData getEntry() {
            return adapter.getItem(getAdapterPosition());
        }

    }

    /**
     * 音频布局
     */
    public static class ViewHolder2 extends AudioEntrySmallViewHolder {


        EntrySmallAdapter adapter;

        ViewHolder2(View view, EntrySmallAdapter adapter) {
            super(view, adapter.fragment);
            this.adapter = adapter;
        }

        @Override
        public EntryData getEntry() {
            return adapter.getItem(getAdapterPosition());
        }

    }

    /**
     * 视频布局
     */
    public static class ViewHolder3 extends VideoEntrySmallViewHolder {

        EntrySmallAdapter adapter;

        ViewHolder3(View view, EntrySmallAdapter adapter) {
            // Unlike EntryAdapter's video holder, no mediaStopperContainer is passed.
            super(view, adapter.fragment);
            this.adapter = adapter;
        }

        @Override
        public EntryData getEntry() {
            return adapter.getItem(getAdapterPosition());
        }

    }

    /**
     * 无效作品的布局
     */
    public static class ViewHolderInvalid extends InvalidEntrySmallViewHolder {

        EntrySmallAdapter adapter;

        ViewHolderInvalid(View view, EntrySmallAdapter adapter) {
            super(view, adapter.fragment);
            this.adapter = adapter;
        }

        @Override
        public EntryData getEntry() {
            return adapter.getItem(getAdapterPosition());
        }

    }
}
