/*
 * Loads a picture from a content URI at reduced size, so that a large photo does not have to be
 * decoded at full resolution.
 */
package com.evratia.yabiyabi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
    /**
     * Decodes the image at uri, sampled down by powers of two until neither side exceeds maxSize.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels; the stream is then
        // closed and reopened because that pass has consumed it.
        options.inJustDecodeBounds = true;
        InputStream is = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(is, null, options);
        is.close();

        options.inSampleSize = 1;
        // Example: a 4000x3000 image with maxSize 1024 is still 2000 wide at 2, then 1000x750 at
        // 4, so it decodes at about 1000x750.
        while (options.outWidth / options.inSampleSize > maxSize || options.outHeight / options.inSampleSize > maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        is = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
        is.close();
        return bitmap;
    }
}
