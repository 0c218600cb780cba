/*
 * Shows one forum topic row and routes its taps: the row opens the topic, the avatar and nickname
 * open the author's profile, the thumbnail opens the full image, and the menu button offers report
 * or delete. Subclasses supply the topic through getTopic, and each listener calls it at click
 * time instead of capturing it at construction, so a recycled holder acts on the row it shows when
 * tapped. onBind fills the views from that same topic through MyViewHolder's bindView helpers.
 */
package com.evratia.yabiyabi.fragment.forum;

import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratia.yabiyabi.ForumTopicActivity;
import com.evratia.yabiyabi.MyApp;
import com.evratia.yabiyabi.PopupActivity;
import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.UserActivity;
import com.evratia.yabiyabi.fragment.AbsEndlessRecyclerFragment;
import com.evratia.yabiyabi.model.TopicData;
import com.evratia.yabiyabi.util.Delete;
import com.evratia.yabiyabi.util.Report;
import com.evratia.yabiyabi.viewholder.MyViewHolder;

public abstract class TopicViewHolder extends MyViewHolder {
    AbsEndlessRecyclerFragment.MyRecyclerAdapter adapter;

    public TopicViewHolder(View itemView, final AbsEndlessRecyclerFragment.MyRecyclerAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION means the holder was removed or its item is waiting for a layout
                // update, so getTopic would have no valid item to resolve and the tap is ignored.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    ForumTopicActivity.start(adapter.fragment, getTopic());
                }
            }
        });
        avatar = (ImageView) itemView.findViewById(R.id.avatar);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    UserActivity.start(adapter.fragment, getTopic().user);
                }
            }
        });
        nickname = (TextView) itemView.findViewById(R.id.nickname);
        nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    UserActivity.start(adapter.fragment, getTopic().user);
                }
            }
        });
        content = (TextView) itemView.findViewById(R.id.content);
        imageThumb = (ImageView) itemView.findViewById(R.id.imageThumb);
        imageThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    PopupActivity.start(adapter.fragment, getTopic().image);
                }
            }
        });
        time = (TextView) itemView.findViewById(R.id.time);
        menu = itemView.findViewById(R.id.menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    PopupMenu popupMenu = new PopupMenu(adapter.fragment.getActivity(), menu, Gravity.RIGHT);
                    final TopicData item = getTopic();
                    // TextUtils.equals compares the two ids null-safely; a match means the
                    // signed-in user wrote this topic and gets the self menu layout instead of the
                    // general one.
                    if (TextUtils.equals(MyApp.getInstance().getUserData()._id, item.user._id)){
                        popupMenu.inflate(R.menu.popup_game_comment_self);
                    }else{
                        popupMenu.inflate(R.menu.popup_game_comment);
                    }
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // One switch serves both menu layouts; any item id other than report
                            // or delete does nothing here.
                            switch (menuItem.getItemId()) {
                                case R.id.report:
                                    Report.show(adapter.fragment.getActivity(), item);
                                    break;
                                case R.id.delete:
                                    Delete.show(adapter.fragment.getActivity(), item);
                                    break;
                            }
                            return false;
                        }
                    });
                    popupMenu.show();
                }
            }
        });
        commentCount = (TextView) itemView.findViewById(R.id.commentCount);
    }

    /**
     * Implementations map the holder's current adapter position to its topic, and both onBind and
     * every click listener depend on it.
     */
    public abstract TopicData getTopic();

    @Override
    public void onBind(int position) {
        super.onBind(position);
        TopicData item = getTopic();
        bindView(avatar, item.user.avatar, 20, R.drawable.avatar_round);
        bindView(nickname, item.user.nickname);
        bindView(content, item.content);

        // Holders are recycled, so visibility is set in both branches; otherwise a row without a
        // thumbnail could keep a visible image from an earlier row, or a row with one could stay
        // hidden.
        if (TextUtils.isEmpty(item.imageThumb)) {
            imageThumb.setVisibility(View.GONE);
        } else {
            imageThumb.setVisibility(View.VISIBLE);
            bindView(imageThumb, item.imageThumb);
        }

        bindView(time, item.createTime);
        // A zero count binds an empty string instead of "0"; any other count, for example 3, is
        // passed as the number itself.
        bindView(commentCount, item.statistics.commentCount == 0 ? "" : item.statistics.commentCount);
    }

    /**
     * Each view is looked up once in the constructor and reused for every bind.
     */
    ImageView avatar;
    TextView nickname;
    TextView content;
    ImageView imageThumb;
    TextView time;
    View menu;
    TextView commentCount;
}
