/*
 * Feeds a GridView from a list of ClassifyInfo, one cell per entry, inflating head_griditem only
 * when no recycled cell is offered. Each cell's picture is requested by its URL through the shared
 * ImageLoader, and its text is the entry's name.
 */
package com.evvolio.sxzb.head.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.head.model.ClassifyInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The category grid of the home page: each cell shows a category's picture and name.
 */
public class HeadGridAdapter extends BaseAdapter {

	private Context context;
	private List<ClassifyInfo> list;

	public HeadGridAdapter(Context context, List<ClassifyInfo> list) {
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
		// The id is just the position, so it is not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.head_griditem, null);
		}
		// Looked up and set on every call, since a recycled cell still shows the entry it had
		// before.
		ImageView head_griditem_image = (ImageView) convertView.findViewById(R.id.head_griditem_image);
		TextView head_griditem_name = (TextView) convertView.findViewById(R.id.head_griditem_name);
		ImageLoader.getInstance().displayImage(list.get(position).getCimage(), head_griditem_image);
		head_griditem_name.setText(list.get(position).getCname());
		return convertView;
	}
}
