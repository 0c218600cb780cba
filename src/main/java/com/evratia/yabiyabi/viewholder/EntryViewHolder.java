/*
 * Binds one entry into a list row and wires the row's taps: avatar and nickname open the author's
 * user screen, the game title opens the game screen, the whole row opens the entry screen, and the
 * like area toggles the like. Each listener calls getEntry() when tapped rather than at
 * construction, so a recycled holder acts on whatever entry it is bound to at that moment. onBind
 * lays out text, author, time, game, rank and counters. updateLike redraws only the like icon and
 * counters, and both onBind and the like toggle call it.
 */
package com.evratia.yabiyabi.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratia.yabiyabi.EntryActivity;
import com.evratia.yabiyabi.GameActivity;
import com.evratia.yabiyabi.LikersAdapter;
import com.evratia.yabiyabi.MyApp;
import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.UserActivity;
import com.evratia.yabiyabi.fragment.AbsEndlessRecyclerFragment;
import com.evratia.yabiyabi.model.EntryData;
import com.evratia.yabiyabi.model.UserData;
import com.evratia.yabiyabi.util.Http;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class EntryViewHolder extends BaseEntryViewHolder {

  public View view;
  public View text_wrapper;
  public TextView text;
  public ImageView avatar;
  public TextView nickname;
  public TextView time;
  public View game_title_wrapper;
  public TextView game_title;
  public TextView rank;

  public TextView statistics_commentCount;
  public TextView statistics_commentCount1;
  public TextView statistics_likeCount;
  public TextView statistics_viewCount;
  public View likeWrapper;
  public ImageView like;

  /**
   * When set, the like toggle edits this adapter's data list in place so the likers list follows
   * the local like state; when null, only the counters change.
   */
  public LikersAdapter likersAdapter;


  public EntryViewHolder(View v, final AbsEndlessRecyclerFragment fragment) {
    super(v,fragment);
    view = v;
    text_wrapper=v.findViewById(R.id.text_wrapper);
    text = (TextView) v.findViewById(R.id.text);
    avatar = (ImageView) v.findViewById(R.id.avatar);
    nickname = (TextView) v.findViewById(R.id.nickname);
    avatar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        UserActivity.start(fragment, getEntry().user);
      }
    });
    nickname.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        UserActivity.start(fragment, getEntry().user);
      }
    });
    time = (TextView) v.findViewById(R.id.time);
    game_title_wrapper = v.findViewById(R.id.game_title_wrapper);
    game_title = (TextView) v.findViewById(R.id.game_title);
    // Only layouts that contain a game title get its tap listener.
    if (game_title != null) {
      game_title.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          GameActivity.start(fragment, getEntry().game);
        }
      });
    }
    rank=(TextView)v.findViewById(R.id.rank);

    statistics_commentCount = (TextView) v
        .findViewById(R.id.statistics_commentCount);
    statistics_commentCount1 = (TextView) v
        .findViewById(R.id.statistics_commentCount1);
    statistics_likeCount = (TextView) v.findViewById(R.id.statistics_likeCount);
    statistics_viewCount = (TextView) v.findViewById(R.id.statistics_viewCount);
    likeWrapper = v.findViewById(R.id.likeWrapper);
    like = (ImageView) v.findViewById(R.id.like);
    likeWrapper.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The local state flips first and likeCount moves one step the same way, so 5 becomes 6 on
        // like and 5 again on unlike; the server request is sent afterwards and its reply is not
        // read here.
        getEntry().liked=!getEntry().liked;
        getEntry().statistics.likeCount+=getEntry().liked?1:-1;

        // The labelled block lets the unlike branch stop scanning as soon as the current user is
        // removed, so at most one matching liker is dropped per tap.
        updateLikers:{
        if (likersAdapter != null) {
          if (!getEntry().liked) {
            // Removal goes through the iterator, because removing from the list inside a for-each
            // loop would throw ConcurrentModificationException.
            for (Iterator<UserData> i = likersAdapter.getData().iterator(); i.hasNext();) {
              UserData likerUserData = i.next();
              if (TextUtils.equals(likerUserData._id, MyApp.getInstance().getUserData()._id)) {
                i.remove();
                break updateLikers;
              }
            }
          } else {
            // On like, the current user is inserted at the front of the likers list.
            likersAdapter.getData().add(0, MyApp.getInstance().getUserData());
          }
        }
      }

        // Only the like icon and the counters are redrawn, and only while the holder still has an
        // adapter position.
        if(getEntryAdapterPosition()!=RecyclerView.NO_POSITION) updateLike(getEntry());

        // targetId names the entry and isCreate carries the new state: true to like, false to
        // unlike.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("targetId", getEntry()._id);
        params.put("isCreate", getEntry().liked);
        Http.post(MyApp.getHost() + "/v1/entry/like", params);
      }
    });

    // Rows open the entry screen by default; setViewClickable(false) removes that listener.
    setViewClickable(true);
  }

  /**
   * Installs or clears the whole-row listener; a tap on a holder with no adapter position does
   * nothing.
   */
  public void setViewClickable(boolean clickable){
    if(clickable){
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if(getAdapterPosition()!=RecyclerView.NO_POSITION) {
            EntryActivity.start(fragment, getEntry());
          }
        }
      });

    }else{
      view.setOnClickListener(null);
    }
  }

  @Override
  public void onBind(int position) {
    super.onBind(position);
    final EntryData entryData = getEntry();

    //文本，为空时隐藏
    bindView(text, entryData.text);
    // Null and empty text both hide the view, since bindView turns null into an empty string.
    if (TextUtils.isEmpty(entryData.text)) {
      text.setVisibility(View.GONE);
    } else {
      text.setVisibility(View.VISIBLE);
    }
    game_title_wrapper.setVisibility(needHideGame() ? View.GONE : View.VISIBLE);
    // The wrapper is hidden only when both the text and the game row are hidden, so a GONE wrapper
    // takes no space in that case.
    if(text.getVisibility()==View.GONE&&game_title_wrapper.getVisibility()==View.GONE){
      text_wrapper.setVisibility(View.GONE);
    }else{
      text_wrapper.setVisibility(View.VISIBLE);
    }

    //头像，昵称，创建时间
    bindView(avatar, entryData.user.avatar, 20, R.drawable.avatar_round);
    bindView(nickname, entryData.user.nickname);
    bindView(time, entryData.createTime);

    //游戏标题
    bindView(game_title, "#" + entryData.game.title + "#");

    // The rank text is always bound but shown only for a positive rank: rank 3 shows " 第3名", while
    // rank 0 or below is hidden.
    bindView(rank, " 第"+entryData.rank+"名");
    if(entryData.rank>0){
      rank.setVisibility(View.VISIBLE);
    }else{
      rank.setVisibility(View.GONE);
    }

    //评论，点赞，浏览数
    bindView(statistics_commentCount1, entryData.statistics.commentCount);
    bindView(statistics_commentCount,
        entryData.statistics.commentCount == 0 ? ""
            : entryData.statistics.commentCount);

    updateLike(entryData);
  }

  /**
   * Sets the icon from liked and binds the like and view counters, blanking any that is zero. It
   * reads only entryData, so the like toggle can call it without a full rebind.
   */
  protected void updateLike(final EntryData entryData){
    if (entryData.liked) {

      like.setImageResource(R.drawable.liked);
    } else {
      like.setImageResource(R.drawable.like);
    }

    bindView(statistics_likeCount,
        entryData.statistics.likeCount == 0 ? "" : entryData.statistics.likeCount);
    bindView(statistics_viewCount,
        entryData.statistics.viewCount == 0 ? "" : entryData.statistics.viewCount);

  }

  /**
   * Hook for subclasses: returning true hides the game title row and, when the text is also empty,
   * the whole text wrapper.
   */
  protected boolean needHideGame(){
    return false;
  }
}
