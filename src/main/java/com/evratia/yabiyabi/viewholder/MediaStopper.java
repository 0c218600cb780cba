/*
 * Holder contract to stop its media and to track scrolling in or out of view.
 */
package com.evratia.yabiyabi.viewholder;

import android.view.View;

public interface MediaStopper {
  void stop();

  View getMedia();

  int getAdapterPosition();

  void onScrollIn();

  void onScrollOut();

  boolean getScrollOut();

  void setScrollOut(boolean out);
}
