/*
 * Lists the comments on one game and lets the user write new ones or reply, using the game passed
 * in the intent extra "gameData". The inner adapter supplies the like and list endpoints and adds
 * the game's _id as targetId. When the comment editor returns RESULT_OK for request 1, the list
 * reloads.
 */
package com.evratia.yabiyabi.fragment.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evratia.yabiyabi.CreateCommentActivity;
import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.model.GameCommentData;
import com.evratia.yabiyabi.model.GameData;

import java.util.Map;

public class GameCommentFragment extends AbsCommentListFragment implements View.OnClickListener {

    private View create;
    private GameData gameData;

    /**
     * Set in onCreate and returned as the primary color.
     */
    protected int mMutedColor;

    @Override
    public int getPrimaryColor() {
        return mMutedColor;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.game_comment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameData = (GameData) getActivity().getIntent().getSerializableExtra("gameData");
        // Must be set in onCreate, before anything asks for the primary color.
        mMutedColor = getResources().getColor(R.color.black_87_bold);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is the word for comments followed by the game's title.
        getActivity().setTitle("评论 " + gameData.title);
        create = view.findViewById(R.id.create);
        create.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create:
                CreateCommentActivity.start(this, gameData);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the list reloads here; unlike the entry screen, there is no header info to fetch.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            refresh();
        }
    }

    @Override
    protected CommentRecyclerAdapter createAdapter() {
        return new GameCommentRecyclerAdapter();
    }

    /**
     * A non-static inner class, so it reads gameData from the enclosing fragment instead of
     * keeping its own copy.
     */
    public class GameCommentRecyclerAdapter extends CommentRecyclerAdapter<GameCommentData> {
        @Override
        protected String getLikeApi() {
            return "/v1/game/comment/like";
        }

        @Override
        protected String getApi() {
            return "/v1/game/comment/list";
        }

        @Override
        protected Map<String, Object> getExtraParams() {
            Map<String, Object> params = super.getExtraParams();
            // targetId limits the list to this game's comments.
            params.put("targetId", gameData._id);
            return params;
        }

        @Override
        protected void onCommentClick(int position) {
            super.onCommentClick(position);
            // Opens the editor as a reply to the clicked comment.
            CreateCommentActivity.start(GameCommentFragment.this, gameData, getItem(position));
        }
    }
}
