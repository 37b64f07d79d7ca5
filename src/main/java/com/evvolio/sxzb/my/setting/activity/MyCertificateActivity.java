/*
 * Lets the user view, add, upload and delete qualification images using two grids. The uploaded
 * grid is filled from the JSON list stored under the "certificate" preference. The pending grid
 * holds images taken with the camera or picked from the album, which come back through
 * onActivityResult. Save uploads the pending list, and a long press on an uploaded image opens a
 * popup that requests its deletion. Both replies reach the main-thread handler, where judgeresult
 * or deletepic parses them, rewrites the "certificate" preference and refreshes the screen.
 */
package com.evvolio.sxzb.my.setting.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.Client;
import com.evvolio.sxzb.main.home.MyApplication;
import com.evvolio.sxzb.main.home.MyContext;
import com.evvolio.sxzb.main.home.MyThread;
import com.evvolio.sxzb.my.adapter.ImageGridViewAdapter;
import com.evvolio.sxzb.my.setting.model.ImageItem;
import com.evvolio.sxzb.my.setting.showbigpicture.ShowbigpicActivity;
import com.evvolio.sxzb.util.LoadingPopWin;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的资质
 */
public class MyCertificateActivity extends Activity {

	private LinearLayout certificate_back;
	private TextView certificate_save;
	private GridView certificate_gridview, certificate_getgridview;
	private SharedPreferences sharedPreferences;
	/**
	 * Images picked in this session and not yet uploaded; shown by selectPicAdapter and sent on
	 * save.
	 */
	private List<ImageItem> list;
	private Handler handler;
	private SelectPicAdapter selectPicAdapter;
	private LoadingPopWin loadingPopWin;
	private static final int TAKE_PICTURE = 0;
	/**
	 * 1 while SelectImagePopWindow is open; that popup is not focusable, so onKeyDown reads this
	 * flag to decide whether Back closes the popup or leaves the screen.
	 */
	private int popwinshow = 0;
	private static final int IMAGELIST = 1;
	private static final int CERTAKE_PICTURE = 2;
	private SelectImagePopWindow selectImagePopWindow;
	/**
	 * Images already on the server, parsed from the "certificate" preference; deletepic shrinks it
	 * by index.
	 */
	private List<ImageItem> selectedlist;
	private ImageGridViewAdapter oldPicAdapter;
	/**
	 * Index into selectedlist of the image whose delete request is pending; deletepic removes this
	 * index once the server reports success.
	 */
	private int deleteposition = 10000;// 要删除的图片的位置
	private String path="";// 拍照路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_certificate);
		MyApplication.getInstance().addActivity(this);
		sharedPreferences = MyContext.getInstance().getSharedPreferences();
		// Restores the camera file path if the activity was recreated while the camera app was
		// open, so the photo can still be added in onActivityResult.
		if (savedInstanceState != null)
			path = savedInstanceState.getString("path", "");
		// Created on the main thread, so replies are handled there: what 1 goes to judgeresult
		// (upload) and what 2 to deletepic (delete).
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					judgeresult(msg.obj.toString());
					break;
				case 2:
					deletepic(msg.obj.toString());
					break;
				}
			}
		};
		initview();
		initdate();
		initlistener();
	}

	/*
	 * 初始化控件
	 */
	public void initview() {
		certificate_back = (LinearLayout) findViewById(R.id.certificate_back);
		certificate_save = (TextView) findViewById(R.id.certificate_save);
		certificate_gridview = (GridView) findViewById(R.id.certificate_gridview);
		certificate_getgridview = (GridView) findViewById(R.id.certificate_getgridview);
	}

	/*
	 * 初始化数据
	 */
	public void initdate() {
		list = new ArrayList<ImageItem>();
		selectedlist = new ArrayList<ImageItem>();
		// An empty or missing preference leaves selectedlist as the empty list created just above.
		String certificate = sharedPreferences.getString("certificate", "");
		if (!TextUtils.isEmpty(certificate)) {
			selectedlist = JSON.parseArray(certificate, ImageItem.class);
		}
		oldPicAdapter = new ImageGridViewAdapter(MyCertificateActivity.this,
				selectedlist);
		certificate_getgridview.setAdapter(oldPicAdapter);
		certificate_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// list starts empty each time; only the uploaded grid carries state over from earlier
		// sessions.
		selectPicAdapter = new SelectPicAdapter(this, list);
		certificate_gridview.setAdapter(selectPicAdapter);
	}

	/*
	 * 初始化监听事件
	 */
	public void initlistener() {
		certificate_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("action_infoupdate");
				sendBroadcast(intent);
				finish();
			}
		});
		certificate_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", sharedPreferences.getString("uid", ""));
				// The server is told how many images follow, e.g. 3 pending images give "3".
				params.put("imagenum", list.size() + "");
				Client.getInstance().getService(
						new MyThread(MyCertificateActivity.this, handler,
								"updatecertificate", list, "pic", params,
								IMAGELIST,CERTAKE_PICTURE));
				// The loading popup stays up until judgeresult dismisses it on a success, fail,
				// network or JSON-error reply.
				loadingPopWin = new LoadingPopWin(
						MyCertificateActivity.this, certificate_back);
			}
		});

		certificate_gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A position equal to list.size() is the cell after the last pending image; it
				// opens the picker instead of the full-size viewer.
				if (position == list.size()) {
					selectImagePopWindow = new SelectImagePopWindow(
							MyCertificateActivity.this, certificate_gridview);
					popwinshow = 1;
				} else {
					Intent intent;
					intent = new Intent(MyCertificateActivity.this,
							ShowbigpicActivity.class);
					intent.putExtra("position", position);
					// The list is passed whole with the tapped index so the viewer can page
					// through all pending images.
					intent.putExtra("showlist", (Serializable) list);
					startActivity(intent);
				}
			}

		});

		certificate_getgridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent;
				intent = new Intent(MyCertificateActivity.this,
						ShowbigpicActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("showlist", (Serializable) selectedlist);
				startActivity(intent);
			}
		});
		// The click listener is swapped for a no-op while the delete popup is open; NoticePopWin's
		// dismiss listener puts the viewer listener back.
		certificate_getgridview.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// 长按时暂停点击查看大图，删除或取消后再恢复
				certificate_getgridview.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}
				});
				new NoticePopWin(MyCertificateActivity.this,
						certificate_back, position);
				// Returning false leaves the long press unconsumed, so the tap can still produce
				// an item click, which the no-op listener above absorbs.
				return false;
			}
		});
	}

	/**
	 * UTF-8 is always available in Java, so the checked exception is only rethrown unchecked.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	// 判断结果
	public void judgeresult(String result) {
		// An empty reply is ignored and the loading popup is left showing.
		if (!result.equals("")) {
			// Strips a leading byte-order mark, which would make the JSON parser fail.
			if (result.startsWith("\ufeff")) {
				result = result.substring(1);
			}
			try {
				JSONObject object = new JSONObject(result);
				// Any status other than success, fail or network changes nothing and leaves the
				// loading popup up.
				if (object.getString("status").equals("success")) {
					Toast.makeText(MyCertificateActivity.this, "提交成功", Toast.LENGTH_SHORT)
							.show();
					JSONObject dataObject = object.getJSONObject("data");//外层对象
					JSONArray picsArray = dataObject.getJSONArray("pics");
					List<ImageItem> piclist = new ArrayList<ImageItem>();
					// Example: data {"pics":[{"pic":"a.jpg"},{"pic":"b.jpg"}]} gives two
					// ImageItems of type "network".
					for (int i = 0; i < picsArray.length(); i++) {
						JSONObject certificate = picsArray.getJSONObject(i);
						ImageItem imageItem = new ImageItem();
						imageItem.sourcePath = certificate.getString("pic");
						imageItem.type = "network";
						piclist.add(imageItem);
					}
					// Replaces the stored list with the server's list, so the next visit shows
					// exactly what the server returned.
					String prefStr = JSON.toJSONString(piclist);
					// commit writes synchronously, so screens refreshing on the broadcast below
					// read the new list.
					sharedPreferences.edit().putString("certificate", prefStr)
							.commit();
					Intent intent = new Intent();
					intent.setAction("action_infoupdate");
					sendBroadcast(intent);
					loadingPopWin.dismiss();
					finish();
				} else if (object.getString("status").equals("fail")) {
					Toast.makeText(MyCertificateActivity.this, "提交失败", Toast.LENGTH_SHORT)
							.show();
					loadingPopWin.dismiss();
				} else if (object.getString("status").equals("network")) {
					Toast.makeText(MyCertificateActivity.this, "网络加载慢，请检查网络",
							Toast.LENGTH_SHORT).show();
					loadingPopWin.dismiss();
				}
			} catch (JSONException e) {
				loadingPopWin.dismiss();
				e.printStackTrace();
			}
		}
	}
	// 判断删除后的结果
		public void deletepic(String result) {
			if (!result.equals("")) {
				if (result.startsWith("\ufeff")) {
					result = result.substring(1);
				}
				try {
					JSONObject object = new JSONObject(result);
					if (object.getString("status").equals("success")) {
						Toast.makeText(MyCertificateActivity.this, "删除成功", Toast.LENGTH_SHORT)
								.show();
						// The int overload removes by index, e.g. deleteposition 1 drops the
						// second uploaded image.
						selectedlist.remove(deleteposition);
						oldPicAdapter.notifyDataSetChanged();
						// Re-saves the shortened list so the preference matches the grid on the
						// next visit.
						String prefStr = JSON.toJSONString(selectedlist);
						sharedPreferences.edit().putString("certificate", prefStr)
								.commit();
						loadingPopWin.dismiss();
					} else if (object.getString("status").equals("fail")) {
						Toast.makeText(MyCertificateActivity.this, "删除失败", Toast.LENGTH_SHORT)
								.show();
						loadingPopWin.dismiss();
					} else if (object.getString("status").equals("network")) {
						Toast.makeText(MyCertificateActivity.this, "网络加载慢，请检查网络",
								Toast.LENGTH_SHORT).show();
						loadingPopWin.dismiss();
					}
				} catch (JSONException e) {
					loadingPopWin.dismiss();
					e.printStackTrace();
				}
			}
		}
	
	/**
	 * 拍照
	 */
	public void takePhoto() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		// Names the file after the current time in milliseconds inside a myimage folder on
		// external storage, so each shot gets its own file.
		File vFile = new File(Environment.getExternalStorageDirectory()
				+ "/myimage/", String.valueOf(System.currentTimeMillis())
				+ ".jpg");

		// A new file needs its folder created; if the name already exists, the old file is removed
		// so the camera writes a fresh one.
		if (!vFile.exists()) {
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		} else {
			if (vFile.exists()) {
				vFile.delete();
			}
		}
		// Stored before the camera starts because the camera result carries no path;
		// onActivityResult reads this field.
		path=vFile.getPath();
		Uri uri = Uri.fromFile(vFile);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(openCameraIntent, CERTAKE_PICTURE);
	}
	/*
	 * 生命周期
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("path", path);// 重建后仍能取到拍照路径
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}

	/*
	 * 选择图集和相机的返回值
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case IMAGELIST:
			try {
				// When the album is cancelled, data is null and the NullPointerException is
				// swallowed, so nothing is added.
				Bundle bundle = data.getExtras();
				List<ImageItem> getlist = new ArrayList<ImageItem>();
				if (bundle.getSerializable("content") != null) {
					getlist = (List<ImageItem>) bundle.getSerializable("content");
					// Picked images are appended after any already pending ones.
					for (int i = 0; i < getlist.size(); i++) {
						list.add(getlist.get(i));
					}
					selectPicAdapter.notifyDataSetChanged();
				}
			} catch (NullPointerException e) {
			}
			break;
		case CERTAKE_PICTURE:
			// A photo is added only if the pending list is below
			// SelectImageContants.MAX_IMAGE_NUM, the camera returned RESULT_OK, and a path was
			// recorded.
			if (list.size() < SelectImageContants.MAX_IMAGE_NUM) {
				if (resultCode == RESULT_OK) {
					if(!TextUtils.isEmpty(path)){
						ImageItem imageItem = new ImageItem();
						imageItem.sourcePath = path;
						imageItem.type = "local";
						list.add(imageItem);
						selectPicAdapter.notifyDataSetChanged();
					}
				}
			}
			break;
		}
	}

	/*
	 * 监听点击按键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event acts; repeats from a held key are swallowed by the return
		// below.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (popwinshow == 0) {
				Intent intent = new Intent();
				intent.setAction("action_infoupdate");
				sendBroadcast(intent);
				finish();
			} else {
				selectImagePopWindow.dismiss();
				popwinshow = 0;
			}
		}
		// Every Back event is reported as handled, so the default finish never runs; other keys go
		// to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/*
	 * 图片选择PopWindow
	 */
	public class SelectImagePopWindow extends PopupWindow {

		/**
		 * Full-screen popup with camera, album and cancel buttons; each button clears popwinshow
		 * before closing it.
		 */
		public SelectImagePopWindow(Context context, View parent) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.select_image_popwin, null);
			view.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.fade_ins));
			LinearLayout select_image_layout = (LinearLayout) view
					.findViewById(R.id.select_image_layout);
			select_image_layout.startAnimation(AnimationUtils.loadAnimation(
					context, R.anim.push_bottom_in_2));
			// set the listener for the pop menu
			Button select_image_photo = (Button) view
					.findViewById(R.id.select_image_photo);
			select_image_photo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					takePhoto();
					popwinshow = 0;
					dismiss();
				}
			});
			Button select_image_album = (Button) view
					.findViewById(R.id.select_image_album);
			select_image_album.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyCertificateActivity.this,
							ImageAlbumActivity.class);
					// Sends the current count so the album screen knows how many images are
					// already chosen.
					intent.putExtra("pre_images_num", list.size());
					startActivityForResult(intent, IMAGELIST);
					popwinshow = 0;
					dismiss();
				}
			});
			Button select_image_cancel = (Button) view
					.findViewById(R.id.select_image_cancel);
			select_image_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popwinshow = 0;
					dismiss();
				}
			});
			// 全屏显示在底部
			setHeight(LayoutParams.FILL_PARENT);
			setWidth(LayoutParams.FILL_PARENT);
			// Not focusable, so Back reaches the activity's onKeyDown, which closes this popup
			// using popwinshow.
			setFocusable(false);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
		}
	}
	/*
	 * 删除提示框
	 */
	public class NoticePopWin extends PopupWindow {
		/**
		 * Asks to confirm deleting the uploaded image at position; it is focusable, so Back closes
		 * it and its dismiss listener runs.
		 */
		public NoticePopWin(Context mContext, View parent,
				final int position) {
			View view = View.inflate(mContext, R.layout.noticepopwin, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout noticepopwin_delete = (LinearLayout) view
					.findViewById(R.id.noticepopwin_delete);
			noticepopwin_delete.startAnimation(AnimationUtils.loadAnimation(
					mContext, R.anim.push_bottom_in_2));
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			TextView noticepopwin_deletename = (TextView) view
					.findViewById(R.id.noticepopwin_deletename);
			noticepopwin_deletename.setText("删除图片");
			// 提示框关闭时（取消、返回键或删除后）恢复点击查看大图
			setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					certificate_getgridview.setOnItemClickListener(new OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent intent = new Intent(MyCertificateActivity.this, ShowbigpicActivity.class);
							intent.putExtra("position", position);
							intent.putExtra("showlist", (Serializable) selectedlist);
							startActivity(intent);
						}
					});
				}
			});
			LinearLayout noticepopwin_cancel = (LinearLayout) view
					.findViewById(R.id.noticepopwin_cancel);
			noticepopwin_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			noticepopwin_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends the user id and the image's stored path, both URL-encoded, as the
					// delete query.
					Client.getInstance().getService(
							new MyThread(
									MyCertificateActivity.this,
									handler,
									"deletecertificate?uid="
											+ encodeParam(sharedPreferences.getString("uid", ""))
											+"&url="
											+ encodeParam(selectedlist.get(position).sourcePath),
											2, 0));
					loadingPopWin = new LoadingPopWin(
							MyCertificateActivity.this, certificate_back);
					// Setting the index after sending is enough, because the reply is handled on
					// the main thread only after this click handler returns.
					deleteposition=position;
					certificate_getgridview.setOnItemClickListener(new OnItemClickListener() {
						public void onItemClick(
								AdapterView<?> parent,
								View view,
								int position,
								long id) {
							Intent intent;
							intent = new Intent(
									MyCertificateActivity.this,
									ShowbigpicActivity.class);
							intent.putExtra("position",
									position);
							intent.putExtra("showlist",
									(Serializable) selectedlist);
							startActivity(intent);
						}
					});
					// Closing also fires the dismiss listener, which installs the viewer click
					// listener again.
					dismiss();
				}
			});
		}
	}
}
