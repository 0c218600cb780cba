/*
 * Configures the generic endless-list adapter for EntryData and maps each entry to one of five
 * item layouts, each with its own holder type. getDataItemViewType picks a layout resource id, and
 * that id then serves as the viewType that onCreateDataViewHolder inflates and wraps in the
 * matching holder. Every holder keeps a reference to this adapter and looks up its item by current
 * adapter position instead of storing the entry. The two game hooks are read once in each holder's
 * constructor. Subclasses still supply the API and any other abstract parts.
 */
package com.evratia.yabiyabi.fragment.entry;

import android.view.View;
import android.view.ViewGroup;

import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.fragment.AbsEndlessRecyclerFragment;
import com.evratia.yabiyabi.model.EntryData;
import com.evratia.yabiyabi.viewholder.AudioEntryViewHolder;
import com.evratia.yabiyabi.viewholder.EntryViewHolder;
import com.evratia.yabiyabi.viewholder.ImageEntryViewHolder;
import com.evratia.yabiyabi.viewholder.InvalidEntryViewHolder;
import com.evratia.yabiyabi.viewholder.MyViewHolder;
import com.evratia.yabiyabi.viewholder.VideoEntryViewHolder;

public abstract class EntryAdapter extends AbsEndlessRecyclerFragment.MyRecyclerAdapter<EntryData> {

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
     * Hook for subclasses: returning true makes each holder built by this adapter hide its
     * game_title_wrapper. It is read only in holder constructors, so changing the answer later
     * affects only holders created afterwards.
     */
    protected boolean needHideAllGame() {
        return false;
    }

    /**
     * Hook for subclasses: returning true sets each new holder's game_title to the text_thirdary
     * colour. Like needHideAllGame, it is read only when a holder is constructed.
     */
    protected boolean needDisableAllGame() {
        return false;
    }

    /**
     * 根据作品是否无效及媒体类型返回不同的Layout，这个方法如果被重写，则onCreateDataViewHolder方法也需要修改
     *
     * @param position 要显示的数据，是指EntryData在数据列表中的位置编号
     */
    @Override
    public int getDataItemViewType(int position) {
        // The invalid flag is checked before mediaType, so an invalid entry always gets the
        // invalid layout whatever its media type.
        if (getItem(position).invalid){
            return R.layout.entry_item_invalid;
        }
        // Any mediaType other than 1, 2 or 3 falls through to entry_item. For example, a valid
        // entry with mediaType 2 gives entry_item_2, which onCreateDataViewHolder turns into the
        // audio holder ViewHolder2.
        switch (getItem(position).mediaType) {
            case 1:
                return R.layout.entry_item_1;
            case 2:
                return R.layout.entry_item_2;
            case 3:
                return R.layout.entry_item_3;
        }
        return R.layout.entry_item;
    }

