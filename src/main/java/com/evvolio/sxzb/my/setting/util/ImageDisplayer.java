/*
 * Decodes the thumbnail path when it is non-empty and the source path otherwise. Pictures are
 * shrunk by powers of two toward about 256 px on the shorter side and kept in a shared cache keyed
 * by path.
 */
package com.evvolio.sxzb.my.setting.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

/**
 * Shows a picture of the phone: its thumbnail if there is one, else the picture scaled down;
 * decoded pictures are kept in a memory cache.
 */
public class ImageDisplayer {

	private static final int SIZE = 256;
	private static ImageDisplayer instance;
	/**
	 * With the default entry sizing this holds at most 32 bitmaps, whatever their size.
	 */
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);

	public static synchronized ImageDisplayer getInstance(Context context) {
		if (instance == null) {
			instance = new ImageDisplayer();
		}
		return instance;
	}

	public void displayBmp(ImageView iv, String thumbPath, String sourcePath) {
		String path = thumbPath == null || thumbPath.equals("") ? sourcePath : thumbPath;
		if (path == null) {
			return;
		}
		Bitmap bitmap = cache.get(path);
		if (bitmap == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = 1;
			// Halving continues only while both sides stay at 256 or more. A 1000x600 picture
			// gives sample size 2 (500x300), because halving again would give 250x150.
			while (options.outWidth / (options.inSampleSize * 2) >= SIZE
					&& options.outHeight / (options.inSampleSize * 2) >= SIZE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, options);
			// On a failed decode the view is left untouched, so it keeps whatever it showed
			// before.
			if (bitmap == null) {
				return;
			}
			cache.put(path, bitmap);
		}
		iv.setImageBitmap(bitmap);
	}
}
