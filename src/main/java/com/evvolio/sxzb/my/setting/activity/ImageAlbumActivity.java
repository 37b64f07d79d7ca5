/*
 * Shows the device's images in a grid so the user can pick up to a limit, then returns the picks
 * to the caller as a list. ImageFetcher supplies folders (buckets), which are flattened into one
 * grid list. A drop-down popup lets the user narrow the grid to a single folder. Each tick in the
 * grid comes from ImageAlbumAdapter as a local broadcast, and ReceiveBroadCast keeps
 * selectimagelist and the counter labels in step. The remaining-slot count is shared through
 * MyApplication: this activity seeds it, and the adapter moves it on each toggle.
 */
package com.evvolio.sxzb.my.setting.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.MyApplication;
import com.evvolio.sxzb.my.setting.model.ImageBucket;
import com.evvolio.sxzb.my.setting.model.ImageItem;
import com.evvolio.sxzb.my.setting.showbigpicture.ShowbigpicActivity;
import com.evvolio.sxzb.my.setting.util.ImageFetcher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageAlbumActivity extends Activity {

	private LinearLayout image_album_back;// 返回键
	private LinearLayout image_album_titlelayout;// 标题可以点击的部分
	private TextView image_album_save;// 保存
	private TextView image_album_bottom;// 底部预览
	private GridView image_album_gridview;
	private List<ImageBucket> bucketlist;// 返回所有图片文件夹
	/**
	 * The same list instance is handed to ImageAlbumAdapter, so folder switches must change its
	 * contents in place rather than assign a new list.
	 */
	private List<ImageItem> imagelist;
	/**
	 * Filled only by ReceiveBroadCast, and returned to the caller under "content" by both the back
	 * and save buttons.
	 */
	private List<ImageItem> selectimagelist;

	private ImageFetcher imageFetcher;
	private TextView image_album_title;
	private ImageView image_album_titleimage;// 标题右边三角符号
	private ImageAlbumPopWin imageAlbumPopWin;// 文件夹选择popwindowd
	private ImageAlbumPopWinAdapter imageAlbumPopWinAdapter;

	private ImageAlbumAdapter imageAlbumAdapter;
	private ReceiveBroadCast receiveBroadCast;

	/**
	 * Slots still free when the screen opens. For example, a limit of 9 with 3 images already
	 * chosen gives 6.
	 */
	private int num;
	/**
	 * These values are stored as the title arrow's view tag. DOWN means the folder popup is closed
	 * and UP means it is open. CONTENTBACK is the result code.
	 */
	private static final int TRIANGLEDOWN = 0;
	private static final int TRIANGLEUP = 1;
	private static final int CONTENTBACK = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_album);
		MyApplication.getInstance().addActivity(this);
		// Listens for the action string "image select or cancel", which the adapter sends on each
		// tick. The receiver is unregistered in onDestroy.
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("image select or cancel");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiveBroadCast, intentFilter);
		// initview must run first, because initdate and initlistener dereference the views it
		// looks up.
		initview();
		initdate();
		initlistener();
	}

	public void initview() {
		image_album_back = (LinearLayout) findViewById(R.id.image_album_back);
		image_album_titlelayout = (LinearLayout) findViewById(R.id.image_album_titlelayout);
		image_album_save = (TextView) findViewById(R.id.image_album_save);
		image_album_bottom = (TextView) findViewById(R.id.image_album_bottom);
		image_album_title = (TextView) findViewById(R.id.image_album_title);
		image_album_gridview = (GridView) findViewById(R.id.image_album_gridview);
		image_album_titleimage = (ImageView) findViewById(R.id.image_album_titleimage);
	}

	public void initdate() {
		num = SelectImageContants.MAX_IMAGE_NUM - getIntent().getIntExtra("pre_images_num", 0);
		// Seeds the application-wide counter that the adapter checks against zero before allowing
		// a new selection.
		MyApplication.getInstance().setSelectimagenum(num);
		image_album_title.setText("所有图片");
		bucketlist = new ArrayList<ImageBucket>();
		imagelist = new ArrayList<ImageItem>();
		selectimagelist = new ArrayList<ImageItem>();
		imageFetcher = ImageFetcher.getInstance(this);
		// Replaces the empty list created just above with the fetcher's buckets.
		bucketlist = imageFetcher.getImagesBucketList(false);
		// Flattens every bucket into imagelist and clears isSelected, so every image starts
		// unticked in the grid.
		for (int i = 0; i < bucketlist.size(); i++) {
			for (int j = 0; j < bucketlist.get(i).imageList.size(); j++) {
				bucketlist.get(i).imageList.get(j).isSelected = false;
				imagelist.add(bucketlist.get(i).imageList.get(j));
			}
		}
		imageAlbumAdapter = new ImageAlbumAdapter(this, imagelist);
		imageAlbumAdapter.setGridView(image_album_gridview);
		image_album_gridview.setAdapter(imageAlbumAdapter);
		image_album_titleimage.setTag(TRIANGLEDOWN);
	}

	public void initlistener() {
		image_album_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back and save behave the same way: both return the current selection with
				// CONTENTBACK and close.
				Intent intent = new Intent();
				intent.putExtra("content", (Serializable) selectimagelist);
				setResult(CONTENTBACK, intent);
				finish();
			}
		});
		image_album_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("content", (Serializable) selectimagelist);
				setResult(CONTENTBACK, intent);
				finish();
			}
		});
		image_album_bottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Preview opens only when something is picked, and it starts at the first selected
				// image.
				if (selectimagelist.size() != 0) {
					Intent intent = new Intent(ImageAlbumActivity.this,
							ShowbigpicActivity.class);
					intent.putExtra("position", 0);
					intent.putExtra("showlist",
							(Serializable) selectimagelist);
					startActivity(intent);
				}
			}
		});
		image_album_titlelayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag toggles the popup. When DOWN, a new popup is built, and its constructor
				// shows it. Otherwise the existing popup is dismissed.
				if (((Integer) image_album_titleimage.getTag()) == TRIANGLEDOWN) {
					image_album_titleimage
							.setBackgroundResource(R.drawable.inverted_triangle2);
					imageAlbumPopWin = new ImageAlbumPopWin(
							ImageAlbumActivity.this);
					image_album_titleimage.setTag(TRIANGLEUP);
				} else {
					imageAlbumPopWin.dismiss();
					image_album_titleimage
							.setBackgroundResource(R.drawable.positive_triangle);
					image_album_titleimage.setTag(TRIANGLEDOWN);
				}
			}
		});
		image_album_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the whole current grid list and the tapped index, so the viewer can page
				// through the visible folder.
				Intent intent = new Intent(ImageAlbumActivity.this,
						ShowbigpicActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("showlist", (Serializable) imagelist);
				startActivity(intent);
			}
		});
	}

	/**
	 * Builds its list from bucketlist and shows itself below the title bar as soon as it is
	 * constructed. Choosing a folder refills the grid, retitles the screen and resets the arrow
	 * before dismissing.
	 */
	public class ImageAlbumPopWin extends PopupWindow {

		public ImageAlbumPopWin(Context context) {

			View contentview = View.inflate(context,
					R.layout.imagealbum_popwin, null);
			ListView imagealbum_popwin_listview = (ListView) contentview
					.findViewById(R.id.imagealbum_popwin_listview);
			imageAlbumPopWinAdapter = new ImageAlbumPopWinAdapter(context,
					bucketlist);
			imagealbum_popwin_listview.setAdapter(imageAlbumPopWinAdapter);
			imagealbum_popwin_listview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							selectOne(position);
							// Empties imagelist in place, so the adapter's reference stays valid
							// before the chosen bucket's images are copied in.
							imagelist.removeAll(imagelist);
							for (int i = 0; i < bucketlist.get(position).imageList
									.size(); i++) {
								imagelist.add(bucketlist.get(position).imageList
										.get(i));
							}
							imageAlbumAdapter.notifyDataSetChanged();
							image_album_title
									.setText(bucketlist.get(position).bucketName);
							image_album_titleimage
									.setBackgroundResource(R.drawable.positive_triangle);
							image_album_titleimage.setTag(TRIANGLEDOWN);
							dismiss();
						}
					});
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setFocusable(false);
			this.setOutsideTouchable(true);
			this.setContentView(contentview);

			this.showAsDropDown(image_album_titlelayout);
			this.update();
		}
	}

	/**
	 * Marks only the bucket at position as selected, clears all the others, then refreshes the
	 * popup list.
	 */
	private void selectOne(int position) {
		int size = bucketlist.size();
		for (int i = 0; i != size; i++) {
			if (i == position) {
				bucketlist.get(i).selected = true;
			} else {
				bucketlist.get(i).selected = false;
			}
		}
		imageAlbumPopWinAdapter.notifyDataSetChanged();
	}

	public class ReceiveBroadCast extends BroadcastReceiver {
		public ReceiveBroadCast() {

		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent carries "type" ("add" or "delete") and the affected ImageItem under
			// "date". Labels show count over num, for example "完成(2/6)".
			if (intent.getStringExtra("type").equals("add")) {
				selectimagelist
						.add((ImageItem) intent.getSerializableExtra("date"));
				image_album_save.setText("完成(" + selectimagelist.size() + "/"
						+ num + ")");
				image_album_bottom.setText("预览(" + selectimagelist.size() + "/"
						+ num + ")");
			} else if (intent.getStringExtra("type").equals("delete")) {
				// Matches on imageId with equals and removes the matching entries from the
				// selection.
				for (int i = 0; i < selectimagelist.size(); i++) {
					if ((selectimagelist.get(i)).imageId
							.equals(((ImageItem) intent
									.getSerializableExtra("date")).imageId)) {
						selectimagelist.remove(i);
					}
				}
				// An empty selection shows the plain labels without a counter.
				if (selectimagelist.size() == 0) {
					image_album_save.setText("完成");
					image_album_bottom.setText("预览");
				} else {
					image_album_save.setText("完成(" + selectimagelist.size()
							+ "/" + num + ")");
					image_album_bottom.setText("预览(" + selectimagelist.size()
							+ "/" + num + ")");
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the local receiver so adapter broadcasts no longer reach this destroyed
		// activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiveBroadCast);
		MyApplication.getInstance().removeActivity(this);
	}
}
