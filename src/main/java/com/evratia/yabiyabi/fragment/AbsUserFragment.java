/*
 * Shows a user's profile as a pull-to-zoom, two-column grid whose header holds the avatar,
 * nickname, follow counts, medal count and four media tabs. It starts from the UserData passed in
 * the launching intent and fills the header from it. It then asks the server for fresh user info
 * and redraws when that arrives. Each tab position selects one of four prebuilt adapters that
 * differ only in the mediaType request parameter, and the base class gets that adapter through
 * createAdapter. The nested UserEntryRankAdapter separately loads a user's top entries on a
 * background task and picks a row layout for each entry.
 */
package com.evratia.yabiyabi.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd.processbutton.iml.ActionProcessButton;
import com.ecloud.pulltozoomview.PullToZoomBase;
import com.google.gson.reflect.TypeToken;
import com.evratia.yabiyabi.MedalsActivity;
import com.evratia.yabiyabi.MyApp;
import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.UserFollowActivity;
import com.evratia.yabiyabi.UserFollowedActivity;
import com.evratia.yabiyabi.UserInfoActivity;
import com.evratia.yabiyabi.model.EntryData;
import com.evratia.yabiyabi.model.UserData;
import com.evratia.yabiyabi.util.Http;
import com.evratia.yabiyabi.util.Lg;
import com.evratia.yabiyabi.view.PullToZoomRecyclerViewEx;
import com.evratia.yabiyabi.viewholder.AudioEntryRankViewHolder;
import com.evratia.yabiyabi.viewholder.EntryRankViewHolder;
import com.evratia.yabiyabi.viewholder.ImageEntryRankViewHolder;
import com.evratia.yabiyabi.viewholder.InvalidEntryRankViewHolder;
import com.evratia.yabiyabi.viewholder.MediaStopper;
import com.evratia.yabiyabi.viewholder.MediaStopperContainer;
import com.evratia.yabiyabi.viewholder.MyViewHolder;
import com.evratia.yabiyabi.viewholder.VideoEntryRankViewHolder;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the avatar, follow, followed and medal views, and hands
 * scrollView to its adapters through getPullToZoomRecyclerViewEx.
 */
public abstract class AbsUserFragment extends AbsEndlessRecyclerFragment implements View.OnClickListener, AbsUserAdapter.PullToZoomRecyclerViewExProvider {
    /**
     * The profile being shown, first taken from the intent and later replaced by the server's copy
     * in getUserInfo. Header text and clicks read this field, but the adapters keep the instance
     * they were given in onCreate.
     */
    protected UserData userData;
    AbsUserAdapter[] adapters;
    /**
     * Position of the selected tab, 0 to 3, and also the index into adapters.
     */
    int mediaType;
    PullToZoomRecyclerViewEx scrollView;
    View headerView;
    View contentView;
    TextView nickname;
    TextView nickname_small;
    ActionProcessButton follow;
    TextView followCount;
    TextView followedCount;
    ImageView avatar;
    TabLayout tabLayout;
    /**
     * How much taller the zoom view is than the header's base height, recomputed on each layout of
     * the zoom view.
     */
    float scrollValue;
    /**
     * Seven sixteenths of the screen width; on a 1080 px screen that is 7560 / 16 = 472 after
     * integer division.
     */
    int scrollThreshold;
    TextView statistics_top3Count;
    View medals;
    View followCount_wrapper;
    View followedCount_wrapper;
    View fadableHeader;
    View toolbar_wrapper;
    protected ImageView toolbar_shadow;
    protected ImageView status_toolbar_background;
    View zoomView;
    /**
     * Color used behind the toolbar and, from KitKat on, on the root view.
     */
    protected int mMutedColor;

    @Override
    protected int getLayoutId() {
        return R.layout.user;
    }

