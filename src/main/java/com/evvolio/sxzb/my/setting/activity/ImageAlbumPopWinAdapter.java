/*
 * Builds one list row per ImageBucket, with the first picture as the cover. The label is the album
 * name with its picture count in brackets, and a tick shows when the bucket's selected flag is
 * set. The list it is given is the one shown, so a caller that changes the buckets must notify the
 * adapter itself.
 */
package com.evvolio.sxzb.my.setting.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.my.setting.model.ImageBucket;
import com.evvolio.sxzb.my.setting.model.ImageItem;
import com.evvolio.sxzb.my.setting.util.ImageDisplayer;

import java.util.List;

/**
 * The albums in ImageAlbumActivity's folder popup: cover, name and count, a tick on the chosen one.
 */
public class ImageAlbumPopWinAdapter extends BaseAdapter {
	private Context context;
	private List<ImageBucket> list;

	public ImageAlbumPopWinAdapter(Context context, List<ImageBucket> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row, so nothing from a recycled row carries over into this one.
		convertView = View.inflate(context, R.layout.imagealbum_popwin_item, null);
		ImageView image = (ImageView) convertView.findViewById(R.id.imagealbum_popwin_item_image);
		TextView name = (TextView) convertView.findViewById(R.id.imagealbum_popwin_item_name);
		ImageView select = (ImageView) convertView.findViewById(R.id.imagealbum_popwin_item_select);
		ImageBucket bucket = list.get(position);
		// When imageList is null or empty, no cover is set and the image keeps its layout default.
		if (bucket.imageList != null && bucket.imageList.size() > 0) {
			ImageItem cover = bucket.imageList.get(0);
			// ImageDisplayer uses the thumbnail when there is one and falls back to the source
			// file.
			ImageDisplayer.getInstance(context).displayBmp(image, cover.thumbnailPath, cover.sourcePath);
		}
		// For example, a bucket named Camera with count 12 reads "Camera(12)".
		name.setText(bucket.bucketName + "(" + bucket.count + ")");
		// INVISIBLE, rather than GONE, keeps the tick's space, so unticked rows line up with
		// ticked ones.
		select.setVisibility(bucket.selected ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
