/*
 * Hosts the forum topic list (a TopicAdapter inside the endless-recycler base), with a button to
 * create a topic and a message icon in the action bar. The icon reflects MainActivity's shared
 * forumCount. onResume requests unread counts and invalidates the menu when they arrive,
 * onPrepareOptionsMenu picks the icon from the count, and tapping the icon opens the message
 * screen and resets the count to zero. A successful result for request code 5 reloads the topic
 * list.
 */
package com.evratia.yabiyabi.fragment.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.evratia.yabiyabi.CreateTopicActivity;
import com.evratia.yabiyabi.ForumMessageActivity;
import com.evratia.yabiyabi.MainActivity;
import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.fragment.AbsEndlessRecyclerFragment;

public class ForumFragment extends AbsEndlessRecyclerFragment implements View.OnClickListener {
    private View create;

    @Override
    protected int getLayoutId() {
        return R.layout.forum;
    }

    @Override
    protected MyRecyclerAdapter createAdapter() {
        return new TopicAdapter();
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
                CreateTopicActivity.start(this);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK with request code 5 triggers a reload. A cancelled result or any other
        // code leaves the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 5:
                    refresh();

                    break;
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Called without a listener, so the counts are updated but the menu is not redrawn here.
        MainActivity.getInstance().getUnread();
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.getInstance().getUnread(new MainActivity.UnreadListener() {
            @Override
            public void onSuccess() {
                // The callback can arrive after the fragment is detached, when getActivity would
                // return null; isAdded guards against that.
                if (isAdded()) {
                    getActivity().invalidateOptionsMenu();
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_forum, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Any positive unread count selects message_forum1. Zero or a negative count falls back to
        // message_forum.
        if (MainActivity.getInstance().forumCount > 0) {
            menu.findItem(R.id.message).setIcon(R.drawable.message_forum1);
        } else {
            menu.findItem(R.id.message).setIcon(R.drawable.message_forum);

        }
        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {

            case R.id.message:
                ForumMessageActivity.start(this);
                // The count is reset before the menu is invalidated, so the redraw picks the
                // no-unread icon.
                MainActivity.getInstance().forumCount = 0;
                getActivity().invalidateOptionsMenu();

                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }


}
