/*
 * Shows the avatars of users who liked something, and a tap opens that user's profile. The row
 * count is the whole likers list, or, once setCompletelyVisibleItemCount sets a non-zero cap,
 * exactly that cap. setData resets the cap to zero. Holders compare the position with the list
 * size before reading it, since the cap can exceed the size.
 */
package com.evratia.yabiyabi;

import android.app.Fragment;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evratia.yabiyabi.model.UserData;
import com.evratia.yabiyabi.viewholder.MyViewHolder;

import java.util.ArrayList;

public class LikersAdapter extends RecyclerView.Adapter<LikersAdapter.ViewHolder> {
    Fragment fragment;
    RecyclerView recyclerView;
    ArrayList<UserData> likers;

    public LikersAdapter(Fragment fragment, RecyclerView recyclerView, ArrayList<UserData> likers) {
        this.fragment = fragment;
        this.recyclerView = recyclerView;
        this.likers = likers;
    }

    public void setData(ArrayList<UserData> likers) {
        this.likers = likers;
        // Reset so a new list is shown in full until a new cap is set.
        mCompletelyVisibleItemCount = 0;
        notifyDataSetChanged();
    }

    public ArrayList<UserData> getData() {
        return likers;
    }

    int mCompletelyVisibleItemCount;

    public void setCompletelyVisibleItemCount(int completelyVisibleItemCount) {
        mCompletelyVisibleItemCount = completelyVisibleItemCount;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A cap of 0 means no cap. With a cap of 5 and 3 likers there are 5 rows, the last 2
        // without an avatar; with a cap of 5 and 10 likers there are 5 rows.
        return (mCompletelyVisibleItemCount != 0 ? mCompletelyVisibleItemCount : likers.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) MyApp.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each holder keeps the adapter, so clicks and binds read whichever list is current at
        // that moment, even after setData.
        return new ViewHolder(inflater.inflate(R.layout.liker, parent, false), this);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.onBind(position);
    }

    public static class ViewHolder extends MyViewHolder {
        LikersAdapter adapter;

        ImageView avatar;

        public ViewHolder(View itemView, final LikersAdapter adapter) {
            super(itemView);

            this.adapter = adapter;

            avatar = ((ImageView) itemView.findViewById(R.id.avatar));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION is reported while the holder is detached or a layout is
                    // pending. Skipping it avoids get(-1), as the bound does for the empty rows
                    // past the end of a larger cap.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION && getAdapterPosition() < adapter.likers.size()) {
                        UserActivity.start(adapter.fragment, adapter.likers.get(getAdapterPosition()));
                    }
                }
            });
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            // Positions past the list end, reachable only through a cap larger than the list, skip
            // the avatar bind.
            if (position < adapter.likers.size()) {
                bindView(avatar, adapter.likers.get(position).avatar, 12, R.drawable.avatar_round);
            }
        }
    }
}
