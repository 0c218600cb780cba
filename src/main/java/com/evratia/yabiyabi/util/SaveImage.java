/*
 * Writes bitmaps to public storage as JPEG files at quality 90. The Bitmap overload writes to a
 * new file from createImageFile and returns its path. The ImageView overload shows a one-item
 * dialog; on tap it first inserts the bitmap through MediaStore and reports the stored folder.
 * Only when that insert returns null does it write the file itself and ask the media scanner to
 * index it.
 */
package com.evratia.yabiyabi.util;

import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SaveImage {
	/**
	 * Returns null when createImageFile throws, because photoPath is assigned only after the file
	 * exists; every Throwable is caught here, not passed on.
	 */
	public static String save(Bitmap bitmap) {
		String photoPath = null;
		FileOutputStream out = null;
		try {
			File photoFile = createImageFile();
			photoPath = photoFile.getAbsolutePath();
			out = new FileOutputStream(photoPath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        return photoPath;
	}

    public static void save(final Context context, final ImageView imageView) {
        String[] items = new String[] {"保存到手机"};
        new AlertDialog.Builder(context)
			.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					FileOutputStream out = null;
					try {
						final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera");
						dir.mkdirs();
						// The cast needs the ImageView to hold a BitmapDrawable; any other
						// drawable throws ClassCastException, which the catch below turns into the
						// failure toast.
						String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), ((BitmapDrawable) imageView.getDrawable()).getBitmap(), "", "");
						if (url != null) {
							Uri uri = Uri.parse(url);
							String[] proj = {MediaStore.Images.Media.DATA};
							// Looks up the DATA column of the inserted row to find the real file
							// path, so the toast can show the folder that holds the image.
							CursorLoader cursorLoader = new CursorLoader(context, uri, proj, null, null, null);
							Cursor actualimagecursor = cursorLoader.loadInBackground();
							int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							actualimagecursor.moveToFirst();
							String img_path = actualimagecursor.getString(actual_image_column_index);
							actualimagecursor.close();
							File file = new File(img_path);
							String path = file.getParent();
							MyToast.show("已保存到相册:\n" + path, true, Gravity.CENTER);
							return;
						}

						// Fallback path: reached only when insertImage returns null.
						File photoFile = createImageFile();
						String imageFile = photoFile.getAbsolutePath();
						out = new FileOutputStream(imageFile);
						((BitmapDrawable) imageView.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
						MyToast.show("已保存到:\n" + imageFile, true, Gravity.CENTER);
                        String[] paths = {imageFile};
                        // Without this scan the written file might not appear in gallery apps,
                        // since it was not added through MediaStore.
                        MediaScannerConnection.scanFile(context, paths, null, null);
					} catch (Exception e) {
						// Failures are also reported to Umeng analytics through
						// MobclickAgent.reportError.
						MyToast.show("保存失败 TヘT", true, Gravity.CENTER);
						MobclickAgent.reportError(context, e);
						e.printStackTrace();
					} finally {
						try {
							if (out != null) {
								out.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}).show();
    }

	private static File createImageFile() throws Exception {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES);
		storageDir.mkdirs();
		// createTempFile adds random characters between prefix and suffix, giving a name of the
		// form JPEG_<timestamp>_<random>.jpg, so two saves in the same second still get distinct
		// files.
		File image = File.createTempFile(
				imageFileName,  /* prefix */
				".jpg",         /* suffix */
				storageDir      /* directory */
		);
		return image;
	}
}
