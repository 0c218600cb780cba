/*
 * Configures the adapter shared by the game list screens: transparent one-pixel dividers, the list
 * background, the game list endpoint with its list key, and a row layout chosen per game.
 * Subclasses change createAdapter or getExtraParams to filter the same endpoint by status.
 */
package com.evratia.yabiyabi.fragment.game;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.fragment.AbsEndlessRecyclerFragment;
import com.evratia.yabiyabi.model.GameData;
import com.evratia.yabiyabi.viewholder.GameViewHolder;
import com.evratia.yabiyabi.viewholder.InvalidGameViewHolder;
import com.evratia.yabiyabi.viewholder.MyViewHolder;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

public abstract class AbsGameListFragment extends AbsEndlessRecyclerFragment {
    @Override
    protected MyRecyclerAdapter createAdapter() {
        return new TimelineRecyclerAdapter();
    }

    public static class TimelineRecyclerAdapter extends MyRecyclerAdapter<GameData> {
        @Override
        protected RecyclerView.ItemDecoration getItemDecoration() {
            // A transparent 1-pixel divider only adds spacing between rows and lets the list
            // background show through.
            return new HorizontalDividerItemDecoration.Builder(fragment.getActivity())
                    .colorResId(R.color.transparent)
                    .size(1)
                    .build();
        }

        @Override
        public int getBackgroundColorId() {
            return R.color.list_bg;
        }

        @Override
        protected String getListKey() {
            return "gameList";
        }

        @Override
        protected String getDataName() {
            return "比赛";
        }

        @Override
        protected String getApi() {
            return "/v1/game/list";
        }

        @Override
        public int getDataItemViewType(int position) {
            // The layout resource id doubles as the view type, so onCreateDataViewHolder can
            // inflate the type directly; games flagged invalid get their own layout.
            return getItem(position).invalid ? R.layout.game_item_invalid : R.layout.game_item;
        }

        @Override
        public MyViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
            // Any type other than the invalid layout falls to the regular game holder, so
            // subclasses that add layouts must handle them before calling this.
            if (viewType == R.layout.game_item_invalid) {
                return new ViewHolderInvalid(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), this);
            } else {
                return new ViewHolder(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), this);
            }
        }

        public static class ViewHolderInvalid extends InvalidGameViewHolder {
            TimelineRecyclerAdapter adapter;

            ViewHolderInvalid(View view, TimelineRecyclerAdapter adapter) {
                super(view, adapter.fragment);
                this.adapter = adapter;
            }

            @Override
            public GameData getGame() {
                // Looks the game up by the holder's current adapter position on each call, so the
                // result follows item moves and recycling.
                return adapter.getItem(getAdapterPosition());
            }
        }

        /**
         * Both holders pass the adapter's fragment to their base class and keep the adapter only
         * to resolve their game.
         */
        public static class ViewHolder extends GameViewHolder {
            public TimelineRecyclerAdapter adapter;

            ViewHolder(View itemView, TimelineRecyclerAdapter adapter) {
                super(itemView, adapter.fragment);
                this.adapter = adapter;
            }

            @Override
            public GameData getGame() {
                return adapter.getItem(getAdapterPosition());
            }

        }
    }
}
