/*
 * Sets the game title to the text_thirdary colour once at construction; otherwise it binds exactly
 * like the game row it extends.
 */
package com.evratia.yabiyabi.viewholder;

import android.view.View;

import com.evratia.yabiyabi.MyApp;
import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.fragment.AbsEndlessRecyclerFragment;

public abstract class InvalidGameViewHolder extends GameViewHolder {
  public InvalidGameViewHolder(View v,AbsEndlessRecyclerFragment fragment){
    super(v,fragment);
    title.setTextColor(MyApp.getInstance().getResources().getColor(R.color.text_thirdary));

  }
}
