package com.evratia.yabiyabi.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd.processbutton.iml.ActionProcessButton;
import com.evratia.yabiyabi.MyApp;
import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.UserActivity;
import com.evratia.yabiyabi.fragment.AbsEndlessRecyclerFragment;
import com.evratia.yabiyabi.model.UserData;
import com.evratia.yabiyabi.util.Http;

import java.util.HashMap;
import java.util.Map;

public abstract class UserViewHolder extends MyViewHolder {
    public ImageView avatar;
    public TextView nickname;
    public ActionProcessButton follow;
    public AbsEndlessRecyclerFragment fragment;

    public UserViewHolder(View view, final AbsEndlessRecyclerFragment fragment) {
        super(view);
        this.fragment = fragment;

        avatar = (ImageView) view.findViewById(R.id.avatar);
        nickname = (TextView) view.findViewById(R.id.nickname);
        follow = (ActionProcessButton) view.findViewById(R.id.follow);

        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION: the holder is no longer tied to an item, so the click is dropped.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                // Flag and count change together: following adds 1 and unfollowing subtracts 1, so
                // the row shows the new state before the request is sent.
                getUser().followed = !getUser().followed;
                getUser().statistics.followCount +=  getUser().followed ? 1 : -1;
                // The redraw runs onBind again, which sets the button's progress from the flipped
                // flag.
                fragment.mAdapter.notifyItemChanged(getAdapterPosition());
                Map<String, Object> params = new HashMap<>();
                params.put("targetId", getUser()._id);
                // isCreate carries the flag after the flip: true after a follow, false after an
                // unfollow.
                params.put("isCreate", getUser().followed);
                Http.post(MyApp.getHost() + "/v1/user/follow", params);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                UserActivity.start(fragment, getUser());
            }
        });
    }

    public abstract UserData getUser();

    @Override
    public void onBind(int position) {
        super.onBind(position);
        UserData item = getUser();

        bindView(avatar, item.avatar, 20, R.drawable.avatar_round);
        bindView(nickname, item.nickname);

        // The button is hidden on the signed-in user's own row, or when a subclass turns it off.
        if (! TextUtils.equals(item._id, MyApp.getInstance().getUserData()._id) && isShowFollow()) {
            follow.setVisibility(View.VISIBLE);

            // Progress 100 draws the followed state and 0 the unfollowed one.
            if (item.followed) {
                follow.setProgress(100);
            } else {
                follow.setProgress(0);
            }
        } else {
            follow.setVisibility(View.GONE);
        }
    }

    /**
     * Default shows the button; subclasses override this to hide it.
     */
    public boolean isShowFollow() {
        return true;
    }
}
