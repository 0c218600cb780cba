/*
 * Sets the entry text to the text_thirdary colour once at construction; otherwise it binds exactly
 * like the full entry row it extends.
 */
package com.evratia.yabiyabi.viewholder;

import android.view.View;

import com.evratia.yabiyabi.MyApp;
import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.fragment.AbsEndlessRecyclerFragment;

public abstract class InvalidEntryViewHolder extends EntryViewHolder {

  public InvalidEntryViewHolder(View v,AbsEndlessRecyclerFragment fragment){
    super(v,fragment);
    text.setTextColor(MyApp.getInstance().getResources().getColor(R.color.text_thirdary));

  }

}
