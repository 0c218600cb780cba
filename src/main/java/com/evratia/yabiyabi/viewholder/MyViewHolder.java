/*
 * Base holder that provides null-tolerant bindView helpers and an empty onBind for subclasses to
 * extend. A TextView gets the value's toString text, or a relative time for a Date in the view
 * with id time. The image helpers load a URL through Picasso with fit or an exact resize, centre
 * crop and optional rounded corners. Every helper ignores a null view, so subclasses can bind
 * views their layout lacks without checks.
 */
package com.evratia.yabiyabi.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratia.yabiyabi.MyApp;
import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.util.MyPrettyTime;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.picasso.Picasso;

import java.util.Date;

public class MyViewHolder extends RecyclerView.ViewHolder {

  public MyViewHolder(View v) {
    super(v);
  }

protected void bindView(View view,Object value){
  bindView(view,value,null);
}
  /**
   * For text, null becomes an empty string; for an image, the value's string is loaded as a URL
   * with the generic loading placeholder.
   */
  protected void bindView(View view, Object value,DisplayImageOptions.Builder displayOptions) {
    if (view != null) {
      String text = value == null ? "" : value.toString();
      if (view instanceof TextView) {
        // Only a Date bound into the view with id time gets relative formatting; any other value
        // there, or a Date in another view, shows its toString.
        if (view.getId() == R.id.time && value instanceof Date) {
          text = MyPrettyTime.formatPretty((Date) value);
        }


        ((TextView) view).setText(text);
      }else if(view instanceof ImageView){
        // An empty URL is passed as null because Picasso rejects an empty path but accepts null
        // and shows the placeholder.
        if (TextUtils.isEmpty(text)) {
          text = null;
        }

        Picasso.with(MyApp.getInstance()).load(text)
            .placeholder(R.drawable.image_loading_bg).fit().centerCrop()
            .into((ImageView) view);
      }
    }
  }
  

  /**
   * Rounds all four corners by the same dp radius and takes the placeholder from the caller;
   * EntryViewHolder uses it for avatars with a 20dp radius.
   */
  protected void bindView(ImageView image, String url, int cornerRadiusDp,
      int placeholder) {
    if (image != null) {
      if (TextUtils.isEmpty(url)) {
        url = null;
      }
      Picasso
          .with(MyApp.getInstance())
          .load(url)
          .placeholder(placeholder)
          .fit()
          .centerCrop()
          .transform(
              new RoundedTransformationBuilder().cornerRadiusDp(cornerRadiusDp).build())
              .into(image);
    }
  }

  /**
   * Rounds only corners 0 and 1, the top pair, by the given radius, and uses the 2dp loading
   * placeholder.
   */
  protected void bindView(ImageView image, String url, int cornerRadiusDp) {
    if (image != null) {
      if (TextUtils.isEmpty(url)) {
        url = null;
      }
      Picasso
          .with(MyApp.getInstance())
          .load(url)
          .placeholder(R.drawable.image_loading_bg_2dp_2dp)
          .fit()
          .centerCrop()
          .transform(
              new RoundedTransformationBuilder().cornerRadiusDp(0, cornerRadiusDp).cornerRadiusDp(1, cornerRadiusDp)
                  .build()).into(image);
    }
  }

  /**
   * Same corners as the three-argument variant, but it decodes to an exact width and height
   * instead of fit, so the target size does not depend on the view's measured size.
   */
  protected void bindViewResize(ImageView image, String url, int cornerRadiusDp,int width,int height) {
    if (image != null) {
      if (TextUtils.isEmpty(url)) {
        url = null;
      }
      Picasso
              .with(MyApp.getInstance())
              .load(url)
              .placeholder(R.drawable.image_loading_bg_2dp_2dp)
              .resize(width,height)
              .centerCrop()
              .transform(
                      new RoundedTransformationBuilder().cornerRadiusDp(0, cornerRadiusDp).cornerRadiusDp(1, cornerRadiusDp)
                              .build()).into(image);
    }
  }

  /**
   * The third radius goes to corner index 3 and the fourth to index 2, so the arguments run
   * top-left, top-right, bottom-left, bottom-right.
   */
  protected void bindView(ImageView image, String url, int cornerRadius1,
      int cornerRadius2, int cornerRadius3, int cornerRadius4) {
    if (image != null) {
      if (TextUtils.isEmpty(url)) {
        url = null;
      }
      Picasso
          .with(MyApp.getInstance())
          .load(url)
          .placeholder(R.drawable.image_loading_bg_2dp_2dp)
          .fit()
          .centerCrop()
          .transform(
              new RoundedTransformationBuilder().cornerRadiusDp(0, cornerRadius1)
                  .cornerRadiusDp(1, cornerRadius2).cornerRadiusDp(3, cornerRadius3)
                  .cornerRadiusDp(2, cornerRadius4).build()).into(image);
    }
  }

  /**
   * Does nothing here; subclasses in this package call super.onBind(position) first and then bind
   * their own views.
   */
  public void onBind(int position) {

  }
}
