/*
 * Feeds a grid of picked images, followed by one add-button tile that is dropped once
 * MAX_IMAGE_NUM images are held.
 */
package com.evvolio.sxzb.my.setting.activity;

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

public class SelectPicAdapter extends BaseAdapter {
	/* 上下文 */
	private Context context;
	/* 列表集合 */
	private List<ImageItem> list;

	public SelectPicAdapter(Context context, List<ImageItem> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows only the add tile. With 3 images the count is 4 and the tile sits at
		// position 3; with 9 the count is 9 and no tile shows.
		if (list == null) {
			return 1;
		} else if (list.size() == SelectImageContants.MAX_IMAGE_NUM) {
			return SelectImageContants.MAX_IMAGE_NUM;
		} else {
			return list.size() + 1;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the image at an in-range position and null for the add-tile position.
		if (list != null && list.size() == SelectImageContants.MAX_IMAGE_NUM
				|| list != null && position >= 0
				&& position < list.size()) {
			return list.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = View.inflate(context, R.layout.select_imageitem, null);
		ImageView mImgView = (ImageView) convertView
				.findViewById(R.id.select_grid_image);
		// The add tile gets the add icon on a grey background instead of an image.
		if (isShowAddItem(position)) {
			mImgView.setImageResource(R.drawable.select_item_addbtn);
			mImgView.setBackgroundResource(R.color.bg_gray);
		} else {
			// Network items load their source path through ImageLoader. Local items go to
			// ImageDisplayer with both thumbnail and source paths. Any other type leaves the view
			// blank.
			if (list.get(position).type.equals("network")) {
				ImageLoader.getInstance().displayImage(
						list.get(position).sourcePath, mImgView);
			} else if (list.get(position).type.equals("local")) {
				ImageDisplayer.getInstance(context).displayBmp(mImgView,
						list.get(position).thumbnailPath,
						list.get(position).sourcePath);
			}
		}

		return convertView;
	}

	/**
	 * 是否显示添加按钮
	 */
	private Boolean isShowAddItem(int position) {
		// The add tile sits one past the last image; with a full list getCount stops before that
		// position, so no tile is drawn.
		int size = list == null ? 0 : list.size();
		return position == size;
	}
}
