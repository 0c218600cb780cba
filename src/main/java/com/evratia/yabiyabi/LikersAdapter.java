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

/**
 * Shows liker avatars. The row count can be capped to the number of fully visible items.
 */
public class LikersAdapter extends RecyclerView.Adapter<LikersAdapter.ViewHolder> {
    Fragment fragment;
    RecyclerView recyclerView;
    ArrayList<UserData> like;

    public LikersAdapter(Fragment fragment, RecyclerView recyclerView, ArrayList<UserData> like) {
        this.fragment = fragment;
        this.recyclerView = recyclerView;
        this.like = like;
    }

    public void setData(ArrayList<UserData> like) {
        this.like = like;
        // New data drops the cap, so the whole list shows until the caller sets a new count.
        mCompletelyVisibleItemCount = 0;
        notifyDataSetChanged();
    }

    public ArrayList<UserData> getData() {
        return like;
    }

    int mCompletelyVisibleItemCount;

    public void setCompletelyVisibleItemCount(int completelyVisibleItemCount) {
        mCompletelyVisibleItemCount = completelyVisibleItemCount;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Zero means no cap. The cap may exceed the list size, which is why onBind checks the
        // bound.
        return (mCompletelyVisibleItemCount != 0 ? mCompletelyVisibleItemCount : like.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) MyApp.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
                    // NO_POSITION is reported while the holder is detached or a
                    // layout is pending. Skipping it avoids get(-1), as the bound does for the
                    // empty rows past the end of a larger cap.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION && getAdapterPosition() < adapter.like.size()) {
                        UserActivity.start(adapter.fragment, adapter.like.get(getAdapterPosition()));
                    }
                }
            });
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            // Rows past the end of the list keep whatever image they held before, since no avatar
            // is bound for them.
            if (position < adapter.like.size()) {
                bindView(avatar, adapter.like.get(position).avatar, 12, R.drawable.avatar_round);
            }
        }
    }
}
