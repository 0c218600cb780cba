package com.evratia.yabiyabi.viewholder;

import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratia.yabiyabi.EntryActivity;
import com.evratia.yabiyabi.MyApp;
import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.model.EntryData;

public abstract class VideoEntrySmallViewHolder extends EntrySmallViewHolder {
    public ImageView thumb;
    public TextView durationText;

    public VideoEntrySmallViewHolder(View view, final Fragment fragment) {
        super(view, fragment);
        thumb = (ImageView) view.findViewById(R.id.thumb);
        ViewGroup.LayoutParams lp = thumb.getLayoutParams();
        // The height is set once per holder, so every small tile gets the same thumbnail height.
        lp.height = MyApp.getInstance().getEntrySmallWidth();
        thumb.setLayoutParams(lp);
        thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is ignored for a detached holder.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                EntryActivity.start(fragment, getEntry(), true);
            }
        });

        durationText = (TextView) view.findViewById(R.id.durationText);
    }

    @Override
    public void onBind(int position) {
        super.onBind(position);
        EntryData item = getEntry();
        bindView(thumb, item.thumb, 2);
        // A duration of 8 shows as "8秒".
        bindView(durationText, item.duration + "秒");
    }
}
