/*
 * Base for comment lists that load more as the user scrolls. Its adapter chooses a reply or plain
 * row layout for each item. Both holder types wire up the same taps: the row goes to an
 * overridable hook, the avatar and nickname open the author's profile, and the overflow menu
 * offers report or delete. The like button flips the item's local state, redraws the row, and then
 * posts to the endpoint the subclass supplies through getLikeApi.
 */
package com.evratia.yabiyabi.fragment.comment;

import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratia.yabiyabi.MyApp;
import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.UserActivity;
import com.evratia.yabiyabi.fragment.AbsEndlessRecyclerFragment;
import com.evratia.yabiyabi.model.CommentData;
import com.evratia.yabiyabi.util.Delete;
import com.evratia.yabiyabi.util.Http;
import com.evratia.yabiyabi.util.Report;
import com.evratia.yabiyabi.viewholder.MyViewHolder;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.HashMap;
import java.util.Map;

public abstract class AbsCommentListFragment extends AbsEndlessRecyclerFragment {

    public AbsCommentListFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.entry;
    }


    /**
     * T is bound to CommentData, so the holders can read user, content, statistics and
     * replyComment from any item.
     */
    public static abstract class CommentRecyclerAdapter <T extends CommentData> extends MyRecyclerAdapter <T> {


        @Override
        protected RecyclerView.ItemDecoration getItemDecoration() {

            // A transparent divider of size 1 leaves a thin gap between rows instead of a visible
            // line.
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

            return "commentList";
        }

        @Override
        protected String getDataName() {

            return "评论";
        }

        @Override
        public int getDataItemViewType(int position) {
            // The layout resource id doubles as the view type, which lets onCreateDataViewHolder
            // inflate viewType directly. Every item must have a non-null replyComment. A non-null
            // replyComment._id marks the item as a reply.
            int dataItemViewType = R.layout.comment_item;

            if (getItem(position).replyComment._id != null) {
                dataItemViewType = R.layout.comment_item_1;
            }
            return dataItemViewType;
        }

        @Override
        public MyViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
            ViewHolder viewHolder;

            // The reply layout gets ViewHolder1. Every other type, including the plain layout,
            // gets the base ViewHolder.
            switch (viewType) {
                case R.layout.comment_item_1:
                    viewHolder = new ViewHolder1(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), this);
                    break;
                default:
                    viewHolder = new ViewHolder(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), this);
                    break;
            }

            return viewHolder;
        }

        /**
         * Does nothing by default. Subclasses override it to react to a tap on a whole row; it
         * receives a position that has already been checked.
         */
        protected void onCommentClick(int adapterPosition) {
        }

        /**
         * A reply row binds like a plain one and then rewrites the content. For example, a reply
         * to "A" saying "hi" shows "回复 A：hi".
         */
        public static class ViewHolder1 extends ViewHolder {

            public ViewHolder1(View itemView, CommentRecyclerAdapter<? extends CommentData> adapter) {
                super(itemView, adapter);
            }

            @Override
            public void onBind(int position) {
                // The base bind must run first, or it would overwrite the content with the bare
                // text and drop the reply prefix.
                super.onBind(position);

                CommentData item = adapter.getItem(position);
                bindView(content, "回复 " + item.replyComment.nickname + "：" + item.content);
            }
        }

        public static class ViewHolder extends MyViewHolder {

            ImageView avatar;
            TextView nickname;
            TextView content;
            TextView time;

            View menu;

            TextView likeCount;
            ImageView like;

            /**
             * Holders read items through the adapter when a click happens instead of keeping the
             * item from bind time. Because of this, a click after the list shifts still acts on
             * the current item at that position.
             */
            CommentRecyclerAdapter<? extends CommentData> adapter;

            public ViewHolder(View itemView, final CommentRecyclerAdapter<? extends CommentData> adapter) {
                super(itemView);
                this.adapter = adapter;

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // NO_POSITION means the holder is no longer tied to an adapter position,
                        // for example during removal. Passing it on would ask for an item that
                        // doesn't exist.
                        if (ViewHolder.this.getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }

                        adapter.onCommentClick(ViewHolder.this.getAdapterPosition());
                    }
                });


                avatar = (ImageView) itemView.findViewById(R.id.avatar);
                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Same position guard as the row tap. It stops getItem(NO_POSITION).
                        if (ViewHolder.this.getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }

                        // Opens the profile of the comment's author.
                        UserActivity.start(adapter.fragment, adapter.getItem(ViewHolder.this.getAdapterPosition()).user);
                    }
                });

                nickname = (TextView) itemView.findViewById(R.id.nickname);
                // Tapping the nickname does the same as tapping the avatar.
                nickname.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (ViewHolder.this.getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }

                        UserActivity.start(adapter.fragment, adapter.getItem(ViewHolder.this.getAdapterPosition()).user);
                    }
                });

                content = (TextView) itemView.findViewById(R.id.content);
                time = (TextView) itemView.findViewById(R.id.time);

                menu = itemView.findViewById(R.id.menu);
                menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (ViewHolder.this.getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }

                        // The popup is anchored to the overflow view and aligned to its right
                        // edge.
                        PopupMenu popupMenu = new PopupMenu(adapter.fragment.getActivity(), menu, Gravity.RIGHT);

                        final CommentData item = adapter.getItem(ViewHolder.this.getAdapterPosition());
                        // The author gets the self menu and everyone else gets the other menu.
                        // TextUtils.equals also returns true when both ids are null.
                        if (TextUtils.equals(MyApp.getInstance().getUserData()._id, item.user._id)) {
                            popupMenu.inflate(R.menu.popup_game_comment_self);
                        }else {
                            popupMenu.inflate(R.menu.popup_game_comment);
                        }
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                switch (menuItem.getItemId()) {
                                    case R.id.report:
                                        Report.show(adapter.fragment.getActivity(), item);
                                        break;

                                    case R.id.delete:
                                        Delete.show(adapter.fragment.getActivity(), item);
                                        break;

                                    default:
                                        break;
                                }
                                return false;
                            }
                        });
                        popupMenu.show();
                    }
                });


                likeCount = (TextView) itemView.findViewById(R.id.likeCount);

                like = (ImageView) itemView.findViewById(R.id.like);
                // The like view is optional. Only layouts that contain it get the toggle, and
                // onBind checks it the same way.
                if (like != null) {
                    like.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (ViewHolder.this.getAdapterPosition() == RecyclerView.NO_POSITION) {
                                return;
                            }

                            final CommentData item = adapter.getItem(ViewHolder.this.getAdapterPosition());

                            // The change is made locally before any request. With liked false and
                            // likeCount 5, a tap gives liked true and 6, and a second tap returns
                            // to false and 5.
                            item.liked = !item.liked;
                            item.statistics.likeCount = item.statistics.likeCount + (item.liked ? 1 : -1);

                            // Rebinding the row refreshes both the count text and the icon tint.
                            adapter.notifyItemChanged(ViewHolder.this.getAdapterPosition());

                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("targetId", item._id);
                            // isCreate is true to add a like and false to remove it, matching the
                            // state just set.
                            params.put("isCreate", item.liked);

                            Http.post(MyApp.getHost() + adapter.getLikeApi(), params);
                        }
                    });
                }
            }

            @Override
            public void onBind(int position) {
                super.onBind(position);

                CommentData item = adapter.getItem(position);
                bindView(avatar, item.user.avatar, 20, R.drawable.avatar_round);
                bindView(nickname, item.user.nickname);
                bindView(content, item.content);
                bindView(time, item.createTime);


                // A count of 0 shows empty text, while 3 shows 3.
                bindView(likeCount, item.statistics.likeCount == 0 ? "" : item.statistics.likeCount);
                if (like != null) {
                    if (item.liked) {
                        like.setColorFilter(adapter.fragment.getResources().getColor(R.color.peter_river));
                    }else {
                        // A color of 0 clears the tint. This is needed because holders are
                        // recycled and would otherwise keep the tint from a liked row.
                        like.setColorFilter(0);
                    }
                }
            }
        }

        /**
         * Each subclass supplies the like endpoint path, which is appended to the app host when
         * the like request is sent.
         */
        protected abstract String getLikeApi();
    }
}
