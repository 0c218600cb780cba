/*
 * Hosts a RecyclerView with optional pull-to-refresh and defines the abstract adapter that pages a
 * JSON list from the HTTP API into it. Loads at the bottom go through the base
 * EndlessRecyclerAdapter hooks cacheInBackground and appendCachedData and send the cursor of the
 * last item. A top refresh runs its own AsyncTask and sends the cursor of the first item with
 * isUp, then prepends the new items or replaces the list. The shared mediaStopperContainer tracks
 * the single playing media row, which is stopped on pause and told when it scrolls off screen.
 * Rows are an optional header at position 0, then the data items, with the last position used as
 * the footer.
 */
package com.evratia.yabiyabi.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evratia.yabiyabi.EndlessRecyclerAdapter;
import com.evratia.yabiyabi.MainActivity;
import com.evratia.yabiyabi.MyApp;
import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.model.EndlessData;
import com.evratia.yabiyabi.util.Http;
import com.evratia.yabiyabi.util.MyPrettyTime;
import com.evratia.yabiyabi.viewholder.MediaStopper;
import com.evratia.yabiyabi.viewholder.MediaStopperContainer;
import com.evratia.yabiyabi.viewholder.MyViewHolder;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses provide the adapter through createAdapter; onViewCreated builds the list and then
 * calls setAdapter, so the adapter always finds the list view and layout manager already set.
 */
public abstract class AbsEndlessRecyclerFragment extends Fragment {
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    public RecyclerView mListView;
    protected RecyclerView.LayoutManager mLayoutManager;
    public  MyRecyclerAdapter mAdapter;

    /**
     * Retaining the instance keeps mAdapter and its loaded data across configuration changes,
     * while the view fields are reassigned each time onViewCreated runs.
     */
    public AbsEndlessRecyclerFragment() {
        setRetainInstance(true);
    }

    public int getPrimaryColorId() {
        return R.color.concrete;
    }

    public int getPrimaryColor() {
        return 0;
    }

