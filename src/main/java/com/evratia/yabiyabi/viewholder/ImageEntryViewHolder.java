/*
 * Adds the entry's media image to the full entry row. Its height is set once to the screen width
 * at construction, it is loaded on each bind, and it opens in a popup when tapped.
 */
package com.evratia.yabiyabi.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evratia.yabiyabi.MyApp;
import com.evratia.yabiyabi.PopupActivity;
import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.fragment.AbsEndlessRecyclerFragment;
import com.evratia.yabiyabi.model.EntryData;

public abstract class ImageEntryViewHolder extends EntryViewHolder {

  public ImageView media;

  public boolean needReset(){
    return true;
  }

  /**
   * Read once, in the constructor; a subclass that returns false leaves the image with no tap
   * listener. The override runs before that subclass's own fields are assigned, so it must not
   * depend on them.
   */
  public boolean needPopup(){
    return true;
  }

  public ImageEntryViewHolder(View v, final AbsEndlessRecyclerFragment fragment) {
    super(v,fragment);
    media = (ImageView) v.findViewById(R.id.media);

    ViewGroup.LayoutParams layoutParams = media.getLayoutParams();

    // Height is fixed here rather than per bind, so every entry gets the same screen-width height
    // whatever its aspect ratio.
    layoutParams.height = MyApp.getInstance().getScreenWidth();

    media.setLayoutParams(layoutParams);
    if(needPopup()) {
      media.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          PopupActivity.start(fragment, getEntry().media);
        }
      });
    }


  }

  @Override
  public void onBind(int position) {
    super.onBind(position);
    EntryData entryData = getEntry();
    if(needReset()) {
      bindView(media, entryData.media);
    }else{
      bindView(media, entryData.media);
    }
  }

}
