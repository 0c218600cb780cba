/*
 * Shows one forum topic as a header, followed by its comments. The topic first comes from the
 * hosting activity's "topicData" intent extra, which CommentAdapter reads through TopicProvider.
 * The adapter replaces it with a fresh copy from the topic info endpoint, fetched when the header
 * holder is created, on each refresh, and after a new comment. Comment requests carry the topic id
 * as targetId, and replies use their own layout. The menu inflated depends on whether the current
 * user wrote the topic.
 */
package com.evratia.yabiyabi.fragment.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.evratia.yabiyabi.CreateForumCommentActivity;
import com.evratia.yabiyabi.MyApp;
import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.fragment.AbsEndlessRecyclerFragment;
import com.evratia.yabiyabi.fragment.comment.AbsCommentListFragment;
import com.evratia.yabiyabi.model.ForumCommentData;
import com.evratia.yabiyabi.model.TopicData;
import com.evratia.yabiyabi.util.Delete;
import com.evratia.yabiyabi.util.Http;
import com.evratia.yabiyabi.util.Report;
import com.evratia.yabiyabi.viewholder.MyViewHolder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TopicFragment extends AbsCommentListFragment implements View.OnClickListener {
    private View create;

    TopicData topicData;

    @Override
    protected AbsEndlessRecyclerFragment.MyRecyclerAdapter createAdapter() {
        // The provider reads topicData when the adapter asks for it, not when the adapter is
        // built, so it returns whatever onCreate has stored by then.
        return new CommentAdapter(new CommentAdapter.TopicProvider() {
            @Override
            public TopicData getTopic() {
                return topicData;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the launching intent to carry a TopicData under "topicData". Menu building and
        // the adapter both dereference it.
        topicData = (TopicData) getActivity().getIntent().getSerializableExtra("topicData");

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        create = view.findViewById(R.id.create);

        view.findViewById(R.id.create).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create:
                CreateForumCommentActivity.start(this, topicData);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // After request code 6 returns RESULT_OK, both the comment list and the header's
                // topic data are fetched again.
                case 6:

                    refresh();
                    ((CommentAdapter) mAdapter).getInfo();

                    break;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The action_topic_self menu is used only when the signed-in user's id equals the topic
        // author's id. Everyone else gets action_topic.
        if (TextUtils.equals(MyApp.getInstance().getUserData()._id, topicData.user._id)) {
            inflater.inflate(R.menu.action_topic_self, menu);
        } else {
            inflater.inflate(R.menu.action_topic, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so the report and delete cases count as handled; only the default case
        // asks the superclass.
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.report:
                Report.show(getActivity(), topicData);

                break;
            case R.id.delete:
                Delete.show(getActivity(), topicData);

                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }


    public static class CommentAdapter extends CommentRecyclerAdapter<ForumCommentData> {
        /**
         * Null until getInfo succeeds. After that it takes precedence over the provider's copy.
         */
        TopicData topicData;

        TopicProvider topicProvider;

        public interface TopicProvider {
            TopicData getTopic();
        }

        @Override
        public void onRefresh() {
            super.onRefresh();

            getInfo();
        }

        TopicData getTopic() {
            // Before the first info response this returns the topic from the intent; after it, it
            // returns the fetched one.
            return topicData != null ? topicData : topicProvider.getTopic();
        }

        private void getInfo() {


            Map<String, Object> params = new HashMap<>();
            // Goes through getTopic, so it works whether or not a fetched copy exists yet.
            params.put("targetId", getTopic()._id);
            Http.get(MyApp.getHost() + "/v1/forum/topic/info", params, new Http.Listener() {
                @Override
                public void onFailure(int statusCode, String error) {

                }

                @Override
                public void onSuccess(JSONObject json) {
                    // Expects a "topic" object in the response. The parsed TopicData is init()-ed
                    // before it is stored.
                    JSONObject jsonObject = json.optJSONObject("topic");

                    TopicData topicData = MyApp.getInstance().getGson().fromJson(jsonObject.toString(), TopicData.class);
                    topicData.init();

                    CommentAdapter.this.topicData = topicData;

                    // Rebinds item 0 so the holder there picks up the fetched topic through
                    // getTopic.
                    notifyItemChanged(0);
                }
            });

        }

        CommentAdapter(TopicProvider topicProvider) {
            this.topicProvider = topicProvider;
        }

        @Override
        protected String getLikeApi() {
            // No like endpoint is supplied for forum comments.
            return null;
        }

        @Override
        protected String getListKey() {
            return "topicCommentList";
        }

        @Override
        protected String getApi() {
            return "/v1/forum/comment/list";
        }

        @Override
        protected Map<String, Object> getExtraParams() {
            Map<String, Object> params = super.getExtraParams();
            // Adds the topic id to the base class's parameters so that only this topic's comments
            // are requested.
            params.put("targetId", getTopic()._id);

            return params;
        }

        @Override
        protected void onCommentClick(int position) {
            super.onCommentClick(position);
            CreateForumCommentActivity.start(fragment, getTopic(), getItem(position));
        }

        @Override
        public int getDataItemViewType(int position) {
            // A comment whose replyComment has an id is a reply and gets comment_forum_item_1; any
            // other comment gets the plain layout. replyComment itself must be non-null here.
            return getItem(position).replyComment._id != null ? R.layout.comment_forum_item_1 : R.layout.comment_forum_item;
        }

        @Override
        public MyViewHolder onCreateDataViewHolder(ViewGroup vg, int viewType) {
            ViewHolder viewHolder;

            switch (viewType) {
                // The layout id chosen in getDataItemViewType arrives as viewType and selects the
                // holder class.
                case R.layout.comment_forum_item_1:
                    viewHolder = new ViewHolder1(fragment.getActivity().getLayoutInflater().inflate(viewType, vg, false), this);
                    break;
                default:
                    viewHolder = new ViewHolder(fragment.getActivity().getLayoutInflater().inflate(viewType, vg, false), this);
                    break;

            }
            return viewHolder;
        }


        @Override
        public int getHeaderItemViewType() {
            return R.layout.forum_topic_item;

        }

        @Override
        public MyViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup, int viewType) {
            // Each time a header holder is created, a fresh topic fetch starts. The holder reads
            // the topic through the adapter, so it shows the fetched copy once
            // notifyItemChanged(0) rebinds it.
            getInfo();

            return new TopicViewHolder(fragment.getActivity().getLayoutInflater().inflate(viewType, viewGroup, false), this) {
                @Override
                public TopicData getTopic() {
                    return CommentAdapter.this.getTopic();
                }
            };
        }

    }
}
