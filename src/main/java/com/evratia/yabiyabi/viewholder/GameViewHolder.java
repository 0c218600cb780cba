/*
 * Binds a game's title, description, follow and entry counts, holder avatar and nickname, cover
 * images and allowed-format icons into a row; each subclass supplies getGame. A tap on the row
 * opens the game screen and a tap on the nickname opens the holder's user screen; both taps are
 * ignored when the holder has no adapter position. The nickname and the format icons are checked
 * for null before use, and bindView skips null views, so this holder can serve layouts that omit
 * some of these views.
 */
package com.evratia.yabiyabi.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratia.yabiyabi.GameActivity;
import com.evratia.yabiyabi.MyApp;
import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.UserActivity;
import com.evratia.yabiyabi.fragment.AbsEndlessRecyclerFragment;
import com.evratia.yabiyabi.model.GameData;

public abstract class GameViewHolder extends MyViewHolder {


  public TextView title;
  public TextView description;
  public TextView followCount;
  public TextView entryCount;
  public ImageView coverThumb;
  public ImageView cover;

  public ImageView avatar;
  public TextView nickname;

  public ImageView allow_text;
  public ImageView allow_image;
  public ImageView allow_audio;
  public ImageView allow_video;

  public AbsEndlessRecyclerFragment fragment;

  public abstract GameData getGame();

  public GameViewHolder(View v, final AbsEndlessRecyclerFragment fragment) {
    super(v);
    this.fragment = fragment;

    title = (TextView) v.findViewById(R.id.title);
    description = (TextView) v.findViewById(R.id.description);
    followCount = (TextView) v.findViewById(R.id.followCount);
    entryCount = (TextView) v.findViewById(R.id.entryCount);
    coverThumb = (ImageView) v.findViewById(R.id.coverThumb);
    cover = (ImageView) v.findViewById(R.id.cover);

    avatar = (ImageView) v.findViewById(R.id.avatar);
    nickname = (TextView) v.findViewById(R.id.nickname);
    // The nickname is optional in the layout, so its listener is attached only when the view
    // exists.
    if(nickname!=null){
      nickname.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if(getAdapterPosition() != RecyclerView.NO_POSITION) {
            UserActivity.start(fragment, getGame().holder);
          }
        }
      });
    }

    allow_text = (ImageView) v.findViewById(R.id.allow_text);
    allow_image = (ImageView) v.findViewById(R.id.allow_image);
    allow_audio = (ImageView) v.findViewById(R.id.allow_audio);
    allow_video = (ImageView) v.findViewById(R.id.allow_video);

    v.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if( getAdapterPosition() != RecyclerView.NO_POSITION) {
          GameActivity.start(fragment, getGame());
        }
      }
    });


  }


  @Override
  public void onBind(int position) {
    super.onBind(position);
    final GameData gameData = getGame();

    bindView(title, gameData.title);

    //description
    bindView(description, gameData.description);

    //关注，参与
    bindView(followCount, gameData.statistics.followCount);
    bindView(entryCount, gameData.statistics.entryCount);

    //holder信息
    bindView(avatar, gameData.holder.avatar);
    bindView(nickname, gameData.holder.nickname);

    // The thumbnail is loaded with every corner rounded by 3dp and the matching 3dp loading
    // placeholder.
    bindView(coverThumb, gameData.coverThumb, 3,
        R.drawable.image_loading_bg_3dp);
    bindView(cover, gameData.cover,MyApp.getInstance().getDisplayBuilder().showImageForEmptyUri(R.drawable.game_cover_empty).showImageOnFail(R.drawable.game_cover_fail));


    //可创建项目类型
    if (allow_text != null && allow_image != null && allow_audio != null
        && allow_video != null) {
      allow_text.setVisibility(View.GONE);
      allow_image.setVisibility(View.GONE);
      allow_audio.setVisibility(View.GONE);
      allow_video.setVisibility(View.GONE);

      // Each listed code shows one icon: 0 text, 1 image, 2 audio, 3 video. Other codes are
      // ignored, and a null list leaves all four hidden; for example, [0, 2] shows only the text
      // and audio icons.
      if (gameData.allowFormats != null) {
        for (Integer format : gameData.allowFormats) {
          switch (format) {
          case 0:
            allow_text.setVisibility(View.VISIBLE);
            break;
          case 1:
            allow_image.setVisibility(View.VISIBLE);
            break;
          case 2:
            allow_audio.setVisibility(View.VISIBLE);
            break;
          case 3:
            allow_video.setVisibility(View.VISIBLE);
            break;
          }
        }
      }
    }
  }


}
