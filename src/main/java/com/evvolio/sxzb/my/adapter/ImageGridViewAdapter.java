/*
 * Fills a grid with pictures, choosing the loader by each item's type. Items of type "local" go to
 * ImageDisplayer with their thumbnail and source paths. Any other type is passed to the universal
 * image loader as a URL. The caller's list is read directly, so changes appear after
 * notifyDataSetChanged.
 */
package com.evvolio.sxzb.my.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.my.setting.model.ImageItem;
import com.evvolio.sxzb.my.setting.util.ImageDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The pictures of a work or of the certificates; it shows the caller's list as it changes.
 */
public class ImageGridViewAdapter extends BaseAdapter {

	private Context context;
	private List<ImageItem> list;

	public ImageGridViewAdapter(Context context, List<ImageItem> list) {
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
		// A new row is inflated on every call and convertView is not reused, so a row never shows
		// an image left from an earlier position.
		convertView = View.inflate(context, R.layout.select_imageitem, null);
		ImageView image = (ImageView) convertView.findViewById(R.id.select_grid_image);
		ImageItem item = list.get(position);
		// Putting the literal first means a null type falls through to the URL branch without an
		// exception. LoginActivity stores certificates with the type "network".
		if ("local".equals(item.type)) {
			ImageDisplayer.getInstance(context).displayBmp(image, item.thumbnailPath, item.sourcePath);
		} else {
			ImageLoader.getInstance().displayImage(item.sourcePath, image);
		}
		return convertView;
	}
}
