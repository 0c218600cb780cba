/*
 * Shows the comment thread of one entry, with the entry itself drawn as the list header above
 * comments loaded by the base list fragment. The fragment reads the entry from the activity
 * intent, builds the options menu, handles share, report and delete, and opens the comment editor.
 * Its static EntryCommentRecyclerAdapter keeps its own copy of the entry and the list of users who
 * liked it, reloads both from /v1/entry/info, and chooses one of five header layouts from the
 * entry's invalid flag and mediaType. Each header holder wraps a media-specific EntryViewHolder
 * whose getEntry reads the adapter's current entry, so replacing that entry and rebinding position
 * 0 updates the header.
 */
package com.evratia.yabiyabi.fragment.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dd.processbutton.iml.ActionProcessButton;
import com.google.gson.reflect.TypeToken;
import com.evratia.yabiyabi.CreateCommentActivity;
import com.evratia.yabiyabi.LikersAdapter;
import com.evratia.yabiyabi.MyApp;
import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.model.EntryCommentData;
import com.evratia.yabiyabi.model.EntryData;
import com.evratia.yabiyabi.model.UserData;
import com.evratia.yabiyabi.util.Delete;
import com.evratia.yabiyabi.util.Http;
import com.evratia.yabiyabi.util.Report;
import com.evratia.yabiyabi.util.Share;
import com.evratia.yabiyabi.viewholder.AudioEntryViewHolder;
import com.evratia.yabiyabi.viewholder.EntryViewHolder;
import com.evratia.yabiyabi.viewholder.ImageEntryViewHolder;
import com.evratia.yabiyabi.viewholder.InvalidEntryViewHolder;
import com.evratia.yabiyabi.viewholder.MyViewHolder;
import com.evratia.yabiyabi.viewholder.VideoEntryViewHolder;
import com.umeng.socialize.media.UMImage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EntryFragment extends AbsCommentListFragment implements View.OnClickListener {

    private View create;
    /**
     * Entry passed in the intent extra "entryData"; used for the menu, sharing and new comments.
     * The adapter holds its own reference that getInfo replaces, so this copy does not pick up
     * server changes.
     */
    private EntryData entryData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entryData = (EntryData) getActivity().getIntent().getSerializableExtra("entryData");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        create = view.findViewById(R.id.create);
        create.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create:
                // Opens the editor for a new top-level comment on this entry; onActivityResult
                // reacts when request code 1 comes back with RESULT_OK.
                CreateCommentActivity.start(this, entryData);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result reloads the comment list and also calls getInfo, so the header's
        // entry and likers are fetched again.
        if (resultCode == Activity.RESULT_OK && (requestCode == 1)) {
            refresh();
            ((EntryCommentRecyclerAdapter) mAdapter).getInfo();
        }
    }

    @Override
    protected CommentRecyclerAdapter createAdapter() {
        return new EntryCommentRecyclerAdapter();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The author of the entry gets action_entry_self and everyone else gets action_entry; the
        // check compares the logged-in user's _id with the author's _id.
        if (TextUtils.equals(MyApp.getInstance().getUserData()._id, entryData.user._id)) {
            inflater.inflate(R.menu.action_entry_self, menu);
        } else {
            inflater.inflate(R.menu.action_entry, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handle;
        switch (item.getItemId()) {
            case R.id.share: {
                // Picks the share image: the author's large avatar by default, replaced by the
                // media URL for mediaType 1 or the thumbnail for mediaType 3 when those are
                // non-empty; otherwise it stays null.
                UMImage image = null;
                if (!TextUtils.isEmpty(entryData.user.avatarLg)) {
                    image = new UMImage(getActivity(), entryData.user.avatarLg);
                }
                switch (entryData.mediaType) {
                    case 1:
                        if (!TextUtils.isEmpty(entryData.media)) {
                            image = new UMImage(getActivity(), entryData.media);
                        }
                        break;
                    case 3:
                        if (!TextUtils.isEmpty(entryData.thumb)) {
                            image = new UMImage(getActivity(), entryData.thumb);
                        }
                        break;
                }

                // The title combines the author's nickname and the game title, an empty entry text
                // is sent as a single space, and the link is built from the entry's _id.
                Share.show(getActivity(), entryData.user.nickname + "的作品-来自#" + entryData.game.title + "#", TextUtils.isEmpty(entryData.text) ? " " :
                        entryData.text, "http://app.example/entry/" + entryData._id, image);
                handle = true;
                break;
            }
            case R.id.report:
                Report.show(getActivity(), entryData);
                handle = true;
                break;
            case R.id.delete:
                Delete.show(getActivity(), entryData);
                handle = true;
                break;
            default:
                // Any other item, such as home navigation, goes to the base fragment.
                handle = super.onOptionsItemSelected(item);
                break;
        }
        return handle;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mediaType 2 uses the audio header (entry_comment_header_2), so coming back to the screen
        // rebinds position 0 to redraw it.
        if (entryData.mediaType == 2) {
            mAdapter.notifyItemChanged(0);
        }
    }

    /**
     * Static, so it reaches the fragment only through the inherited fragment field. entryData
     * starts null, is filled from the intent in getHeaderItemViewType, and is swapped for a fresh
     * object on each successful getInfo.
     */
    public static class EntryCommentRecyclerAdapter extends CommentRecyclerAdapter<EntryCommentData> {
        EntryData entryData;
        /**
         * Replaced with a new list, not mutated, by getInfo. The LikersAdapter was built with the
         * older list, so every updateLike override hands it this field again.
         */
        private ArrayList<UserData> likedUsers = new ArrayList<>();

        @Override
        public void onRefresh() {
            // Pull-to-refresh reloads the comments through the base class and the header's entry
            // and likers through getInfo.
            super.onRefresh();
            getInfo();
        }

        /**
         * Fetches the entry by _id, parses it and its likedUsers array with the app's Gson, stores
         * both in this adapter and rebinds the header at position 0. It runs on refresh, on each
         * header holder creation and after a new comment is posted.
         */
        private void getInfo() {
            Map<String, Object> params = new HashMap<>();
            params.put("entryId", entryData._id);
            Http.get(MyApp.getHost() + "/v1/entry/info", params, new Http.Listener() {
                @Override
                public void onSuccess(JSONObject result) {
                    JSONObject entryJson = result.optJSONObject("entry");
                    //get entry
                    EntryData entry = MyApp.getInstance().getGson().fromJson(entryJson.toString(), EntryData.class);
                    // init runs before the entry is published so the header never binds an
                    // uninitialized object.
                    entry.init();
                    entryData = entry;

                    //get likedUsers
                    JSONArray likedUsersJson = entryJson.optJSONArray("likedUsers");
                    // TypeToken keeps the generic ArrayList<UserData> type that Gson needs to
                    // build typed elements.
                    Type listType = new TypeToken<ArrayList<UserData>>() {
                    }.getType();
                    likedUsers = MyApp.getInstance().getGson().fromJson(likedUsersJson.toString(), listType);
                    // Each liker is initialized before the header rebinds.
                    for (UserData userData : likedUsers) {
                        userData.init();
                    }
                    // Position 0 is always the header, so only it is redrawn.
                    notifyItemChanged(0);
                }

                // A failed request leaves the current entry and likers as they were.
                @Override
                public void onFailure(int errorCode, String message) {
                }
            });
        }

        @Override
        protected String getLikeApi() {
            return "/v1/entry/comment/like";
        }

        @Override
        protected String getApi() {
            return "/v1/entry/comment/list";
        }

        @Override
        protected Map<String, Object> getExtraParams() {
            Map<String, Object> params = super.getExtraParams();
            // targetId limits the comment list to this entry.
            params.put("targetId", entryData._id);
            return params;
        }

        @Override
        protected void onCommentClick(int position) {
            super.onCommentClick(position);
            // Clicking a comment opens the editor as a reply, passing both the entry and the
            // clicked comment.
            CreateCommentActivity.start(fragment, entryData, getItem(position));
        }

        @Override
        public int getHeaderItemViewType() {
            // The first call can come before any getInfo result, so the entry is taken from the
            // intent here.
            if (entryData == null) {
                entryData = (EntryData) fragment.getActivity().getIntent().getSerializableExtra("entryData");
            }
            // Layout ids double as view types, and invalid is checked first. For example,
            // invalid=false with mediaType 3 gives entry_comment_header_3, while invalid=true with
            // mediaType 3 gives entry_comment_header_invalid.
            if (entryData.invalid) {
                return R.layout.entry_comment_header_invalid;
            } else if (entryData.mediaType == 1) {
                return R.layout.entry_comment_header_1;
            } else if (entryData.mediaType == 2) {
                return R.layout.entry_comment_header_2;
            } else if (entryData.mediaType == 3) {
                return R.layout.entry_comment_header_3;
            } else {
                return R.layout.entry_comment_header;
            }
        }

        @Override
        public MyViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            // Each new header holder triggers a fresh getInfo, so the header soon rebinds with
            // server data.
            getInfo();
            if (viewType == R.layout.entry_comment_header) {
                return new HeadViewHolder(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), this) {
                };
            } else if (viewType == R.layout.entry_comment_header_1) {
                return new HeadViewHolder1(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), this) {
                };
            } else if (viewType == R.layout.entry_comment_header_2) {
                return new HeadViewHolder2(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), this) {
                };
            } else if (viewType == R.layout.entry_comment_header_3) {
                return new HeadViewHolder3(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), this) {
                };
            } else {
                // Every layout not matched above reaches this branch, which in practice is
                // entry_comment_header_invalid.
                return new HeadViewHolderInvalid(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), this) {
                };
            }
        }

        public static class HeadViewHolder3 extends HeadViewHolder {
            HeadViewHolder3(View view, EntryCommentRecyclerAdapter adapter) {
                super(view, adapter);
            }

            @Override
            EntryViewHolder getEntryViewHolder(View view) {
                // Video header, built with the fragment's mediaStopperContainer.
                return new VideoEntryViewHolder(view, adapter.fragment, adapter.fragment.mediaStopperContainer) {
                    // Read from the intent extra "needAutoPlay" (default false) when the holder is
                    // built. If it is true, every bind calls start().
                    boolean needAutoPlay = fragment.getActivity().getIntent().getBooleanExtra("needAutoPlay", false);

                    @Override
                    public void onBind(int position) {
                        super.onBind(position);
                        if (needAutoPlay) start();
                    }

                    @Override
                    public EntryData getEntry() {
                        return HeadViewHolder3.this.adapter.entryData;
                    }

                    @Override
                    public int getEntryAdapterPosition() {
                        return HeadViewHolder3.this.getAdapterPosition();
                    }

                    @Override
                    protected void updateLike(EntryData entry) {
                        super.updateLike(entry);
                        // Re-points the likers list at the adapter's current likedUsers, since
                        // getInfo may have replaced the list object.
                        likersAdapter.setData(HeadViewHolder3.this.adapter.likedUsers);
                    }

                    @Override
                    public boolean needReset() {
                        return false;
                    }
                };
            }
        }

        public static class HeadViewHolder2 extends HeadViewHolder {
            HeadViewHolder2(View view, EntryCommentRecyclerAdapter adapter) {
                super(view, adapter);
            }

            @Override
            EntryViewHolder getEntryViewHolder(View view) {
                // Audio header; mediaType 2 maps here.
                return new AudioEntryViewHolder(view, adapter.fragment) {
                    @Override
                    public EntryData getEntry() {
                        return HeadViewHolder2.this.adapter.entryData;
                    }

                    @Override
                    public int getEntryAdapterPosition() {
                        return HeadViewHolder2.this.getAdapterPosition();
                    }

                    @Override
                    protected void updateLike(EntryData entry) {
                        super.updateLike(entry);
                        likersAdapter.setData(HeadViewHolder2.this.adapter.likedUsers);
                    }
                };
            }
        }

        public static class HeadViewHolder1 extends HeadViewHolder {
            HeadViewHolder1(View view, EntryCommentRecyclerAdapter adapter) {
                super(view, adapter);
            }

            @Override
            EntryViewHolder getEntryViewHolder(View view) {
                // Image header; mediaType 1 maps here.
                return new ImageEntryViewHolder(view, adapter.fragment) {
                    @Override
                    public EntryData getEntry() {
                        return HeadViewHolder1.this.adapter.entryData;
                    }

                    @Override
                    public int getEntryAdapterPosition() {
                        return HeadViewHolder1.this.getAdapterPosition();
                    }

                    @Override
                    protected void updateLike(EntryData entry) {
                        super.updateLike(entry);
                        likersAdapter.setData(HeadViewHolder1.this.adapter.likedUsers);
                    }

                    @Override
                    public boolean needReset() {
                        return false;
                    }

                    @Override
                    public boolean needPopup() {
                        return true;
                    }

                    @Override
                    public void onBind(int position) {
                        super.onBind(position);
                        EntryData entry = getEntry();
                        // Sizes the media view from the entry's aspect ratio with integer math.
                        // With a screen width of 1080 and an 800x600 image, the height is
                        // 1080*600/800 = 810, and the cap 1080*16/9 = 1920 does not apply. A
                        // 1000x3000 image gives 3240 and is capped at 1920.
                        ViewGroup.LayoutParams lp = media.getLayoutParams();
                        // If either dimension is 0, the ratio is unknown and would divide by zero,
                        // so the view becomes a square of screen width.
                        if (entry.width == 0 || entry.height == 0) {
                            lp.height = MyApp.getInstance().getScreenWidth();
                        } else {
                            lp.height = Math.min(MyApp.getInstance().getScreenWidth() * entry.height / entry.width, MyApp.getInstance().getScreenWidth() * 16 / 9);
                        }
                        media.setLayoutParams(lp);
                    }
                };
            }
        }

        public static class HeadViewHolderInvalid extends HeadViewHolder {
            HeadViewHolderInvalid(View view, EntryCommentRecyclerAdapter adapter) {
                super(view, adapter);
            }

            @Override
            EntryViewHolder getEntryViewHolder(View view) {
                // Used for entries flagged invalid, whatever their mediaType.
                return new InvalidEntryViewHolder(view, adapter.fragment) {
                    @Override
                    public EntryData getEntry() {
                        return HeadViewHolderInvalid.this.adapter.entryData;
                    }

                    @Override
                    public int getEntryAdapterPosition() {
                        return HeadViewHolderInvalid.this.getAdapterPosition();
                    }

                    @Override
                    protected void updateLike(EntryData entry) {
                        super.updateLike(entry);
                        likersAdapter.setData(HeadViewHolderInvalid.this.adapter.likedUsers);
                    }
                };
            }
        }

        /**
         * Base header holder: combines the entry view, a follow button for the author and a
         * horizontal strip of likers. Subclasses only swap the inner EntryViewHolder.
         */
        public static class HeadViewHolder extends MyViewHolder {
            RecyclerView likers;
            EntryCommentRecyclerAdapter adapter;
            EntryViewHolder entryViewHolder;
            ActionProcessButton follow;

            HeadViewHolder(View view, EntryCommentRecyclerAdapter adapter) {
                super(view);
                // The adapter must be assigned before getEntryViewHolder runs, because every
                // override reads adapter.fragment while building the inner holder.
                this.adapter = adapter;
                entryViewHolder = getEntryViewHolder(view);
                entryViewHolder.setViewClickable(false);
                follow = (ActionProcessButton) view.findViewById(R.id.follow);
                follow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores taps while the holder has no adapter position, such as during
                        // removal or a pending layout.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        // Optimistic toggle: it flips followed and changes the author's
                        // followCount by ±1, then rebinds the header. It then posts isCreate=true
                        // to follow or false to unfollow, and the response is not read.
                        adapter.entryData.user.followed = !adapter.entryData.user.followed;
                        UserData.Statistics statistics = adapter.entryData.user.statistics;
                        statistics.followCount += adapter.entryData.user.followed ? 1 : -1;
                        adapter.notifyItemChanged(0);
                        Map<String, Object> params = new HashMap<>();
                        params.put("targetId", adapter.entryData.user._id);
                        params.put("isCreate", adapter.entryData.user.followed);
                        Http.post(MyApp.getHost() + "/v1/user/follow", params);

                    }
                });
                likers = (RecyclerView) view.findViewById(R.id.likers);
                // The strip does not scroll. After each layout, if the last visible liker is cut
                // off, the count of fully visible likers is sent to the LikersAdapter.
                final LinearLayoutManager likersLayoutManager = new LinearLayoutManager(adapter.fragment.getActivity(), LinearLayoutManager.HORIZONTAL, false) {
                    @Override
                    public boolean canScrollHorizontally() {
                        return false;
                    }

                    @Override
                    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                        super.onLayoutChildren(recycler, state);
                        final int lastVisibleItemPosition = findLastVisibleItemPosition();
                        final int lastCompletelyVisibleItemPosition = findLastCompletelyVisibleItemPosition();
                        // Example: if items 0–5 are visible and 0–4 fully, the count passed is 4+1
                        // = 5. When every visible item is whole, nothing is set.
                        if (lastVisibleItemPosition > lastCompletelyVisibleItemPosition) {
                            //布局时高度还没更新 延迟设置
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    entryViewHolder.likersAdapter.setCompletelyVisibleItemCount(lastCompletelyVisibleItemPosition + 1);
                                }
                            });
                        }
                    }
                };
                likers.setLayoutManager(likersLayoutManager);
                // The likers adapter lives on the inner entry holder so its updateLike overrides
                // can refresh it. It starts with the adapter's likedUsers at construction time.
                entryViewHolder.likersAdapter = new LikersAdapter(adapter.fragment, likers, adapter.likedUsers);
                likers.setAdapter(entryViewHolder.likersAdapter);
            }

            /**
             * Default for entries with no special media (entry_comment_header).
             */
            EntryViewHolder getEntryViewHolder(View view) {
                return new EntryViewHolder(view, adapter.fragment) {
                    @Override
                    public EntryData getEntry() {
                        return HeadViewHolder.this.adapter.entryData;
                    }

                    @Override
                    public int getEntryAdapterPosition() {
                        return HeadViewHolder.this.getAdapterPosition();
                    }

                    @Override
                    protected void updateLike(EntryData entry) {
                        super.updateLike(entry);
                        likersAdapter.setData(HeadViewHolder.this.adapter.likedUsers);
                    }
                };
            }

            @Override
            public void onBind(int position) {
                super.onBind(position);
                // The inner entry holder binds at the same position and reads the adapter's
                // current entry.
                entryViewHolder.onBind(position);
                // The follow button is hidden on the user's own entry. Otherwise progress 100
                // shows the followed state and 0 shows not followed.
                if (TextUtils.equals(adapter.entryData.user._id, MyApp.getInstance().getUserData()._id)) {
                    follow.setVisibility(View.GONE);
                } else {
                    follow.setVisibility(View.VISIBLE);
                    if (adapter.entryData.user.followed) {
                        follow.setProgress(100);
                    } else {
                        follow.setProgress(0);
                    }
                }
            }
        }
    }
}
