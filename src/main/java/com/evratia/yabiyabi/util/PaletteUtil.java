/*
 * Derives an accent colour from an image. getUserPalette downloads the image off the main thread
 * and hands a generated Palette, or null, to the listener. getUserColor turns such a Palette, or
 * null, into a colour, with the sun_flower resource as the final fallback.
 */
package com.evratia.yabiyabi.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;

import com.evratia.yabiyabi.MyApp;
import com.evratia.yabiyabi.R;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class PaletteUtil {
    public static int getUserColor(Palette palette) {
        int color;

        if (palette == null) {
            color = MyApp.getInstance().getResources().getColor(R.color.sun_flower);
        }
        else {
            // Tries vibrant, then light muted, then sun_flower.
            color = palette.getVibrantColor(palette.getLightMutedColor(MyApp.getInstance().getResources().getColor(R.color.sun_flower)));
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);

            // 颜色过亮时改用较暗的颜色
            if ((red > 240 || green > 240 || blue > 240) && red + green + blue > 500 || red + green + blue > 650) {
                // Reached because && binds before ||: a colour counts as too bright when one
                // channel exceeds 240 with a sum over 500, or when the sum alone exceeds 650. For
                // example (250,200,100) sums to 550 and (200,220,235) sums to 655, so both are
                // swapped for dark vibrant, then muted, then sun_flower.
                color = palette.getDarkVibrantColor(palette.getMutedColor(MyApp.getInstance().getResources().getColor(R.color.sun_flower)));
            }
        }
        return color;
    }

    public static void getUserPalette(final Activity activity, final String url, final Palette.PaletteAsyncListener listener) {
        if (activity == null || url == null) {
            return;
        }

        // Picasso's blocking get() runs in doInBackground; only an IOException is caught, leaving
        // a null bitmap.
        new AsyncTask<Void, Void, Bitmap>(){

            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap loadedImage = null;
                try {
                    loadedImage = Picasso.with(activity).load(TextUtils.isEmpty(url) ? null : url).get();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return loadedImage;
            }

            @Override
            protected void onPostExecute(Bitmap loadedImage) {
                // Results for a finishing activity are dropped without calling the listener. A
                // null bitmap reaches the listener as a null palette, and Palette generation
                // itself calls back asynchronously.
                if (activity.isFinishing()) {
                  return;
                }
                if (loadedImage == null) {
                    if (listener != null) listener.onGenerated(null);
                }
                else {
                    if (listener != null) Palette.from(loadedImage).generate(listener);
                }
            }
        }.execute();
    }
}