    /**
     * Holds at most one MediaStopper. Replacing it with a different one, including null, first
     * calls onScrollOut on the old one, so only the latest media row stays active.
     */
    public MediaStopperContainer mediaStopperContainer = new MediaStopperContainer() {
        protected MediaStopper lastMediaStopper;

        @Override
        public MediaStopper getMediaStopper() {
            return lastMediaStopper;
        }

        @Override
        public void setMediaStopper(MediaStopper mediaStopper) {
            if (lastMediaStopper != mediaStopper && lastMediaStopper != null) {
                lastMediaStopper.onScrollOut();
            }
            lastMediaStopper = mediaStopper;
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Stops the current media, then clears it from the container, which also sends it
        // onScrollOut.
        if (mediaStopperContainer.getMediaStopper() != null) {
            mediaStopperContainer.getMediaStopper().stop();
            mediaStopperContainer.setMediaStopper(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    protected int getLayoutId() {
        return R.layout.list;
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    protected abstract MyRecyclerAdapter createAdapter();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView = (RecyclerView) view.findViewById(R.id.main_list);

        // On each scroll this checks whether the tracked media view still has any visible area.
        // onScrollIn and onScrollOut fire only when the scrollOut flag changes, so scrolling
        // inside the same state does not call them again.
        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mediaStopperContainer.getMediaStopper() != null) {
                    Rect rect = new Rect();
                    // getLocalVisibleRect returns false once no part of the view is on screen.
                    if (mediaStopperContainer.getMediaStopper().getMedia().getLocalVisibleRect(rect)) {
                        if (mediaStopperContainer.getMediaStopper().getScrollOut()) {
                            mediaStopperContainer.getMediaStopper().onScrollIn();
                        }
                        mediaStopperContainer.getMediaStopper().setScrollOut(false);
                    } else {
                        if (!mediaStopperContainer.getMediaStopper().getScrollOut()) {
                            mediaStopperContainer.getMediaStopper().onScrollOut();
                        }
                        mediaStopperContainer.getMediaStopper().setScrollOut(true);
                        // Once the media has scrolled out it is released, so later scrolls ignore
                        // it until another row registers itself.
                        mediaStopperContainer.setMediaStopper(null);
                    }
                }
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);

        mLayoutManager = createLayoutManager();

        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Without change animations, the notifyItemRangeChanged call made after a bottom load
        // rebinds the rows in place instead of cross-fading them.
        animator.setSupportsChangeAnimations(false);
        mListView.setItemAnimator(animator);

        mListView.setLayoutManager(mLayoutManager);

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setColorSchemeResources(R.color._999,
                    R.color._999, R.color._999, R.color._999);
        }

        if (getActivity() instanceof MainActivity) {
            final MainActivity activity = (MainActivity) getActivity();

            mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (activity.isFinishing()) {
                        return;
                    }
                }
            });
        }

        setAdapter();
    }

    /**
     * The item decoration is cached per adapter instance, so the old adapter's decoration is
     * removed before the new adapter is created; otherwise decorations would pile up each time
     * this runs.
     */
    public void setAdapter() {
        if (mAdapter != null && mAdapter._getItemDecoration() != null) {
            mListView.removeItemDecoration(mAdapter._getItemDecoration());
        }
        mAdapter = createAdapter();
        // A background id of 0 leaves the list's background unchanged.
        if (mAdapter.getBackgroundColorId() != 0) {
            mListView.setBackgroundResource(mAdapter.getBackgroundColorId());
        }
        // With false, swapAdapter keeps the current item views instead of removing and recycling
        // them.
        mListView.swapAdapter(mAdapter, false);
        mAdapter.setFragment(this);
        if (mAdapter._getItemDecoration() != null) {
            mListView.addItemDecoration(mAdapter._getItemDecoration());
        }
        if (mSwipeRefreshLayout != null) {
            // The adapter itself is the refresh listener, so a swipe calls
            // MyRecyclerAdapter.refresh().
            mSwipeRefreshLayout.setOnRefreshListener(mAdapter);
        }
    }

    protected int getActionBarSize() {
        // Read the ActionBar height from the theme attribute
        TypedValue tv = new TypedValue();
        int[] abSzAttr = new int[]{R.attr.actionBarSize};
        TypedArray a = getActivity().obtainStyledAttributes(tv.data, abSzAttr);
        // Returns -1 when the theme does not resolve the attribute to a dimension.
        int actionBarHeight = a.getDimensionPixelSize(0, -1);
        a.recycle();
        return actionBarHeight;
    }

    public boolean refresh() {
        // Returns false while no adapter exists yet, so callers can tell that nothing started.
        return mAdapter == null ? false : mAdapter.refresh();
    }

    /**
     * T is the item type. At runtime it is found by reflection on the subclass's generic
     * superclass and used to deserialize responses. mData holds the loaded items in display order,
     * and a top refresh inserts at index 0.
     */
    public abstract static class MyRecyclerAdapter<T extends EndlessData> extends EndlessRecyclerAdapter implements SwipeRefreshLayout.OnRefreshListener {
        public ArrayList<T> mData = new ArrayList<>();

        void setFragment(AbsEndlessRecyclerFragment fragment) {
            this.fragment = fragment;
        }

        public int getBackgroundColorId() {
            return R.color.white;
        }

        protected boolean needHighBottom() {
            return false;
        }

        protected int getHighBottomHeight() {
            return 0;
        }

        protected boolean isEndless() {
            return true;
        }

        protected Map<String, Object> getExtraParams() {
            return new HashMap<>();
        }

        /**
         * Calls getItemDecoration only once and reuses the result, so the remove and add calls in
         * setAdapter refer to the same instance.
         */
        public final RecyclerView.ItemDecoration _getItemDecoration() {
            if (itemDecoration == null) {
                itemDecoration = getItemDecoration();
            }
            return itemDecoration;
        }

        private RecyclerView.ItemDecoration itemDecoration;

        protected RecyclerView.ItemDecoration getItemDecoration() {
            return null;
        }

        public AbsEndlessRecyclerFragment fragment;

        @Override
        public void onRefresh() {
            refresh();
        }

        private Class getDataClass() {
            // Walks up past plain Class supertypes until it reaches a parameterized one and takes
            // that type's first argument. For example, with Foo extends Bar and Bar extends
            // MyRecyclerAdapter<X>, Foo yields Bar, Bar yields MyRecyclerAdapter<X>, and the
            // result is X.
            Type type = getClass().getGenericSuperclass();
            while (type instanceof Class) type = ((Class) type).getGenericSuperclass();
            Class<T> dataClass = (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
            return dataClass;
        }

        /**
         * The name of a public field on T that serves as the paging cursor. Each successful
         * response overwrites it, and it stays null until the first response arrives.
         */
        String cursorKey;

        /**
         * Reads the field named cursorKey from the item by reflection. A Date is formatted with
         * MyPrettyTime, and any other value becomes its string form, with null giving "null". On
         * any exception, such as no field with that name, the trace is printed and "" is returned.
         */
        private String getCursor(EndlessData endlessData) {
            try {
                Field cursorField = getDataClass().getField(cursorKey);
                Object cursorObj = cursorField.get(endlessData);
                return cursorObj instanceof Date ? MyPrettyTime.formatDate((Date) cursorObj) : cursorObj + "";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * Holds the result of the latest bottom load. It stays null when the request failed, which
         * appendCachedData checks before adding.
         */
        ArrayList<T> mNewData;

        /**
         * Gson needs the full generic type to build the list, but T is erased at runtime, so this
         * builds ArrayList<dataClass> by hand. The owner type is null because ArrayList is a
         * top-level class.
         */
        public class ArrayListType implements ParameterizedType {
            private Class wrapped;

            public ArrayListType(Class wrapped) {
                this.wrapped = wrapped;
            }

            @Override
            public Type[] getActualTypeArguments() {
                return new Type[]{wrapped};
            }

            @Override
            public Type getRawType() {
                return ArrayList.class;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        }

        protected ArrayList<T> getNewData(JSONObject response, Boolean isUp) {
            JSONArray data = response.optJSONArray(getListKey());
            Class<T> dataClass = getDataClass();
            // Each parsed item gets init() before it is returned, so both the bottom and top paths
            // receive items that are already initialised.
            ArrayList<T> newDataList = MyApp.getInstance().getGson().fromJson(data.toString(), new ArrayListType(dataClass));
            for (EndlessData d : newDataList) {
                d.init();
            }
            return newDataList;
        }

        protected abstract String getApi();

        protected abstract String getListKey();

        @Override
        public void stopAppending() {
            // Sets mNoMore as well, so the footer switches to the no-more row from then on.
            mNoMore = true;
            super.stopAppending();
        }

        @Override
        protected boolean cacheInBackground() throws Exception {
            // The per-request results are reset first, so flags from an earlier load cannot leak
            // into this one.
            mNewData = null;
            noMore = false;
            showReload = false;
            Map<String, Object> params = new HashMap<>();
            params.putAll(getExtraParams());
            // The first load sends no cursor. Later loads send the cursor of the last item; with
            // 20 items and cursorKey naming a date field, item 19's date is formatted and sent.
            if (!mData.isEmpty()) {
                params.put("cursor", getCursor(mData.get(mData.size() - 1)));
            }

            Http.getSync(MyApp.getHost() + getApi(), params, new Http.Listener() {
                @Override
                public void onSuccess(JSONObject response) {
                    cursorKey = response.optString("cursorKey");
                    mNewData = getNewData(response, false);
                    noMore = mNewData.isEmpty();
                    if (!isEndless()) {
                        noMore = true;
                    }
                }

                @Override
                public void onFailure(int code, String m) {
                    showReload = true;
                }
            });
            // Reads the flags set by the listener as soon as getSync returns. After a failure,
            // noMore is still false, so this returns true with showReload set.
            return !noMore;
        }

        @Override
        protected void appendCachedData() {
            // A non-endless list replaces its contents on every load instead of appending to them.
            if (!isEndless()) {
                mData.clear();
            }
            int pos = mData.size();
            if (mNewData != null) {

                mData.addAll(mNewData);
            }
            if (!isEndless()) {
                notifyDataSetChanged();
            } else {
                if (mNewData != null) {

                    // The range starts after the old data and the header and covers the new items
                    // plus one more row for the footer that followed them. For example, with a
                    // header, 20 old items and 10 new ones, this notifies 11 rows from position
                    // 21.
                    notifyItemRangeChanged(pos + getHeaderCount(), mNewData.size() + 1);
                }
            }

            if (fragment.getActivity() instanceof MainActivity && !fragment.getActivity().isFinishing()) {
                ((MainActivity) fragment.getActivity()).getUnread();
            }
            // Further loads stop after a failure or once the server returns an empty page.
            if ( showReload || noMore) {
                stopAppending();
            }
            // These are copied last, after stopAppending has set mNoMore to true. After a failure
            // noMore is false, so the footer shows the reload row rather than the no-more row.
            mShowReload = showReload;
            mNoMore = noMore;
        }

        /**
         * The ...Top flags belong to the top refresh, so it and a bottom load don't overwrite each
         * other's results. The m-prefixed flags are the ones getItemViewType displays.
         */
        private boolean showReload = false, showReloadTop = false;
        private boolean mShowReload = false;
        private boolean noMore = false, noMoreTop = false, mNoMore = false;
        /**
         * Stays true from onPreExecute until onPostExecute, so a second top refresh cannot start
         * while one is running.
         */
        private boolean mTopRefreshing;

        public boolean refresh() {
            return refresh(false);
        }

        /**
         * When auto is true the refresh runs without the spinner and without scrolling. A manual
         * refresh of an empty list restarts bottom paging from scratch; every other case starts a
         * top refresh. Returns true only when some load was started.
         */
        public boolean refresh(final boolean auto) {
            if (!fragment.isAdded()) {
                return false;
            }
            if (mData.isEmpty() && !auto) {
                if (fragment.mSwipeRefreshLayout != null) {
                    fragment.mSwipeRefreshLayout.setRefreshing(false);
                }
                if (fragment.mAdapter != null) {
                    mNoMore = false;
                    mShowReload = false;
                    // Because mData is empty, the next cacheInBackground sends no cursor and
                    // fetches the first page.
                    fragment.mAdapter.restartAppending();
                    return true;
                }
            } else {
                if (!auto) {
                    // Scrolls to the top first, so the prepended rows and the spinner are in view.
                    fragment.mLayoutManager.scrollToPosition(0);
                }
                if (!mTopRefreshing) {
                    final Activity activity = fragment.getActivity();
                    new AsyncTask<Void, Void, Boolean>() {
                        // This field shadows the adapter's mNewData, so a top refresh and a bottom
                        // load running together keep separate results.
                        ArrayList<T> mNewData;
                        boolean mNeedReset;

                        @Override
                        protected Boolean doInBackground(Void... params) {
                            Map<String, Object> p = new HashMap<>();
                            p.putAll(getExtraParams());
                            // The first item's cursor with isUp asks the server for items newer
                            // than the head of the list.
                            p.put("isUp", true);
                            if (!mData.isEmpty()) {
                                p.put("cursor", getCursor(mData.get(0)));
                            }
                            Http.getSync(MyApp.getHost() + getApi(), p, new Http.Listener() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    // When needReset is true the existing list is dropped instead
                                    // of being prepended to.
                                    mNeedReset = response.optBoolean("needReset");
                                    cursorKey = response.optString("cursorKey");
                                    mNewData = getNewData(response, true);
                                    // These go into the separate Top flags and change the footer
                                    // only when needReset is set.
                                    noMoreTop = mNewData.isEmpty();
                                    if (!isEndless()) {
                                        noMoreTop = true;
                                    }
                                }

                                @Override
                                public void onFailure(int code, String m) {
                                    showReloadTop = true;
                                }
                            });
                            // Success means onSuccess ran; after a failure mNewData is still null.
                            return mNewData != null;
                        }

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            // The spinner is turned on only for a manual refresh that is not
                            // already showing it, since a swipe gesture shows the spinner itself.
                            if (fragment.mSwipeRefreshLayout != null && !fragment.mSwipeRefreshLayout.isRefreshing() && !auto) {
                                fragment.mSwipeRefreshLayout.setRefreshing(true);
                            }
                            mTopRefreshing = true;
                            showReloadTop = false;
                        }

                        @Override
                        protected void onPostExecute(Boolean success) {
                            super.onPostExecute(success);
                            if (fragment.mSwipeRefreshLayout != null) {
                                fragment.mSwipeRefreshLayout.setRefreshing(false);
                            }
                            mTopRefreshing = false;
                            if (!success) {
                                return;
                            }
                            if (!isEndless() || mNeedReset) {
                                mData.clear();
                            }
                            mData.addAll(0, mNewData);
                            if (!isEndless() || mNeedReset) {
                                notifyDataSetChanged();
                            } else {
                                // The new items go in right after the header. For example, with a
                                // header and 5 new items, positions 1 to 5 are inserted.
                                notifyItemRangeInserted(getHeaderCount(), mNewData.size());
                            }
                            // After a reset, the footer state comes from this response. An empty
                            // page or a failure stops appending; otherwise appending restarts so
                            // the next page loads below the new list.
                            if (mNeedReset) {
                                mNoMore = noMoreTop;
                                mShowReload = showReloadTop;
                                if (mNoMore || mShowReload) {
                                    stopAppending();
                                } else {
                                    restartAppending();
                                }
                            }
                            // Scrolls to the first data row only after a manual endless refresh
                            // that actually prepended items.
                            if (isEndless() && !mNeedReset && !auto && !mNewData.isEmpty()) {
                                fragment.mLayoutManager.smoothScrollToPosition(fragment.mListView, null, getHeaderCount());
                            }
                            if (activity instanceof MainActivity && !activity.isFinishing()) {
                                ((MainActivity) activity).getUnread();
                            }
                        }
                    }.execute();
                    return true;
                }
            }
            return false;
        }

        @Override
        public int getItemCount() {
            // The count is the header, then the data, then whatever rows the base adapter adds.
            // For example, a header, 20 items and one base row give 22, with the footer at
            // position 21.
            return getHeaderCount() + mData.size() + super.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            // The no-more row takes priority over the reload row. Data positions are passed on
            // with the header offset still included. View types are layout ids, and data types
            // must differ from getHeaderItemViewType(), because onCreateViewHolder checks the
            // header type first.
            return
                    hasHeader() && position == 0 ? getHeaderItemViewType() :
                            position == getItemCount() - 1 ?
                                    mNoMore ? getNoMoreId() : mShowReload ? getReloadId() : super.getItemViewType(position)
                                    : getDataItemViewType(position);
        }

        protected int getReloadId() {
            return R.layout.main_timeline_reload;
        }

        protected int getNoMoreId() {
            return R.layout.nomore;
        }

        public final boolean hasHeader() {
            // A subclass turns the header on by returning a non-zero header view type.
            return getHeaderItemViewType() != 0;
        }

        public int getHeaderCount() {
            return hasHeader() ? 1 : 0;
        }

        /**
         * Subtracts the header offset to get the mData index. With a header, position 0 gives
         * index -1, so the exception is printed and null is returned, as it is for the footer
         * position.
         */
        public T getItem(int position) {
            T data = null;
            try {
                data = mData.get(hasHeader() ? position - 1 : position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        public int getHeaderItemViewType() {
            return 0;
        }

        protected abstract String getDataName();

        public abstract int getDataItemViewType(int position);

        public MyViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        public abstract MyViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType);

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder;
            if (viewType == getNoMoreId()) {
                View view = fragment.getActivity().getLayoutInflater().inflate(getNoMoreId(), parent, false);
                holder = new NomoreViewHolder(view, this);
            } else if (viewType == getReloadId()) {
                View view = fragment.getActivity().getLayoutInflater().inflate(getReloadId(), parent, false);
                holder = new MyViewHolder(view);
            } else if (viewType == getLoadingId()) {
                holder = super.onCreateViewHolder(parent, viewType);
            } else if (viewType == getHeaderItemViewType()) {
                holder = onCreateHeaderViewHolder(parent, viewType);
            } else {
                holder = onCreateDataViewHolder(parent, viewType);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.onBind(position);
            if (holder.getItemViewType() == getReloadId()) {
                // The listener is set on every bind because holders are recycled. A click clears
                // the reload flag and restarts appending, so the footer goes back to the loading
                // row.
                holder.itemView.findViewById(R.id.reload).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mShowReload = false;
                        restartAppending();
                    }
                });
            }
            // Holders are recycled, so every non-header row gets its height set each time. Other
            // rows wrap their content (MATCH_PARENT would stretch each row to the whole list).
            if (position >= getHeaderCount()) {
                // A list with a single row, such as only the footer with no header and no data,
                // stretches that row to the list's height less its padding and dp8. For example, a
                // 1000 px list with 16 px padding on top and bottom and a dp8 of 16 px gives 952
                // px.
                if (getItemCount() == 1) {
                    // 根据列表高度算出个 view 的高度
                    ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                    layoutParams.height = fragment.mListView.getMeasuredHeight() - fragment.mListView.getPaddingTop() - fragment.mListView.getPaddingBottom() - fragment.getResources().getDimensionPixelSize(R.dimen.dp8);
                    holder.itemView.setLayoutParams(layoutParams);
                } else if (needHighBottom() && position == getItemCount() - 1) {
                    ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                    layoutParams.height = getHighBottomHeight() > 0 ? getHighBottomHeight() : fragment.mListView.getMeasuredHeight() - fragment.mListView.getPaddingTop() - fragment.mListView.getPaddingBottom() - fragment.getResources().getDimensionPixelSize(R.dimen.dp8);
                    holder.itemView.setLayoutParams(layoutParams);
                } else {
                    ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    holder.itemView.setLayoutParams(layoutParams);
                }
            }
        }

        @Override
        protected void onBindPendingView(ProgressWheel progress) {

        }

        public static class NomoreViewHolder extends MyViewHolder {
            TextView nomore;

            public NomoreViewHolder(View itemView, MyRecyclerAdapter adapter) {
                super(itemView);
                nomore = (TextView) itemView.findViewById(R.id.nomore);
                // The message includes the adapter's getDataName(), so each list names its own
                // kind of item.
                nomore.setText("没有更多" + adapter.getDataName() + "了 ╮(╯▽╰)╭");
            }
        }
    }

}
