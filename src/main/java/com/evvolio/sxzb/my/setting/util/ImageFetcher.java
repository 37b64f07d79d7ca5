/*
 * Queries the media store for every image's id, path and album name, newest first, and groups them
 * into buckets in the order they are first met. The lists are built fresh on each call, and
 * nothing is cached between calls.
 */
package com.evvolio.sxzb.my.setting.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.evvolio.sxzb.my.setting.model.ImageBucket;
import com.evvolio.sxzb.my.setting.model.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's pictures from its media store, grouped by album.
 */
public class ImageFetcher {

	private static ImageFetcher instance;
	private Context context;

	public static synchronized ImageFetcher getInstance(Context context) {
		if (instance == null) {
			instance = new ImageFetcher();
		}
		// Replaced on each call by the application context, so the singleton never holds an
		// Activity.
		instance.context = context.getApplicationContext();
		return instance;
	}

	/**
	 * The albums with their pictures, read anew on each call.
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		// Insertion order plus the DATE_ADDED DESC sort puts the album with the newest picture
		// first, and newest pictures first within each album.
		Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor gives an empty list.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// A null album name is a valid LinkedHashMap key, so pictures without one form a
				// single bucket.
				String name = cursor.getString(2);
				ImageBucket bucket = buckets.get(name);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = name;
					bucket.imageList = new ArrayList<ImageItem>();
					buckets.put(name, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.sourcePath = cursor.getString(1);
				item.type = "local";
				bucket.imageList.add(item);
				// Kept equal to imageList.size().
				bucket.count++;
			}
			cursor.close();
		}
		return new ArrayList<ImageBucket>(buckets.values());
	}
}
