/*
 * Shows a user's top-ranked entries in a RecyclerView, loading up to five of them from the server.
 * refresh runs the request in a background AsyncTask, getNewData parses the "entryList" array into
 * EntryData items, and onPostExecute swaps them into mData on the main thread before notifying the
 * adapter. Each row's holder reads its entry from mData through getEntry at its current position,
 * binds the game cover, title, rank and like count, and opens EntryActivity when tapped.
 */
package com.evratia.yabiyabi.fragment.entryrank;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evratia.yabiyabi.EntryActivity;
import com.evratia.yabiyabi.MyApp;
import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.model.EntryData;
import com.evratia.yabiyabi.model.UserData;
import com.evratia.yabiyabi.util.Http;
import com.evratia.yabiyabi.util.Lg;
import com.evratia.yabiyabi.viewholder.MyViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EntryRankAdapter extends RecyclerView.Adapter<EntryRankAdapter.ViewHolder> {

    /**
     * Replaced only in onPostExecute on the main thread, so getItemCount reports 0 until the first
     * load completes.
     */
    ArrayList<EntryData> mData = new ArrayList<>();
    Activity activity;
    UserData userData;

    public EntryRankAdapter(Activity activity, UserData userData) {
        this.activity = activity;
        this.userData = userData;

        // The first load starts as soon as the adapter is built, so the list stays empty until
        // that task finishes.
        refresh();
    }

    /**
     * Expects the response to carry an "entryList" array. Gson turns it into EntryData objects,
     * and each one is init()-ed before the list is returned.
     */
    protected ArrayList<EntryData> getNewData(JSONObject json) {
        JSONArray jsonArray = json.optJSONArray("entryList");
        ArrayList<EntryData> list = MyApp.getInstance().getGson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<EntryData>>() {
        }.getType());

        Lg.e(list.size());

        for (EntryData item : list) {
            item.init();
        }

        return list;
    }

    public void refresh() {
        new AsyncTask<Void, Void, Boolean>() {
            ArrayList<EntryData> mNewData;

            @Override
            protected Boolean doInBackground(Void... params) {
                Map<String, Object> maps = new HashMap<>();
                maps.put("userId", userData._id);
                maps.put("limit", 5);
                Http.getSync(MyApp.getHost() + "/v1/user/entry/top", maps, new Http.Listener() {
                    @Override
                    public void onFailure(int statusCode, String error) {

                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        mNewData = getNewData(json);
                    }
                });

                // Relies on onSuccess having run before getSync returns. On failure mNewData stays
                // null, so false is returned and the current list is kept.
                return mNewData != null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                if (result) {
                    // Clearing before adding replaces the whole list instead of appending to it,
                    // so repeated refreshes don't duplicate entries.
                    mData.clear();
                    mData.addAll(0, mNewData);
                    notifyDataSetChanged();
                }
            }
        }.execute();
    }


    /**
     * The layout resource id doubles as the view type, and onCreateViewHolder inflates it
     * directly.
     */
    public int getItemViewType(int position) {
        return R.layout.entry_rank_list_item;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
    @Override
    public EntryRankAdapter.ViewHolder onCreateViewHolder(ViewGroup vg, int viewType) {


        // getEntry reads mData at the holder's position when it is called, so it follows the item
        // after list changes rather than using the position the holder was created with.
        return new ViewHolder(activity.getLayoutInflater().inflate(viewType, vg, false), activity) {
            @Override
            public EntryData getEntry() {
                return mData.get(getAdapterPosition());
            }
        };
    }

    @Override
    public void onBindViewHolder(EntryRankAdapter.ViewHolder viewHolder, int position) {
        viewHolder.onBind(position);
    }


    public static abstract class ViewHolder extends MyViewHolder {


        ImageView media, game_coverThumb;
        TextView game_title, rank, rankSuffix, statistics_likeCount;

        ViewHolder(View view, final Activity activity) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps on a row with no adapter position, such as one being removed,
                    // where getEntry would have no valid index.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        EntryActivity.start(activity, getEntry());
                    }
                }
            });
            media = (ImageView) view.findViewById(R.id.media);

            game_coverThumb = (ImageView) view.findViewById(R.id.game_coverThumb);

            game_title = (TextView) view.findViewById(R.id.game_title);
            rank = (TextView) view.findViewById(R.id.rank);
            rankSuffix = (TextView) view.findViewById(R.id.rankSuffix);
            statistics_likeCount = (TextView) view.findViewById(R.id.statistics_likeCount);

        }

        @Override
        public void onBind(int position) {
            super.onBind(position);

            final EntryData item = getEntry();

            bindView(game_coverThumb, item.game.coverThumb, 3, R.drawable.image_loading_bg_3dp);
            // Adding a char to a String concatenates them, so a title "Foo" is shown as "#Foo#".
            bindView(game_title, '#' + item.game.title + '#');
            bindView(rank, item.rank);


            // Ranks below 10 get larger text and an English ordinal suffix: rank 1 gets "st", 2
            // gets "nd", 3 gets "rd" and 4 to 9 get "th". Rank 12 takes the else branch, with
            // 21dip text and an empty suffix.
            if (item.rank < 10) {
                rank.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);

                if (item.rank == 1) {
                    bindView(rankSuffix, "st");
                } else if (item.rank == 2) {
                    bindView(rankSuffix, "nd");
                } else if (item.rank == 3) {
                    bindView(rankSuffix, "rd");
                } else {
                    bindView(rankSuffix, "th");
                }
            } else {
                rank.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
                // The suffix is cleared explicitly because a recycled holder may still show one
                // from a top-ten row.
                bindView(rankSuffix, "");
            }
            bindView(statistics_likeCount, item.statistics.likeCount);

        }

        public abstract EntryData getEntry();
    }
}