    /**
     * 通过getDataItemViewType获取Layout生成的ViewHolder对象，此方法可以被重写
     *
     * @return 返回数据对应的ViewHolder，参数是getDataItemViewType返回的值
     */
    @Override
    public MyViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {

        EntryViewHolder viewHolder;
        // The view type is itself a layout id, so each case inflates viewType unchanged.
        // entry_item_invalid has no case of its own and reaches default. Any other unlisted id
        // would also get a ViewHolderInvalid.
        switch (viewType) {
            default:
                // Inflating with attachToRoot false takes layout params from the parent but leaves
                // attaching the row to RecyclerView.
                return new ViewHolderInvalid(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), this);
            case R.layout.entry_item:
                viewHolder = new ViewHolder(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), this);
                break;
            case R.layout.entry_item_1:
                viewHolder = new ViewHolder1(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), this);
                break;
            case R.layout.entry_item_2:
                viewHolder = new ViewHolder2(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), this);
                break;
            case R.layout.entry_item_3:
                viewHolder = new ViewHolder3(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), this);
                break;
        }

        return viewHolder;
    }

    /**
     * 默认的ViewHolder容器
     */
    public static class ViewHolder extends EntryViewHolder {

        /**
         * Back-reference used by getEntry and by the constructor's hook checks.
         */
        EntryAdapter adapter;

        ViewHolder(View view, EntryAdapter adapter) {
            super(view, adapter.fragment);
            this.adapter = adapter;
            // The hooks are applied here and not on bind, so a recycled holder keeps this look for
            // its whole life.
            if (adapter.needHideAllGame()) {
                game_title_wrapper.setVisibility(View.GONE);
            }
            if (adapter.needDisableAllGame()) {
                game_title.setTextColor(fragment.getResources().getColor(R.color.text_thirdary));
            }
        }

        @Override
        public EntryData getEntry() {
            // Resolves the entry at the holder's current adapter position, so after rows are
            // inserted or removed above it, it still returns the row it is showing.
            return adapter.getItem(getAdapterPosition());
        }
    }

    /**
     * 图片布局
     */
    public static class ViewHolder1 extends ImageEntryViewHolder {

        EntryAdapter adapter;

        /**
         * Same setup as ViewHolder, on top of the image holder.
         */
        ViewHolder1(View view, EntryAdapter adapter) {
            super(view, adapter.fragment);
            this.adapter = adapter;
            if (adapter.needHideAllGame()) {
                game_title_wrapper.setVisibility(View.GONE);
            }
            if (adapter.needDisableAllGame()) {
                game_title.setTextColor(fragment.getResources().getColor(R.color.text_thirdary));
            }
        }

        @Override
        public EntryData getEntry() {
            return adapter.getItem(getAdapterPosition());
        }

    }

    /**
     * 音频布局
     */
    public static class ViewHolder2 extends AudioEntryViewHolder {

        EntryAdapter adapter;

        /**
         * Same setup as ViewHolder, on top of the audio holder that UserEntryFragment rebinds on
         * resume.
         */
        ViewHolder2(View view, EntryAdapter adapter) {
            super(view, adapter.fragment);
            this.adapter = adapter;
            if (adapter.needHideAllGame()) {
                game_title_wrapper.setVisibility(View.GONE);
            }
            if (adapter.needDisableAllGame()) {
                game_title.setTextColor(fragment.getResources().getColor(R.color.text_thirdary));
            }
        }

        @Override
        public EntryData getEntry() {
            return adapter.getItem(getAdapterPosition());
        }

    }

    /**
     * 视频布局
     */
    public static class ViewHolder3 extends VideoEntryViewHolder {

        EntryAdapter adapter;

        ViewHolder3(View view, EntryAdapter adapter) {
            // Only this holder also receives the fragment's mediaStopperContainer, passed to the
            // video holder's constructor.
            super(view, adapter.fragment, adapter.fragment.mediaStopperContainer);
            this.adapter = adapter;
            if (adapter.needHideAllGame()) {
                game_title_wrapper.setVisibility(View.GONE);
            }
            if (adapter.needDisableAllGame()) {
                game_title.setTextColor(fragment.getResources().getColor(R.color.text_thirdary));
            }
        }

        @Override
        public EntryData getEntry() {
            return adapter.getItem(getAdapterPosition());
        }

    }

    /**
     * 无效作品的布局
     */
    public static class ViewHolderInvalid extends InvalidEntryViewHolder {

        EntryAdapter adapter;

        /**
         * The invalid holder applies the same game hooks as the media holders.
         */
        ViewHolderInvalid(View view, EntryAdapter adapter) {
            super(view, adapter.fragment);
            this.adapter = adapter;
            if (adapter.needHideAllGame()) {
                game_title_wrapper.setVisibility(View.GONE);
            }
            if (adapter.needDisableAllGame()) {
                game_title.setTextColor(fragment.getResources().getColor(R.color.text_thirdary));
            }
        }

        @Override
        public EntryData getEntry() {
            return adapter.getItem(getAdapterPosition());
        }

    }

}
