/*
 * Binds a compact white entry card with the entry text, the author's avatar and nickname, and a
 * like control. Tapping the like area flips the entry's liked flag and count in place, redraws the
 * like views and posts the new state to the like endpoint on MyApp's host. Tapping elsewhere on
 * the card opens EntryActivity.
 */
package com.evratia.yabiyabi.viewholder;

import android.app.Fragment;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratia.yabiyabi.EntryActivity;
import com.evratia.yabiyabi.MyApp;
import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.model.EntryData;
import com.evratia.yabiyabi.util.Http;

import java.util.HashMap;
import java.util.Map;

public abstract class EntrySmallViewHolder extends BaseEntryViewHolder {
    public TextView text;
    public ImageView avatar;
    public TextView nickname;
    public ImageView like;
    public View likeWrapper;
    public TextView statistics_likeCount;

    public EntrySmallViewHolder(final View itemView, final Fragment fragment) {
        super(itemView, fragment);

        CardView cardView = (CardView) itemView;
        cardView.setCardBackgroundColor(Color.WHITE);
        text = (TextView) itemView.findViewById(R.id.text);
        avatar = (ImageView) itemView.findViewById(R.id.avatar);
        nickname = (TextView) itemView.findViewById(R.id.nickname);
        statistics_likeCount = (TextView)itemView.findViewById(R.id.statistics_likeCount);
        likeWrapper = itemView.findViewById(R.id.likeWrapper);
        like = (ImageView) itemView.findViewById(R.id.like);

        likeWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: liked false with 4 likes becomes liked true with 5, and a second tap
                // gives false and 4 again. The flag flips first because the count step reads its
                // new value.
                getEntry().liked = !getEntry().liked;
                getEntry().statistics.likeCount += getEntry().liked ? 1 : -1;
                // Only the redraw needs a bound position; the model change and the request happen
                // either way.
                if (getEntryAdapterPosition() != RecyclerView.NO_POSITION) {
                    updateLike(getEntry());
                }
                Map<String, Object> params = new HashMap<>();
                params.put("targetId", getEntry()._id);
                // isCreate carries the new flag, true for a like and false for an unlike; the
                // outcome of the post isn't read here.
                params.put("isCreate", getEntry().liked);
                Http.post(MyApp.getHost() + "/v1/entry/like", params);
            }
        });

        setViewClickable(true);
    }

    public void setViewClickable(final boolean viewClickable) {
        if (viewClickable) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
        // TextUtils.isEmpty treats null as empty too. VISIBLE is set back explicitly because a
        // recycled holder may still have the view hidden.
        if (TextUtils.isEmpty(item.text))
            text.setVisibility(View.GONE);
        else
            text.setVisibility(View.VISIBLE);
        bindView(avatar, item.user.avatar, 20, R.drawable.avatar_round);
        bindView(nickname, item.user.nickname);
        updateLike(item);
    }

    protected void updateLike(EntryData item) {
        // A liked entry always uses liked2; otherwise mediaType 0 picks like2 and any other value
        // picks like_white2.
        if (item.liked) {
            like.setImageResource(R.drawable.liked2);
        } else {
            if (item.mediaType == 0)
                like.setImageResource(R.drawable.like2);
            else
                like.setImageResource(R.drawable.like_white2);
        }
        // A count of 0 shows as empty text instead of 0.
        bindView(statistics_likeCount, item.statistics.likeCount == 0 ? "" : item.statistics.likeCount);
    }
}
