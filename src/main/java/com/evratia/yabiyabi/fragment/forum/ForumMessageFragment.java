/*
 * Lists forum messages, each a comment left on a topic, using the endless-recycler adapter base
 * with the "messageList" key of the message list endpoint. Every row shows the commenter's avatar,
 * nickname, text and time, plus a preview of the topic that is either its text or its thumbnail.
 * Tapping the row opens the topic, and tapping the avatar or nickname opens the commenter's
 * profile.
 */
package com.evratia.yabiyabi.fragment.forum;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratia.yabiyabi.ForumTopicActivity;
import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.UserActivity;
import com.evratia.yabiyabi.fragment.AbsEndlessRecyclerFragment;
import com.evratia.yabiyabi.fragment.comment.AbsCommentListFragment;
import com.evratia.yabiyabi.model.ForumMessageData;
import com.evratia.yabiyabi.viewholder.MyViewHolder;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

public class ForumMessageFragment extends AbsCommentListFragment {

    @Override
    protected AbsEndlessRecyclerFragment.MyRecyclerAdapter createAdapter() {
        return new ForumMessageAdapter();
    }

    public static class ForumMessageAdapter extends AbsEndlessRecyclerFragment.MyRecyclerAdapter<ForumMessageData> {
        @Override
        protected String getListKey() {
            return "messageList";
        }

        @Override
        protected String getApi() {

            return "/v1/forum/message/list";
        }

        /**
         * Returns the layout id, which onCreateDataViewHolder receives as resourceId and inflates.
         */
        public int getDataItemViewType(int position) {
            return R.layout.forum_message_item;
        }

        @Override
        public MyViewHolder onCreateDataViewHolder(ViewGroup vg, int resourceId) {
            return new ViewHolder(fragment.getActivity().getLayoutInflater().inflate(resourceId, vg, false), this);
        }


        @Override
        protected RecyclerView.ItemDecoration getItemDecoration() {
            // Transparent 1-unit dividers add a gap between rows without drawing a visible line.
            return new HorizontalDividerItemDecoration.Builder(fragment.getActivity()).colorResId(R.color.transparent).size(1).build();
        }

        @Override
        public int getBackgroundColorId() {
            return R.color.list_bg;
        }


        @Override
        protected String getDataName() {
            // The name passed to the base adapter for this kind of data.
            return "消息";
        }

        public static class ViewHolder extends MyViewHolder {


            ImageView avatar;
            TextView nickname, content, time, topic_content;
            ImageView topic_imageThumb;


            /**
             * Kept so the click listeners and onBind can reach the adapter's items and its
             * fragment.
             */
            ForumMessageAdapter adapter;

            public ViewHolder(View view, final ForumMessageAdapter adapter) {
                super(view);
                this.adapter = adapter;

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each listener looks up the item at the position current when tapped, and
                        // ignores taps on rows with no position, such as ones being removed.
                        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                            ForumTopicActivity.start(adapter.fragment, adapter.getItem(getAdapterPosition()).topic);
                        }
                    }
                });


                avatar = (ImageView) view.findViewById(R.id.avatar);
                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                            // The avatar and the nickname both lead to the user who wrote the
                            // comment, not to the topic's author.
                            UserActivity.start(adapter.fragment, adapter.getItem(getAdapterPosition()).topicComment.user);
                        }
                    }
                });
                nickname = (TextView) view.findViewById(R.id.nickname);
                nickname.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                            UserActivity.start(adapter.fragment, adapter.getItem(getAdapterPosition()).topicComment.user);
                        }
                    }
                });


                content = (TextView) view.findViewById(R.id.content);
                time = (TextView) view.findViewById(R.id.time);

                topic_content = (TextView) view.findViewById(R.id.topic_content);
                topic_imageThumb = (ImageView) view.findViewById(R.id.topic_imageThumb);


            }

            @Override
            public void onBind(int position) {
                super.onBind(position);

                // onBind uses the position it was given, whereas the click handlers look up the
                // position again at tap time.
                ForumMessageData item = adapter.getItem(position);

                bindView(avatar, item.topicComment.user.avatar, 20, R.drawable.avatar_round);
                bindView(nickname, item.topicComment.user.nickname);


                bindView(content, item.topicComment.content);
                bindView(time, item.topicComment.createTime);

                bindView(topic_content, item.topic.content);
                bindView(topic_imageThumb, item.topic.imageThumb);


                // Exactly one preview is visible: an empty or null imageThumb shows the topic
                // text, and any other value shows the thumbnail. Both visibilities are set each
                // time because a recycled holder may carry the opposite state.
                if (TextUtils.isEmpty(item.topic.imageThumb)) {
                    topic_content.setVisibility(View.VISIBLE);
                    topic_imageThumb.setVisibility(View.GONE);
                } else {
                    topic_content.setVisibility(View.GONE);
                    topic_imageThumb.setVisibility(View.VISIBLE);
                }


            }
        }
    }
}
