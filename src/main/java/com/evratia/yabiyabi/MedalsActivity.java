/*
 * Shows a user's medal entries one per page in a ViewPager and fetches more as the last page is
 * reached. onCreate loads the first batch from /v1/user/entry/medal into mData. Each later batch
 * is requested when the last page is selected, with a cursor read by reflection from the last
 * entry's field named by the server's cursorKey, and appended until an empty batch sets noMore.
 * Each page shows game title, rank, a derived count, vote count and a medal picture for the rank,
 * plus a snapshot share button on the signed-in user's own medals.
 */
package com.evratia.yabiyabi;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evratia.yabiyabi.model.EntryData;
import com.evratia.yabiyabi.model.UserData;
import com.evratia.yabiyabi.util.Http;
import com.evratia.yabiyabi.util.MyPrettyTime;
import com.evratia.yabiyabi.util.MyToast;
import com.evratia.yabiyabi.util.Share;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MedalsActivity extends BaseSwipeBackActivity {
    public static void start(Fragment fragment, UserData user) {
        Intent intent = new Intent(fragment.getActivity(), MedalsActivity.class);
        intent.putExtra("userData", user);
        fragment.startActivity(intent);
    }

    /**
     * Only this overload sets medalCount; a positive value shows a congratulation toast when the
     * screen opens.
     */
    public static void start(Activity activity, UserData user, int medalCount) {
        Intent intent = new Intent(activity, MedalsActivity.class);
        intent.putExtra("userData", user);
        intent.putExtra("medalCount", medalCount);
        activity.startActivity(intent);
    }

    ViewPager viewPager;
    PagerAdapter pagerAdapter;

    TextView pagination;

    UserData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.medals);

        // The user whose medals are shown, who may differ from the signed-in user held by MyApp.
        this.userData = (UserData) getIntent().getSerializableExtra("userData");

        int medalCount = getIntent().getIntExtra("medalCount", 0);
        if (medalCount > 0) {
            MyToast.show("恭喜你，获得"+medalCount+"枚新奖章", true, Gravity.TOP);
        }

        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                // mData starts empty, so the pager has no pages until the first load replaces it.
                return mData.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                View view = getLayoutInflater().inflate(R.layout.medal, container, false);

                View medalWrapper = view.findViewById(R.id.medalWrapper);
                ViewGroup.LayoutParams lp = medalWrapper.getLayoutParams();
                // Makes the medal area a square as tall as the screen is wide.
                lp.height = MyApp.getInstance().getScreenWidth();
                medalWrapper.setLayoutParams(lp);

                View text = view.findViewById(R.id.text);
                RelativeLayout.LayoutParams margin = (RelativeLayout.LayoutParams) text.getLayoutParams();
                // A negative top margin pulls the text up over the medal area by a quarter of the
                // screen width, for example -270 px on a 1080 px wide screen.
                margin.setMargins(0, -MyApp.getInstance().getScreenWidth() / 4, 0, 0);
                text.setLayoutParams(margin);

                TextView game_title = (TextView) view.findViewById(R.id.game_title);
                game_title.setText("#" + mData.get(position).game.title + "#");
                game_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The captured position indexes mData at click time, which points at this
                        // page's entry while batches are only appended.
                        GameActivity.start(MedalsActivity.this, mData.get(position).game);
                    }
                });

                TextView rank = (TextView) view.findViewById(R.id.rank);
                rank.setText(mData.get(position).rank + "");

                TextView game_entryCount = (TextView) view.findViewById(R.id.game_entryCount);
                // Shows the entry count minus the rank; for example, 50 entries and rank 3 show
                // 47.
                game_entryCount.setText((mData.get(position).game.entryCount - mData.get(position).rank) + "");

                TextView statistics_voteCount = (TextView) view.findViewById(R.id.statistics_voteCount);
                statistics_voteCount.setText(mData.get(position).statistics.voteCount + "");

                final View main = view.findViewById(R.id.main);

                View share = view.findViewById(R.id.share);

                // Sharing is offered only when the shown user's id matches the signed-in user's
                // id.
                if (!TextUtils.equals(userData._id, MyApp.getInstance().getUserData()._id)) {
                    share.setVisibility(View.GONE);
                }

                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bitmap bitmap;
                        try {
                            // Uses the measured size of the page content. Catching Throwable also
                            // covers an OutOfMemoryError on a large bitmap and the
                            // IllegalArgumentException createBitmap throws for a zero size.
                            bitmap = Bitmap.createBitmap(main.getMeasuredWidth(), main.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                        } catch (Throwable e) {
                            e.printStackTrace();
                            MyToast.show("截图失败 TヘT", Gravity.CENTER);
                            return;

                        }

                        Canvas c = new Canvas(bitmap);
                        // A fresh ARGB_8888 bitmap is transparent, so the background colour is
                        // painted before the view draws over it.
                        c.drawColor(getResources().getColor(R.color.medal_bg));
                        main.draw(c);

                        // The caption names the game and the rank, the game's share link fills
                        // both URL arguments, and the snapshot goes in as the image.
                        Share.showMedals(MedalsActivity.this,
                                "我在#" + mData.get(position).game.title + "#赢得了第" + (mData.get(position).rank) + "名",
                                "http://share.example/game/" + mData.get(position).game._id,
                                "http://share.example/game/" + mData.get(position).game._id,
                                new UMImage(MedalsActivity.this, bitmap));
                    }
                });

                View medal_medal1 = view.findViewById(R.id.medal_medal1);
                View medal_medal2 = view.findViewById(R.id.medal_medal2);
                View medal_medal3 = view.findViewById(R.id.medal_medal3);

                // All three are hidden, then one is shown by rank: ranks 1 and 2 get their own
                // medal, and any other rank falls to the third.
                medal_medal1.setVisibility(View.GONE);
                medal_medal2.setVisibility(View.GONE);
                medal_medal3.setVisibility(View.GONE);

                switch (mData.get(position).rank) {
                    case 1:
                        medal_medal1.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        medal_medal2.setVisibility(View.VISIBLE);
                        break;
                    default:
                        medal_medal3.setVisibility(View.VISIBLE);
                        break;
                }

                // The page must be added to the container here; isViewFromObject then matches it
                // to the returned object by identity.
                container.addView(view);

                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };

        pagination = (TextView) findViewById(R.id.pagination);
        // Shows 1/total before any data arrives; the total comes from the user's top3Count
        // statistic, not from how many entries are loaded.
        updatePagination(1);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePagination(position + 1);

                // Fires only on the last loaded page: with 10 entries, selecting index 9 asks for
                // more, unless an earlier empty batch set noMore or a request is still out.
                if (position == mData.size() - 1 && !noMore && !loading) {
                    loading = true;
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("userId", MedalsActivity.this.userData._id);
                    // The cursor is built from the last loaded entry, which is the one on the
                    // selected page.
                    params.put("cursor", getCursor(mData.get(position)));
                    Http.get(MyApp.getHost() + "/v1/user/entry/medal", params, new Http.Listener() {

                        @Override
                        public void onSuccess(JSONObject json) {
                            // cursorKey is refreshed on every response, so the next cursor reads
                            // whichever field the latest response names.
                            cursorKey = json.optString("cursorKey");
                            JSONArray jsonArray = json.optJSONArray("entryList");
                            ArrayList<EntryData> data = MyApp.getInstance().getGson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<EntryData>>() {
                            }.getType());

                            loading = false;
                            // An empty batch ends paging; a non-empty one keeps the last-page
                            // trigger live.
                            noMore = data.isEmpty();

                            for (EntryData item : data) {
                                item.init();
                            }
                            mData.addAll(data);

                            // notifyDataSetChanged lets getCount grow, so the new pages can be
                            // swiped to.
                            pagerAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(int statusCode, String errorResponse) {
                            // Clearing the flag lets a later selection of the last page try again.
                            loading = false;
                        }
                    });
                }
            }
        });

        viewPager.setAdapter(pagerAdapter);


        Map<String, Object> params = new HashMap<String, Object>();
        // The first request sends only the user id, with no cursor parameter.
        params.put("userId", userData._id);
        Http.get(MyApp.getHost() + "/v1/user/entry/medal", params, new Http.Listener() {
            @Override
            public void onSuccess(JSONObject json) {
                cursorKey = json.optString("cursorKey");
                JSONArray jsonArray = json.optJSONArray("entryList");
                ArrayList<EntryData> data = MyApp.getInstance().getGson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<EntryData>>() {
                }.getType());

                noMore = data.isEmpty();

                for (EntryData item : data) {
                    item.init();
                }

                // Replaces the list rather than appending to it, since this is the first batch.
                mData = data;

                pagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String errorResponse) {

            }
        });
    }

    void updatePagination(int index) {
        // Shows the 1-based page index over the user's top3Count, for example 3/12.
        pagination.setText(index + "/" + userData.statistics.top3Count);
    }


    ArrayList<EntryData> mData = new ArrayList<>();
    /**
     * Name of a public EntryData field, replaced on each response and read by getCursor.
     */
    String cursorKey;
    /**
     * Set when a response returns no entries; it stops further page requests.
     */
    boolean noMore;
    // A next batch is on its way, so selecting the last page again requests no second one.
    boolean loading;

    // Reads the field named by the server's cursorKey from the entry to build the paging cursor.
    private String getCursor(EntryData data) {
        String cursor = "";
        try {
            // getField finds only public fields; a null or unknown cursorKey throws and is caught
            // below.
            java.lang.reflect.Field field = EntryData.class.getField(cursorKey);
            Object value = field.get(data);
            if (value instanceof Date) {
                // Date values are formatted by MyPrettyTime.formatDate; any other value is
                // concatenated, so a null field yields the text null.
                cursor = MyPrettyTime.formatDate((Date) value);
            } else {
                cursor = "" + value;
            }

        } catch (Exception e) {
            // On any failure the initial value set above is returned.
            e.printStackTrace();
        }
        return cursor;
    }
}
