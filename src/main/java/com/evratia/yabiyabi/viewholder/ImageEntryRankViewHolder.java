/*
 * Adds the entry's image to a rank row: onBind loads it after the parent binding, and a tap on it
 * opens a popup with the same media.
 */
package com.evratia.yabiyabi.viewholder;

import android.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.evratia.yabiyabi.PopupActivity;
import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.model.EntryData;

public abstract class ImageEntryRankViewHolder extends  EntryRankViewHolder {

  ImageView media;


  public ImageEntryRankViewHolder(View v, final Fragment fragment) {
    super(v,fragment);
    media = (ImageView) v.findViewById(R.id.media);
    media.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        PopupActivity.start(fragment,getEntry().media);
      }
    });
  }

  public void onBind(int position) {
    super.onBind(position);
    final EntryData entryData = getEntry();

    // With 0, 0, 2, 2 the top-left and top-right corners stay square and the two bottom corners
    // are rounded by 2dp.
    bindView(media, entryData.media, 0, 0, 2, 2);
  }

}
