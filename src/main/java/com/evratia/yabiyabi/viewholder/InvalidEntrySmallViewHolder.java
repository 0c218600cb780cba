/*
 * Sets the entry text to the text_thirdary colour once at construction; otherwise it binds exactly
 * like the small row it extends.
 */
package com.evratia.yabiyabi.viewholder;

import android.app.Fragment;
import android.view.View;

import com.evratia.yabiyabi.MyApp;
import com.evratia.yabiyabi.R;

public abstract class InvalidEntrySmallViewHolder extends EntrySmallViewHolder {
  public InvalidEntrySmallViewHolder(View v,final Fragment fragment) {
    super(v,fragment);
    text.setTextColor(MyApp.getInstance().getResources().getColor(R.color.text_thirdary));

  }
}
