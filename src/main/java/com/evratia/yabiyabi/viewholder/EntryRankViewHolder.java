/*
 * Binds a ranked entry card: the entry text, the game title wrapped in '#', the rank with an
 * English ordinal suffix, the game's entry count and the like count. Tapping the card opens
 * EntryActivity for the entry.
 */
package com.evratia.yabiyabi.viewholder;

import android.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.evratia.yabiyabi.EntryActivity;
import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.model.EntryData;

public abstract class EntryRankViewHolder extends BaseEntryViewHolder {
    public TextView text;
    public TextView game_title;
    TextView rank;
    TextView rankSuffix;
    TextView game_entryCount;
    public TextView statistics_likeCount;

    public EntryRankViewHolder(final View itemView, final Fragment fragment) {
        super(itemView, fragment);

        CardView cardView = (CardView) itemView;
        cardView.setCardBackgroundColor(fragment.getResources().getColor(R.color.list_bg_light));
        text = (TextView) itemView.findViewById(R.id.text);
        game_title = (TextView) itemView.findViewById(R.id.game_title);
        rank = (TextView) itemView.findViewById(R.id.rank);
        rankSuffix = (TextView) itemView.findViewById(R.id.rankSuffix);
        game_entryCount = (TextView) itemView.findViewById(R.id.game_entryCount);
        statistics_likeCount = (TextView)itemView.findViewById(R.id.statistics_likeCount);

        // Cards start out clickable, and setViewClickable(false) removes the listener.
        setViewClickable(true);
    }

    public void setViewClickable(final boolean viewClickable) {
        if (viewClickable) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap that arrives after the holder has lost its adapter position is
                    // ignored.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        EntryActivity.start (fragment, getEntry());
                    }
                }
            });
        } else {
            itemView.setOnClickListener(null);
        }
    }

    @Override
    public void onBind(final int position) {
        super.onBind(position);
        EntryData item = getEntry();

        bindView(text, item.text);
        bindView(game_title, "#" + item.game.title + "#");
        bindView(rank, item.rank);
        // Ranks below 10 get 15 dip text and a suffix (1 gives st, 2 gives nd, 3 gives rd, 4 to 9
        // give th), while rank 12 gets 13 dip and an empty suffix. Both branches set size and
        // suffix, so a recycled holder never keeps the previous row's values.
        if (item.rank < 10) {
            rank.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            if (item.rank == 1)
                bindView(rankSuffix, "st");
            else if (item.rank == 2)
                bindView(rankSuffix, "nd");
            else if (item.rank == 3)
                bindView(rankSuffix, "rd");
            else
                bindView(rankSuffix, "th");
        } else {
            rank.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            bindView(rankSuffix, "");
        }
        bindView(game_entryCount, item.game.entryCount);
        updateLike(item);
    }

    protected void updateLike(EntryData item) {
        // A count of 0 shows as empty text instead of 0.
        bindView(statistics_likeCount, item.statistics.likeCount == 0 ? "" : item.statistics.likeCount);
    }
}