    /**
     * A retained instance keeps this fragment object, with its adapters and userData, across
     * configuration changes of the activity.
     */
    public AbsUserFragment() {
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the field is already set when the base class's onCreate
        // runs; the activity must put a UserData under this key.
        userData = (UserData) getActivity().getIntent().getSerializableExtra("userData");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mMutedColor = getResources().getColor(R.color.black_87_bold);

        // The array index is the mediaType sent to the server (0 to 3) and the tab position added
        // below. createAdapter indexes this array by the selected tab, so the order here
        // must match the tab order.
        adapters = new AbsUserAdapter[]{new AbsUserAdapter(this, userData) {
            protected Map<String, Object> getExtraParams() {
                // Each copy starts from the base parameters and adds only its own mediaType.
                Map<String, Object> params = super.getExtraParams();
                params.put("mediaType", 0);
                return params;
            }
        }, new AbsUserAdapter(this, userData) {
            protected Map<String, Object> getExtraParams() {
                Map<String, Object> params = super.getExtraParams();
                params.put("mediaType", 1);
                return params;
            }
        }, new AbsUserAdapter(this, userData) {
            protected Map<String, Object> getExtraParams() {
                Map<String, Object> params = super.getExtraParams();
                params.put("mediaType", 2);
                return params;
            }
        }, new AbsUserAdapter(this, userData) {
            protected Map<String, Object> getExtraParams() {
                Map<String, Object> params = super.getExtraParams();
                params.put("mediaType", 3);
                return params;
            }
        }};
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header and zoom views are inflated here without a parent and attached to scrollView
        // only in onViewCreated. That method runs after this one, so headerView exists when it
        // looks up children in it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        headerView = inflater.inflate(R.layout.user_header, null, false);
        zoomView = inflater.inflate(R.layout.user_zoom, null, false);
        return view;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // A two-column staggered grid. onScrolled casts mLayoutManager to
        // StaggeredGridLayoutManager and sizes its position array to 2, so the type and the span
        // count must stay in step with that code.
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollView = (PullToZoomRecyclerViewEx) view.findViewById(R.id.scroll_view);
        toolbar_wrapper = view.findViewById(R.id.toolbar_wrapper);
        // The toolbar becomes the activity's action bar with an up arrow, and its own background
        // is cleared. The opaque look comes instead from status_toolbar_background, whose alpha
        // the scroll listener drives.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setBackgroundResource(R.color.transparent);
        nickname = (TextView) view.findViewById(R.id.nickname);
        // Starts hidden; the scroll listener raises its alpha as the header leaves.
        nickname.setAlpha(0);
        follow = (ActionProcessButton) headerView.findViewById(R.id.follow);
        avatar = (ImageView) headerView.findViewById(R.id.avatar);
        avatar.setOnClickListener(this);
        nickname_small = (TextView) headerView.findViewById(R.id.nickname_small);
        followCount = (TextView) headerView.findViewById(R.id.followCount);
        followedCount = (TextView) headerView.findViewById(R.id.followedCount);
        followCount_wrapper = headerView.findViewById(R.id.followCount_wrapper);
        followedCount_wrapper = headerView.findViewById(R.id.followedCount_wrapper);
        followCount_wrapper.setOnClickListener(this);
        followedCount_wrapper.setOnClickListener(this);
        fadableHeader = headerView.findViewById(R.id.fadableHeader);
        medals = headerView.findViewById(R.id.medals);
        statistics_top3Count = (TextView) headerView.findViewById(R.id.statistics_top3Count);
        headerView.findViewById(R.id.medals).setOnClickListener(this);
        tabLayout = (TabLayout) headerView.findViewById(R.id.tabLayout);
        // Tab order here must match both the adapters array and the tab indices used in
        // updateUserCacheInfo.
        tabLayout.addTab(tabLayout.newTab().setText("文字"));
        tabLayout.addTab(tabLayout.newTab().setText("图片"));
        tabLayout.addTab(tabLayout.newTab().setText("声音"));
        tabLayout.addTab(tabLayout.newTab().setText("视频"));

        // Set after the tabs are added, so the automatic selection of the first added tab does not
        // reach it. Only the later select call and user taps fire it.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // mediaType is set before setAdapter because createAdapter reads it; the labels
                // are refreshed from the cached userData.
                mediaType = tab.getPosition();
                updateUserCacheInfo();
                setAdapter();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // The header is 9/16 of the screen width plus dp88 tall. On a 1080 px screen that is 607
        // px plus dp88 in pixels, with integer division dropping the half pixel.
        final StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MyApp.getInstance().getScreenWidth() * 9 / 16 + getResources().getDimensionPixelSize(R.dimen.dp88));
        scrollView.setHeaderLayoutParams(layoutParams);
        scrollView.setHeaderView(headerView);
        scrollView.setZoomView(zoomView);
        scrollThreshold = MyApp.getInstance().getScreenWidth() * 7 / 16;
        scrollView.setOnPullZoomListener(new PullToZoomBase.OnPullZoomListener() {
            // started makes the layer switch happen once per gesture, and onPullZoomEnd clears it
            // for the next gesture.
            boolean started;

            @Override
            public void onPullZooming(int newScrollValue) {
                // Use hardware layers only while the zoom gesture is running
                if (!started) {
                    started = true;
                    toolbar_wrapper.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    fadableHeader.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
            }

            @Override
            public void onPullZoomEnd() {
                started = false;
                toolbar_wrapper.setLayerType(View.LAYER_TYPE_NONE, null);
                fadableHeader.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });

        updateZoomView();

        zoomView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Extra height beyond the header's base size. For example, a zoom view measured at
                // 900 px on a 1080 px screen with dp88 at 264 px gives 900 - 607 - 264 = 29.
                scrollValue = zoomView.getMeasuredHeight() - MyApp.getInstance().getScreenWidth() * 9 / 16 - getResources().getDimensionPixelSize(R.dimen.dp88);
                updateZoomView();
            }
        });

        toolbar_shadow = (ImageView) view.findViewById(R.id.toolbar_shadow);
        // Shadow and background start fully transparent, matching the nickname at alpha 0.
        toolbar_shadow.setImageAlpha(0);
        status_toolbar_background = (ImageView) view.findViewById(R.id.status_toolbar_background);
        status_toolbar_background.setImageAlpha(0);

        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // One slot per span of the two-column grid set up in createLayoutManager.
                int[] firstPositions = new int[2];
                ((StaggeredGridLayoutManager) mLayoutManager).findFirstVisibleItemPositions(firstPositions);
                // Fade the toolbar in as the header scrolls away
                if (Math.max(firstPositions[0], firstPositions[1]) > 0) {
                    // If either span's first visible position is past 0, the top of the list is
                    // off screen, so everything snaps to fully opaque.
                    nickname.setAlpha(1.0f);
                    toolbar_shadow.setImageAlpha(255);
                    status_toolbar_background.setImageAlpha(255);
                } else {
                    // Otherwise alpha follows the scroll offset divided by the header height less
                    // dp56, capped at full. On a 1080 px screen with dp56 at 168 px and an offset
                    // of 220, the nickname gets 220 / 439.5 ≈ 0.5 in float math. The two images
                    // get 220 * 255 / 439 = 127 in integer math.
                    nickname.setAlpha(Math.min(recyclerView.computeVerticalScrollOffset() / (MyApp.getInstance().getScreenWidth() * 9f / 16f - getResources().getDimensionPixelSize(R.dimen.dp56)), 1f));
                    toolbar_shadow.setImageAlpha(Math.min(recyclerView.computeVerticalScrollOffset() * 255 / (MyApp.getInstance().getScreenWidth() * 9 / 16 - getResources().getDimensionPixelSize(R.dimen.dp56)), 255));
                    status_toolbar_background.setImageAlpha(Math.min(recyclerView.computeVerticalScrollOffset() * 255 / (MyApp.getInstance().getScreenWidth() * 9 / 16 - getResources().getDimensionPixelSize(R.dimen.dp56)), 255));
                }
            }
        });

        // Selecting the second tab fires the listener above, which sets mediaType to 1, fills the
        // header and installs that tab's adapter. The direct updateUserCacheInfo call after it
        // repeats the fill.
        tabLayout.getTabAt(1).select();
        updateUserCacheInfo();
        // The fresh profile is requested last; until it arrives the header shows the intent's
        // copy.
        getUserInfo();
    }


    /**
     * Fills the header from userData without any network call. It reads userData.statistics on
     * every call, so that must be non-null.
     */
    protected void updateUserCacheInfo() {
        nickname.setText(userData.nickname);
        nickname_small.setText(userData.nickname);
        followCount.setText("" + userData.statistics.followCount);
        followedCount.setText("" + userData.statistics.followedCount);

        tabLayout.getTabAt(0).setText("文字 " + userData.statistics.textEntryCount);
        tabLayout.getTabAt(1).setText("图片 " + userData.statistics.imageEntryCount);
        tabLayout.getTabAt(2).setText("声音 " + userData.statistics.audioEntryCount);
        tabLayout.getTabAt(3).setText("视频 " + userData.statistics.videoEntryCount);

        // With no top-three finishes the count text is blank and the medals view is gone, so it
        // cannot be tapped.
        statistics_top3Count.setText(userData.statistics.top3Count > 0 ? userData.statistics.top3Count + "" : "");
        if (userData.statistics.top3Count > 0) {
            medals.setVisibility(View.VISIBLE);
        } else {
            medals.setVisibility(View.GONE);
        }

        Picasso.with(getActivity()).load(userData.avatar).placeholder(R.drawable.avatar_round).fit().centerCrop().transform(new RoundedTransformationBuilder().cornerRadiusDp(36f).build()).into(avatar);
        // Both requests target the same ImageView. The second, for avatarLg, sets no placeholder
        // and no fade, so the view is not blanked before the large image is drawn.
        Picasso.with(getActivity()).load(userData.avatarLg).noPlaceholder().noFade().fit().centerCrop().transform(new RoundedTransformationBuilder().cornerRadiusDp(36f).build()).into(avatar);

        status_toolbar_background.setImageDrawable(new ColorDrawable(mMutedColor));
        // Only from KitKat on is the root view painted with mMutedColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getView().setBackgroundColor(mMutedColor);
        }
    }

    /**
     * Called once the server's copy has arrived; a subclass can override it to do more than the
     * cached fill.
     */
    protected void updateUserInfo() {
        updateUserCacheInfo();
    }

    private void updateZoomView() {
    }

    /**
     * Requests the profile by _id. On success the JSON "user" object is parsed with Gson into a
     * new UserData, initialised with init, and stored in userData.
     */
    protected void getUserInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userData._id);
        Http.get(MyApp.getHost() + "/v1/user/info", params, new Http.Listener() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject user = response.optJSONObject("user");
                userData = MyApp.getInstance().getGson().fromJson(user.toString(), UserData.class);
                userData.init();

                // When the id matches the user that MyApp holds, MyApp gets the new copy as well.
                if (TextUtils.equals(userData._id, MyApp.getInstance().getUserData()._id)) {
                    MyApp.getInstance().setUser(userData);
                }

                // The views are gone once the screen has been left.
                if (isAdded()) {
                    updateUserInfo();
                }
            }

            // On failure nothing changes, and the cached userData stays on screen.
            @Override
            public void onFailure(int errorCode, String error) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each target screen gets the current userData, which is the server's copy once
        // getUserInfo has succeeded.
        switch (view.getId()) {
            case R.id.avatar:
                UserInfoActivity.start(this, userData);
                break;
            case R.id.followCount_wrapper:
                UserFollowActivity.start(this, userData);
                break;
            case R.id.followedCount_wrapper:
                UserFollowedActivity.start(this, userData);
                break;
            case R.id.medals:
                MedalsActivity.start(this, userData);
                break;
        }
    }


    @Override
    public PullToZoomRecyclerViewEx getPullToZoomRecyclerViewEx() {
        // Null until onViewCreated has run.
        return scrollView;
    }

    @Override
    protected AbsUserAdapter createAdapter() {
        // Returns the prebuilt adapter for the selected tab rather than a new one, so the same tab
        // always gets the same instance.
        return adapters[mediaType];
    }

    /**
     * Standalone adapter for a user's top entries. It fetches them as soon as it is built and
     * picks a holder for each entry by its kind. Holders read their entries straight from mData by
     * adapter position.
     */
    public static class UserEntryRankAdapter extends RecyclerView.Adapter<MyViewHolder> {
        public ArrayList<EntryData> mData = new ArrayList<>();
        Activity activity;
        Fragment fragment;
        UserData userData;

        public UserEntryRankAdapter(Activity activity, Fragment fragment, UserData userData) {
            this.activity = activity;
            this.fragment = fragment;
            this.userData = userData;
            // Loading starts at construction, and rows appear only after the background task
            // finishes.
            refresh();
        }

        /**
         * Turns the entryList array into EntryData objects and calls init on each before it is
         * shown.
         */
        protected ArrayList<EntryData> getNewData(JSONObject response) {
            JSONArray jsonArray = response.optJSONArray("entryList");
            ArrayList<EntryData> data = MyApp.getInstance().getGson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<EntryData>>() {
            }.getType());
            Lg.e(data.size());
            for (EntryData item : data) {
                item.init();
            }
            return data;
        }

        public void refresh() {
            // Http.getSync runs on the worker thread, and mNewData is checked right after it
            // returns. Success therefore counts only if onSuccess has already run, and a failure
            // leaves the current rows as they are.
            new AsyncTask<Void, Void, Boolean>() {
                ArrayList<EntryData> mNewData;
                @Override
                protected Boolean doInBackground(Void... voids) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("userId", userData._id);
                    params.put("limit", 5);
                    Http.getSync(MyApp.getHost() + "/v1/user/entry/top", params, new Http.Listener() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            mNewData = getNewData(response);
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMessage) {

                        }
                    });
                    return mNewData != null;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    // Runs on the UI thread, where mData is replaced wholesale before the whole
                    // list is redrawn.
                    if (result) {
                        mData.clear();
                        mData.addAll(0, mNewData);
                        UserEntryRankAdapter.this.notifyDataSetChanged();
                    }
                }
            }.execute();
        }


        // The layout id of each item doubles as its view type
        @Override
        public int getItemViewType(int position) {
            // An invalid entry takes the invalid layout whatever its mediaType.
            if (mData.get(position).invalid) {
                return R.layout.entry_item_rank_invalid;
            }
            switch (mData.get(position).mediaType) {
                case 1:
                    return R.layout.entry_item_rank_1;
                case 2:
                    return R.layout.entry_item_rank_2;
                case 3:
                    return R.layout.entry_item_rank_3;
                // Media type 0 and any unknown value fall back to the plain rank layout.
                case 0:
                default:
                    return R.layout.entry_item_rank;
            }
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is a layout id from getItemViewType, so it is inflated directly and matched
            // to its holder. An unrecognised id gets the invalid holder.
            MyViewHolder holder = null;
            switch (viewType) {
                case R.layout.entry_item_rank:
                    holder = new ViewHolder(activity.getLayoutInflater().inflate(viewType, parent, false), this);
                    break;
                case R.layout.entry_item_rank_1:
                    holder = new ViewHolder1(activity.getLayoutInflater().inflate(viewType, parent, false), this);
                    break;
                case R.layout.entry_item_rank_2:
                    holder = new ViewHolder2(activity.getLayoutInflater().inflate(viewType, parent, false), this);
                    break;
                case R.layout.entry_item_rank_3:
                    holder = new ViewHolder3(activity.getLayoutInflater().inflate(viewType, parent, false), this);
                    break;
                case R.layout.entry_item_rank_invalid:
                default:
                    holder = new ViewHolderInvalid(activity.getLayoutInflater().inflate(viewType, parent, false), this);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Binding is left to the holder, which fetches its entry through getEntry.
            holder.onBind(position);
        }

        /**
         * The holders below differ only in their base class. Each getEntry looks up the entry at
         * the holder's current adapter position in the owning adapter's mData.
         */
        public static class ViewHolderInvalid extends InvalidEntryRankViewHolder {
            UserEntryRankAdapter adapter;

            ViewHolderInvalid(View itemView, UserEntryRankAdapter adapter) {
                super(itemView, adapter.fragment);
                this.adapter = adapter;
            }

            @Override
            public EntryData getEntry() {
                return adapter.mData.get(getAdapterPosition());
            }
        }

        public static class ViewHolder extends EntryRankViewHolder {
            UserEntryRankAdapter adapter;

            ViewHolder(View itemView, UserEntryRankAdapter adapter) {
                super(itemView, adapter.fragment);
                this.adapter = adapter;
            }

            @Override
            public EntryData getEntry() {
                return adapter.mData.get(getAdapterPosition());
            }
        }

        public static class ViewHolder1 extends ImageEntryRankViewHolder {
            UserEntryRankAdapter adapter;

            ViewHolder1(View itemView, UserEntryRankAdapter adapter) {
                super(itemView, adapter.fragment);
                this.adapter = adapter;
            }

            @Override
            public EntryData getEntry() {
                return adapter.mData.get(getAdapterPosition());
            }
        }

        public static class ViewHolder2 extends AudioEntryRankViewHolder {
            UserEntryRankAdapter adapter;

            ViewHolder2(View itemView, UserEntryRankAdapter adapter) {
                super(itemView, adapter.fragment);
                this.adapter = adapter;
            }

            @Override
            public EntryData getEntry() {
                return adapter.mData.get(getAdapterPosition());
            }
        }

        public static class ViewHolder3 extends VideoEntryRankViewHolder {
            UserEntryRankAdapter adapter;

            ViewHolder3(View itemView, UserEntryRankAdapter adapter) {
                // Video holders get a container that returns no stopper and ignores any stopper
                // set on it, so no stopper is tracked across these rows.
                super(itemView, adapter.fragment, new MediaStopperContainer() {
                    @Override
                    public MediaStopper getMediaStopper() {
                        return null;
                    }

                    @Override
                    public void setMediaStopper(MediaStopper lastMediaStopper) {

                    }
                });
                this.adapter = adapter;
            }

            @Override
            public EntryData getEntry() {
                return adapter.mData.get(getAdapterPosition());
            }
        }
    }
}
