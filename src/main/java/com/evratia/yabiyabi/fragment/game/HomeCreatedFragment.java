/*
 * Lists games still gathering followers by adding status 0 to the list request, and lets the user
 * follow them from the row. Rows take one of three paths: status 0 games get a follow button and a
 * progress bar, games the user pushed over the start threshold get a bar-only started layout, and
 * everything else falls back to the base adapter's layouts. Following updates the game in place,
 * can flip it to status 1 once the follower count hits MyApp's start threshold, and rebinds the
 * row, which can switch it to the started layout.
 */
package com.evratia.yabiyabi.fragment.game;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evratia.yabiyabi.MyApp;
import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.model.GameData;
import com.evratia.yabiyabi.util.Http;
import com.evratia.yabiyabi.util.MyToast;
import com.evratia.yabiyabi.viewholder.MyViewHolder;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HomeCreatedFragment extends AbsGameListFragment {
    @Override
    protected MyRecyclerAdapter createAdapter() {
        return new TimelineCreatedRecyclerAdapter();
    }

    public static class TimelineCreatedRecyclerAdapter extends AbsGameListFragment.TimelineRecyclerAdapter {

        @Override
        protected RecyclerView.ItemDecoration getItemDecoration() {
            // Spacing between rows is the dp8 dimension converted to pixels, while the divider
            // itself stays transparent.
            return new HorizontalDividerItemDecoration.Builder(fragment.getActivity())
                    .colorResId(R.color.transparent)
                    .size(fragment.getResources().getDimensionPixelSize(R.dimen.dp8))
                    .build();
        }

        @Override
        protected Map<String, Object> getExtraParams() {
            // Starts from the base parameters so anything the parent adds is kept, then restricts
            // the list to status 0.
            Map<String, Object> params = super.getExtraParams();
            params.put("status", 0);
            return params;
        }

        @Override
        public int getDataItemViewType(int position) {
            // Order matters: status is checked first, so a status 0 game never uses the started
            // layout even when startedByMyself is set; a game with status 1 and startedByMyself
            // false reaches the base adapter and gets the invalid or regular layout.
            return getItem(position).status == 0 ?
                    R.layout.game_item_0 :
                    getItem(position).startedByMyself ? R.layout.game_item_1_started : super.getDataItemViewType(position);
        }

        @Override
        public MyViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
            if (viewType == R.layout.game_item_0) {
                return new ViewHolder(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), this);
            } else if (viewType == R.layout.game_item_1_started){
                return new ViewHolderStarted(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), this);
            } else {
                return super.onCreateDataViewHolder(parent, viewType);
            }
        }

        /**
         * Extends the base regular holder, not this adapter's follow holder, so a started row
         * shows the progress bar but has no follow button.
         */
        public static class ViewHolderStarted extends AbsGameListFragment.TimelineRecyclerAdapter.ViewHolder {
            LinearLayout duration;
            View current;

            ViewHolderStarted(View itemView, TimelineRecyclerAdapter adapter) {
                super(itemView, adapter);
                duration = (LinearLayout) itemView.findViewById(R.id.duration);
                current = itemView.findViewById(R.id.current);
            }

            @Override
            public void onBind(int position) {
                super.onBind(position);
                final GameData item = adapter.getItem(getAdapterPosition());
                // The weight sum is the threshold and the filled part's weight is the follower
                // count, so with a threshold of 10 the bar fills 4/10 of the width at 4 followers
                // and all of it at 10.
                duration.setWeightSum(MyApp.getInstance().getGameStartThreshold());
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) current.getLayoutParams();
                layoutParams.weight = item.statistics.followCount;
                current.setLayoutParams(layoutParams);
            }
        }

        public static class ViewHolder extends TimelineRecyclerAdapter.ViewHolder {
            LinearLayout duration;
            View current;
            public TextView percent;
            public TextView follow;

            ViewHolder(View itemView, TimelineRecyclerAdapter adapter) {
                super(itemView, adapter);
                duration = (LinearLayout) itemView.findViewById(R.id.duration);
                current = itemView.findViewById(R.id.current);

                percent = (TextView) itemView.findViewById(R.id.percent);
                follow = (TextView) itemView.findViewById(R.id.follow);
                follow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                            // Follow state and count change locally before the request is sent, so
                            // the row updates at once. A failed request puts them back.
                            final GameData game = getGame();
                            // Status and startedByMyself are copied before any change so onFailure
                            // can restore them; followed and the count need no copy because
                            // undoing them is one more toggle.
                            final int status = game.status;
                            final boolean startedByMyself = game.startedByMyself;
                            getGame().followed = !getGame().followed;
                            getGame().statistics.followCount += getGame().followed ? 1 : -1;

                            // Only a count exactly equal to the threshold after the change starts
                            // the game locally: with a threshold of 10, following at 9 makes it
                            // 10, which sets status 1 and marks the game started by this user.
                            if (getGame().statistics.followCount == MyApp.getInstance().getGameStartThreshold()) {
                                getGame().status = 1;
                                getGame().startedByMyself = true;
                            }

                            // The rebind recomputes the view type, so a game that just reached the
                            // threshold is redrawn with the started layout.
                            adapter.notifyItemChanged(getAdapterPosition());

                            Map<String, Object> params = new HashMap<>();
                            params.put("targetId", getGame()._id);
                            // isCreate carries the new state, true to follow and false to
                            // unfollow.
                            params.put("isCreate", getGame().followed);
                            Http.post(MyApp.getHost() + "/v1/game/follow", params, new Http.Listener() {
                                @Override
                                public void onSuccess(JSONObject json) {
                                }

                                @Override
                                public void onFailure(int errCode, String message) {
                                    // Toggling followed again and applying the same rule to the
                                    // count reverts both: a follow that took the count from 3 to 4
                                    // flips back to unfollowed and returns it to 3.
                                    game.followed = !game.followed;
                                    game.statistics.followCount += game.followed ? 1 : -1;
                                    game.status = status;
                                    game.startedByMyself = startedByMyself;
                                    // By the time the request fails the game's row may have moved,
                                    // so the whole list is refreshed instead of one position.
                                    adapter.notifyDataSetChanged();
                                    MyToast.show(message);
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onBind(int position) {
                super.onBind(position);
                final GameData item = adapter.getItem(getAdapterPosition());
                percent.setText(item.statistics.followCount + "/" + MyApp.getInstance().getGameStartThreshold() + " 人已关注");
                if (item.followed) {
                    follow.setText("已关注");
                    follow.setTextColor(fragment.getResources().getColor(R.color.text_thirdary));
                } else {
                    follow.setText("+ 关注");
                    follow.setTextColor(fragment.getResources().getColor(R.color.sun_flower));
                }

                duration.setWeightSum(MyApp.getInstance().getGameStartThreshold());
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) current.getLayoutParams();
                layoutParams.weight = item.statistics.followCount;
                current.setLayoutParams(layoutParams);
            }
        }
    }

}
