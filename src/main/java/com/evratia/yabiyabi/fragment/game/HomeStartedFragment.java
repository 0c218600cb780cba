/*
 * Lists started games by adding status 1 to the list request and puts a header carousel of hot
 * games above them. getHotList fetches the hot list, replaces hotGameList, inflates one page view
 * per game into views, then notifies item 0; the header holder's onBind copies those views and
 * refreshes its pager. The fetch runs each time the header holder is created and on every refresh.
 * The pager scrolls itself every 5000 ms, and tapping a page opens that game.
 */
package com.evratia.yabiyabi.fragment.game;

import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.google.gson.reflect.TypeToken;
import com.evratia.yabiyabi.GameActivity;
import com.evratia.yabiyabi.MyApp;
import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.model.GameData;
import com.evratia.yabiyabi.util.Http;
import com.evratia.yabiyabi.util.Lg;
import com.evratia.yabiyabi.viewholder.MyViewHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeStartedFragment extends AbsGameListFragment {
    @Override
    protected TimelineStartedRecyclerAdapter createAdapter() {
        return new TimelineStartedRecyclerAdapter();
    }

    public static class TimelineStartedRecyclerAdapter extends AbsGameListFragment.TimelineRecyclerAdapter {
        /**
         * hotGameList and views are index-aligned, so page i shows hotGameList's entry i in views'
         * entry i, and both are replaced together.
         */
        ArrayList<GameData> hotGameList = new ArrayList<>();
        ArrayList<View> views = new ArrayList<>();

        void getHotList() {
            Http.get(MyApp.getHost() + "/v1/game/list/hot", new Http.Listener() {
                @Override
                public void onSuccess(JSONObject json) {
                    // The response can arrive after the fragment has left its activity; the result
                    // is then dropped, since inflating pages needs the activity.
                    if (fragment.getActivity() != null) {
                        JSONArray dataList = json.optJSONArray("gameList");
                        Type type = new TypeToken<ArrayList<GameData>>() {
                        }.getType();
                        hotGameList = MyApp.getInstance().getGson()
                                .fromJson(dataList.toString(), type);

                        views = new ArrayList<>(hotGameList.size());
                        for (GameData item : hotGameList) {
                            item.init();
                            // Pages are inflated without a parent; instantiateItem attaches each
                            // one to the pager later.
                            View itemView = fragment.getActivity().getLayoutInflater().inflate(R.layout.main_home_started_header_item, null, false);
                            views.add(itemView);
                        }
                        // Treats position 0 as the header row, so this rebinds the carousel with
                        // the new lists.
                        notifyItemChanged(0);
                    }
                }

                // A failed fetch leaves the previous hot list and pages in place.
                @Override
                public void onFailure(int errCode, String message) {
                }
            });
        }

        @Override
        public void onRefresh() {
            super.onRefresh();
            getHotList();
        }

        @Override
        protected Map<String, Object> getExtraParams() {
            Map<String, Object> params = super.getExtraParams();
            params.put("status", 1);
            return params;
        }

        @Override
        public int getHeaderItemViewType() {
            return R.layout.main_home_started_header;
        }

        @Override
        public MyViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            getHotList();
            return new ViewHolder(fragment.getActivity().getLayoutInflater().inflate(viewType, parent, false), this) {
            };
        }

        public static class ViewHolder extends MyViewHolder {
            AutoScrollViewPager view_pager;
            ArrayList<View> views = new ArrayList<>();
            PagerAdapter pagerAdapter;

            TimelineStartedRecyclerAdapter adapter;
            ViewHolder(View itemView, final TimelineStartedRecyclerAdapter adapter) {
                super(itemView);
                this.adapter = adapter;
                view_pager = (AutoScrollViewPager) itemView.findViewById(R.id.view_pager);
                ViewGroup.LayoutParams layoutParams = view_pager.getLayoutParams();
                // The height is 6/16 of the screen width, so a 1080-pixel-wide screen gives a
                // 405-pixel banner.
                layoutParams.height = MyApp.getInstance().getScreenWidth() * 6 / 16;
                view_pager.setLayoutParams(layoutParams);
                pagerAdapter = new PagerAdapter() {
                    @Override
                    public int getCount() {
                        // Counts the holder's own reference to views, which changes only in
                        // onBind.
                        return views.size();
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        Lg.e(position + "!!");
                        View view = views.get(position);
                        bindView(view.findViewById(R.id.cover), adapter.hotGameList.get(position).cover);
                        bindView(view.findViewById(R.id.title), adapter.hotGameList.get(position).title);
                        if (TextUtils.isEmpty(adapter.hotGameList.get(position).title)) {
                            view.findViewById(R.id.title).setVisibility(View.GONE);
                        }
                        final GameData gameData = adapter.hotGameList.get(position);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GameActivity.start(adapter.fragment, gameData);
                            }
                        });
                        // Page views are reused across notifyDataSetChanged, and addView throws
                        // for a child that already has a parent, so a view still attached
                        // elsewhere is detached first.
                        if (view.getParent() != null) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                        container.addView(view);
                        return view;
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object) {
                        // The page object itself, since views may already hold the new list.
                        container.removeView((View) object);
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object o) {
                        return view == o;
                    }

                    @Override
                    public int getItemPosition(Object object) {
                        // POSITION_NONE makes the pager destroy and re-create every page on
                        // notifyDataSetChanged, so a replaced hot list is shown in full.
                        return PagerAdapter.POSITION_NONE;
                    }
                };
                view_pager.setAdapter(pagerAdapter);
                view_pager.setInterval(5000);
                view_pager.startAutoScroll();
            }

            @Override
            public void onBind(int position) {
                super.onBind(position);
                // Takes the adapter's current views before notifying, so the pager's count and
                // pages come from the latest fetch.
                views = adapter.views;
                pagerAdapter.notifyDataSetChanged();
                // Keeps every page but the current one alive offscreen, so 5 hot games give a
                // limit of 4; ViewPager raises values below 1 to its default, which is what an
                // empty or single-item list produces.
                view_pager.setOffscreenPageLimit(adapter.hotGameList.size() - 1);
            }
        }
    }


}
