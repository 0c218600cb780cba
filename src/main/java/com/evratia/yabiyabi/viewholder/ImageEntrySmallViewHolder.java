/*
 * Adds a thumbnail to the small entry row, sizes it to the entry's aspect ratio before loading,
 * and opens the full media in a popup when tapped.
 */
package com.evratia.yabiyabi.viewholder;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evratia.yabiyabi.MyApp;
import com.evratia.yabiyabi.PopupActivity;
import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.model.EntryData;

public abstract class ImageEntrySmallViewHolder extends EntrySmallViewHolder {

  ImageView mediaThumb;

  public ImageEntrySmallViewHolder(View v,final Fragment fragment) {
    super(v,fragment);
    mediaThumb = (ImageView) v.findViewById(R.id.mediaThumb);
    mediaThumb.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          PopupActivity.start(fragment,getEntry().media);
      }
    });

  }

  public void onBind(int position) {
    super.onBind(position);
    final EntryData entryData = getEntry();

    int height;
    ViewGroup.LayoutParams mediaThumbLayoutParams = mediaThumb
        .getLayoutParams();
    // Height follows the aspect ratio at the app's small-entry width and is capped at 16/9 of that
    // width; a zero width or height gives a square. At width 300, a 600x1600 image gives
    // 300*1600/600 = 800, which is capped to 300*16/9 = 533 in integer math.
    if (entryData.width != 0 && entryData.height != 0) {
      height = Math.min(MyApp.getInstance().getEntrySmallWidth()
          * entryData.height / entryData.width, MyApp.getInstance()
          .getEntrySmallWidth() * 16 / 9);
    } else {
      height = MyApp.getInstance().getEntrySmallWidth();
    }

    // The height is set before loading, and resize receives the same width and height, so the
    // decoded bitmap matches the view.
    mediaThumbLayoutParams.height = height;
    mediaThumb.setLayoutParams(mediaThumbLayoutParams);
    bindViewResize(mediaThumb, entryData.mediaThumb, 2,
        MyApp.getInstance().getEntrySmallWidth(), height);

  }
}
