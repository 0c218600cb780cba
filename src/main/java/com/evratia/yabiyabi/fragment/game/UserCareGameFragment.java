/*
 * Shows a non-endless list of games loaded from "/v1/game/list/unread" under the key "unreadList",
 * with each row drawn by the nested ViewHolder. Tapping a row opens GameActivity, clears that
 * row's event and unread count, and, when the game's status is above zero, stores the row in the
 * adapter's item field. The next refresh, which onResume triggers, reads that field, moves the row
 * to the front or removes it, clears the field, and then calls the superclass refresh. The item
 * field is the only state shared between the click handler and refresh.
 */
package com.evratia.yabiyabi.fragment.game;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratia.yabiyabi.GameActivity;
import com.evratia.yabiyabi.MyApp;
import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.model.GameData;
import com.evratia.yabiyabi.model.GameUnreadData;
import com.evratia.yabiyabi.viewholder.GameViewHolder;
import com.evratia.yabiyabi.viewholder.MyViewHolder;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

public class UserCareGameFragment extends AbsGameListFragment {

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume means that returning from GameActivity reorders the row that
        // was opened there before the list reloads.
        mAdapter.refresh(true);
    }

    @Override
    protected MyRecyclerAdapter createAdapter() {
        return new GameCareAdapter();
    }

    public static class GameCareAdapter extends MyRecyclerAdapter<GameUnreadData> {
        @Override
        protected boolean isEndless() {
            return false;
        }


        /**
         * Only the click handler sets this, and only for games whose status is above zero. refresh
         * consumes it and resets it to null, so each tap reorders at most one row, at most once.
         */
        GameUnreadData item;

        @Override
        public boolean refresh(boolean background) {
            // Move the last opened item to the top, or drop it when its status is 2 or it became invalid
            if (item != null) {
                // indexOf matches by equals. If the item is no longer in mData, the result is -1
                // and nothing moves, but the field is still cleared below.
                int index = mData.indexOf(item);
                if (index > -1) {
                    mData.remove(index);
                    // For example, an item at index 3 with status 1 that is not invalid ends up at
                    // index 0. The same item with status 2 is removed and not added back.
                    if (item.game.status != 2 && !item.invalid) {
                        mData.add(0, item);
                    }
                    notifyDataSetChanged();

                }
                item = null;
            }


            // The local reordering runs before the superclass refresh, and that call's result is
            // returned unchanged.
            return super.refresh(background);

        }

        @Override
        protected RecyclerView.ItemDecoration getItemDecoration() {
            // Builds a 1 pixel divider in the list_bg colour, inset on the left by the dp96
            // dimension and not inset on the right.
            return new HorizontalDividerItemDecoration.Builder(fragment.getActivity())
                    .margin(fragment.getResources().getDimensionPixelSize(R.dimen.dp96), 0)
                    .colorResId(R.color.list_bg)
                    .size(1)
                    .build();
        }

        @Override
        protected String getListKey() {
            return "unreadList";
        }

        @Override
        protected String getDataName() {
            return "比赛";
        }

        @Override
        protected String getApi() {
            return "/v1/game/list/unread";
        }

        @Override
        public int getDataItemViewType(int position) {
            return R.layout.game_item_care;
        }

        @Override
        public MyViewHolder onCreateDataViewHolder(ViewGroup parent,    int viewType) {
            // viewType is the layout resource id returned by getDataItemViewType, so it is
            // inflated directly.
            return new ViewHolder(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), this);
        }

        public static class ViewHolder extends GameViewHolder {
            GameCareAdapter adapter;

            TextView unreadCount;
            TextView statistics_followCount;
            View event_2;
            ImageView topEntry_0_avatar;

            ViewHolder(View view, GameCareAdapter adapter) {
                super(view, adapter.fragment);
                this.adapter = adapter;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks on a row whose adapter position is NO_POSITION are ignored,
                        // because getGame and getItem both need a valid position.
                        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                            GameActivity.start(fragment, getGame(), true);
                            GameUnreadData item = adapter.getItem(getAdapterPosition());
                            // Only games with a status above zero are remembered for reordering,
                            // so status 0 rows stay where they are after a refresh.
                            if (getGame().status > 0) {
                                adapter.item = item;
                            }
                            // Zeroing event and unreadCount and then rebinding hides the badge at
                            // once, because onBind's case 0 shows nothing when the count is zero.
                            item.event = 0;
                            item.unreadCount = 0;
                            adapter.notifyDataSetChanged();
                        }
                    }
                });


                unreadCount = (TextView) view.findViewById(R.id.unreadCount);
                statistics_followCount = (TextView) view.findViewById(R.id.statistics_followCount);
                event_2 = view.findViewById(R.id.event_2);
                topEntry_0_avatar = (ImageView) view.findViewById(R.id.topEntry_0_avatar);

            }

            @Override
            public GameData getGame() {
                // Reads the row at the holder's current adapter position, so the result follows
                // whatever row the holder is showing now.
                return adapter.getItem(getAdapterPosition()).game;
            }

            @Override
            public void onBind(int position) {
                super.onBind(position);
                GameUnreadData item = adapter.getItem(position);


                // Status 0 shows follow progress as followCount and the app's start threshold,
                // separated by a slash. For example, 3 followers with a threshold of 10 shows
                // "3/10".
                if (item.game.status == 0) {
                    statistics_followCount.setVisibility(View.VISIBLE);
                    bindView(statistics_followCount, item.game.statistics.followCount + "/" + MyApp.getInstance().getGameStartThreshold());
                } else {
                    statistics_followCount.setVisibility(View.GONE);
                }

                // Recycled holders may still show views from an earlier row, so both are hidden
                // first and each case re-shows only what it needs. Event values other than 0, 1
                // and 2 show neither view.
                unreadCount.setVisibility(View.GONE);
                event_2.setVisibility(View.GONE);
                switch (item.event) {
                    case 0:
                        if (item.unreadCount > 0) {
                            unreadCount.setVisibility(View.VISIBLE);
                            bindView(unreadCount, item.unreadCount);
                        }
                        break;
                    case 1:
                        // Event 1 always shows the badge and falls back to "NEW" when the count is
                        // zero. Event 0 shows the badge only for a positive count.
                        unreadCount.setVisibility(View.VISIBLE);
                        if (item.unreadCount > 0) {
                            bindView(unreadCount, item.unreadCount);
                        } else {
                            bindView(unreadCount, "NEW");
                        }
                        break;
                    case 2:
                        event_2.setVisibility(View.VISIBLE);
                        // Only the first top entry's avatar is bound, and only when the list is
                        // not empty.
                        if (item.game.topEntryList.size() > 0) {
                            bindView(topEntry_0_avatar, item.game.topEntryList.get(0).user.avatar, 12, R.drawable.avatar_round);
                        }

                        break;
                }

                // Event 3 switches the title to the text_thirdary colour. Every other event resets
                // it to the normal text colour so that a recycled holder does not keep the dimmed
                // colour.
                if(item.event ==3){
                    title.setTextColor(fragment.getResources().getColor(R.color.text_thirdary));
                }else{
                    title.setTextColor(fragment.getResources().getColor(R.color.text));
                }
            }
        }
    }
}
