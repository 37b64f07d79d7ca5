/*
 * Grid adapter that draws each ImageItem and handles its tick box. Local items load through
 * ImageDisplayer using thumbnail and source paths, and network items load through ImageLoader. A
 * tick checks the application-wide remaining-slot counter, flips the item's isSelected, and
 * redraws only that cell through the handler. It then broadcasts "add" or "delete" to
 * ImageAlbumActivity and adjusts the counter. setGridView must be called before any tick, because
 * updateItem reads gridView.
 */
package com.evvolio.sxzb.my.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.MyApplication;
import com.evvolio.sxzb.my.setting.model.ImageItem;
import com.evvolio.sxzb.my.setting.util.ImageDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ImageAlbumAdapter extends BaseAdapter {
	private List<ImageItem> list;
	private Context context;
	private GridView gridView;
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the adapter. It redraws the single cell whose position arrives in arg1.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			updateItem(msg.arg1);
		}
	};

	public ImageAlbumAdapter(Context context, List<ImageItem> list) {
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

	public GridView getGridView() {
		return gridView;
	}

	public void setGridView(GridView gridView) {
		this.gridView = gridView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.imagealbum_item, null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.imagealbum_item_image);
			viewHolder.select = (ImageView) convertView
					.findViewById(R.id.imagealbum_item_select);
			viewHolder.bg = (LinearLayout) convertView.findViewById(R.id.imagealbum_item_bg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Only the types "local" and "network" load an image into the cell.
		if (list.get(position).type.equals("local")) {
			ImageDisplayer.getInstance(context).displayBmp(viewHolder.image,
					list.get(position).thumbnailPath,
					list.get(position).sourcePath);
		} else if (list.get(position).type.equals("network")) {
			ImageLoader.getInstance().displayImage(
					list.get(position).sourcePath, viewHolder.image);
		}
		// Recycled views carry a previous item's state, so the tick and overlay are reset on every
		// bind.
		if (list.get(position).isSelected) {
			viewHolder.select
					.setBackgroundResource(R.drawable.select_image_selected);
			viewHolder.bg.setVisibility(View.VISIBLE);
		} else {
			viewHolder.select
					.setBackgroundResource(R.drawable.select_image_unselected);
			viewHolder.bg.setVisibility(View.GONE);
		}
		viewHolder.select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// deselecting is always allowed, even when the limit is reached
				if (MyApplication.getInstance().getSelectimagenum() != 0
						|| list.get(position).isSelected) {
					ImageItem item = list.get(position);
					item.isSelected = !list.get(position).isSelected;
					// The item is marked "local" before it is broadcast to the activity.
					item.type = "local";
					updateItemDate(item);
					Intent intent = new Intent();
					if (item.isSelected) {
						intent.putExtra("type", "add");
					} else {
						System.out.println("delete");
						intent.putExtra("type", "delete");
					}
					intent.putExtra("date", item);
					intent.setAction("image select or cancel");
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
					// Selecting takes one slot and deselecting gives it back. For example, 6 left
					// and a new tick leaves 5. At 0, only deselection gets past the check above.
					MyApplication.getInstance().setSelectimagenum(
							MyApplication.getInstance().getSelectimagenum()
									+ (item.isSelected ? -1 : 1));
				} else {
					Toast.makeText(context, "已达到图片选择上限", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		ImageView select;
		LinearLayout bg;
	}

	/**
	 * Scans for the item's imageId, writes the item back at that position (the last match wins),
	 * and queues a redraw of that cell.
	 */
	public void updateItemDate(ImageItem item) {
		Message msg = Message.obtain();
		int position = -1;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).imageId == item.imageId) {
				position = i;
			}
		}
		msg.arg1 = position;
		list.set(position, item);
		handler.sendMessage(msg);
	}

	private void updateItem(int position) {
		if (list != null) {
			// A child index is the position minus the first visible position. For example,
			// position 14 with 12 as the first visible position is child 2.
			int visiblePosition = gridView.getFirstVisiblePosition();
			// 只更新可见的Item
			View v = gridView.getChildAt(position - visiblePosition);
			ImageView select = (ImageView) v
					.findViewById(R.id.imagealbum_item_select);
			LinearLayout bg = (LinearLayout) v.findViewById(R.id.imagealbum_item_bg);
			if (list.get(position).isSelected) {
				select.setBackgroundResource(R.drawable.select_image_selected);
				bg.setVisibility(View.VISIBLE);
			} else {
				select.setBackgroundResource(R.drawable.select_image_unselected);
				bg.setVisibility(View.GONE);
			}
		}
	}
}
