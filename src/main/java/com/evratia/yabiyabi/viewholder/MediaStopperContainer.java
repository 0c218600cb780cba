/*
 * Holds one current MediaStopper, which callers set and read.
 */
package com.evratia.yabiyabi.viewholder;

public interface MediaStopperContainer {
  void setMediaStopper(MediaStopper mediaStopper);

  MediaStopper getMediaStopper();
}
