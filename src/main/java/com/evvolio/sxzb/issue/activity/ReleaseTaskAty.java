/*
 * Lets the user fill in a work and send it, either as a new one or, when an OrderInfo arrives in
 * the intent, as an edit of that work. Server replies come back through one Handler made in
 * onCreate: the category list feeds the type dialog, and the submit result closes the screen on
 * success. The list of ImageItem pictures is shared by the grid adapter, the picture window, the
 * camera and album results and commit, which uploads only local entries. Every required box is
 * checked in commit before anything is sent.
 */
package com.evvolio.sxzb.issue.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.head.model.OrderInfo;
import com.evvolio.sxzb.main.home.Client;
import com.evvolio.sxzb.main.home.MyApplication;
import com.evvolio.sxzb.main.home.MyContext;
import com.evvolio.sxzb.main.home.MyThread;
import com.evvolio.sxzb.my.adapter.ListViewAdapter;
import com.evvolio.sxzb.my.model.ListViewInfo;
import com.evvolio.sxzb.my.setting.activity.ImageAlbumActivity;
import com.evvolio.sxzb.my.setting.activity.SelectImageContants;
import com.evvolio.sxzb.my.setting.activity.SelectPicAdapter;
import com.evvolio.sxzb.my.setting.model.ImageItem;
import com.evvolio.sxzb.util.LoadingPopWin;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布任务 / 修改任务: with the extra "orderinfo" (OrderInfo) it edits that work, and its
 * "position" (the row in 我的发布) goes on the action_myissue it sends.
 */
public class ReleaseTaskAty extends Activity {

	private LinearLayout release_task_back;
	private TextView release_task_commit, release_task_type, release_task_endtime, release_task_deadline;
	private EditText release_task_title, release_task_content, release_task_money, release_task_contactname,
			release_task_phone, release_task_place, release_task_address;
	private GridView release_task_gridview;

	private SharedPreferences sharedPreferences;
	private Handler handler;
	private LoadingPopWin loadingPopWin;
	private OrderInfo orderInfo;// 编辑时的任务, 发布时为null
	private List<ImageItem> list;// 图片
	private SelectPicAdapter selectPicAdapter;
	private List<ListViewInfo> typelist;// 任务类型
	private SelectImagePopWindow selectImagePopWindow;
	/**
	 * 1 while SelectImagePopWindow is showing, so Back closes it instead of leaving; every button
	 * of the window sets it back to 0.
	 */
	private int popwinshow = 0;
	/**
	 * Set by takePhoto before the camera opens and read when TAKE_PICTURE comes back.
	 */
	private String path = "";// 拍照路径
	/**
	 * Request codes that onActivityResult tells apart.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int IMAGELIST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_release_task);
		MyApplication.getInstance().addActivity(this);
		sharedPreferences = MyContext.getInstance().getSharedPreferences();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Replies arrive here on the main thread; what 1 is the category list, 2 the
				// submit result, and other values are ignored.
				switch (msg.what) {
				case 1:
					getcontent(msg.obj.toString());
					break;
				case 2:
					judgeresult(msg.obj.toString());
					break;
				}
			}
		};
		// initview must come first, as initdate and initlistener both use the views it finds.
		initview();
		initdate();
		initlistener();
	}

	public void initview() {
		release_task_back = (LinearLayout) findViewById(R.id.release_task_back);
		release_task_commit = (TextView) findViewById(R.id.release_task_commit);
		release_task_type = (TextView) findViewById(R.id.release_task_type);
		release_task_title = (EditText) findViewById(R.id.release_task_title);
		release_task_content = (EditText) findViewById(R.id.release_task_content);
		release_task_money = (EditText) findViewById(R.id.release_task_money);
		release_task_endtime = (TextView) findViewById(R.id.release_task_endtime);
		release_task_deadline = (TextView) findViewById(R.id.release_task_deadline);
		release_task_contactname = (EditText) findViewById(R.id.release_task_contactname);
		release_task_phone = (EditText) findViewById(R.id.release_task_phone);
		release_task_place = (EditText) findViewById(R.id.release_task_place);
		release_task_address = (EditText) findViewById(R.id.release_task_address);
		release_task_gridview = (GridView) findViewById(R.id.release_task_gridview);
	}

	/**
	 * Fills the fields from "orderinfo" when editing, and asks work_timeline for the categories.
	 */
	public void initdate() {
		list = new ArrayList<ImageItem>();
		typelist = new ArrayList<ListViewInfo>();
		orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderinfo");
		if (orderInfo != null) {
			release_task_type.setText(orderInfo.getType());
			release_task_title.setText(orderInfo.getTitle());
			release_task_content.setText(orderInfo.getDescription());
			release_task_money.setText(orderInfo.getMoney());
			release_task_endtime.setText(orderInfo.getFinishtime());
			release_task_deadline.setText(orderInfo.getDeadtime());
			release_task_contactname.setText(orderInfo.getContactname());
			release_task_phone.setText(orderInfo.getContactmobile());
			// contactplace is the work's "address" (area), contctaddress its "place", as
			// MyIssueContactActivity fills them
			release_task_place.setText(orderInfo.getContactplace());
			release_task_address.setText(orderInfo.getContctaddress());
			// Copied into a fresh list, so pictures added here leave the OrderInfo's own list
			// unchanged.
			list.addAll(orderInfo.getList());
		}
		selectPicAdapter = new SelectPicAdapter(this, list);
		release_task_gridview.setAdapter(selectPicAdapter);
		// The reply comes back later through the handler; until then typelist is empty and the
		// type dialog shows no rows.
		Client.getInstance().getService(new MyThread(ReleaseTaskAty.this, handler, "work_timeline", 1, 0));
	}

	public void initlistener() {
		release_task_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		release_task_type.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Built on every tap over the current typelist, so categories that arrived after
				// the screen opened still show.
				new AlertDialog.Builder(ReleaseTaskAty.this).setTitle("任务类型")
						.setAdapter(new ListViewAdapter(ReleaseTaskAty.this, R.layout.item_release_task_type, typelist),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										release_task_type.setText(typelist.get(which).getTaskTypeContent());
									}
								}).show();
			}
		});
		release_task_endtime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pickdate(release_task_endtime);
			}
		});
		release_task_deadline.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pickdate(release_task_deadline);
			}
		});
		release_task_gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A position equal to list.size(), one past the last picture, is taken as the add
				// cell and opens the picker; of the pictures, only local ones open the enlarged
				// view.
				if (position == list.size()) {
					selectImagePopWindow = new SelectImagePopWindow(ReleaseTaskAty.this, release_task_gridview);
					popwinshow = 1;
				} else if (list.get(position).type.equals("local")) {
					Intent intent = new Intent(ReleaseTaskAty.this, ImageMagnifyAty.class);
					intent.putExtra("img uri", list.get(position).sourcePath);
					startActivity(intent);
				}
			}
		});
		release_task_commit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				commit();
			}
		});
	}

	/** 选择日期, 写成 yyyy-MM-dd */
	public void pickdate(final TextView textView) {
		Calendar calendar = Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// DatePicker months count from 0, hence the +1: month index 2, day 5 gives -03-05.
				textView.setText(String.format("%d-%02d-%02d", year, month + 1, day));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * Refuses an empty field, else uploads the work with its new pictures (release_work).
	 */
	public void commit() {
		// views and notices are paired by index, and the first empty field in this order decides
		// the message; a new field needs an entry in both arrays at the same slot.
		TextView[] views = { release_task_type, release_task_title, release_task_content, release_task_money,
				release_task_endtime, release_task_deadline, release_task_contactname, release_task_phone,
				release_task_place, release_task_address };
		String[] notices = { "请选择任务类型", "标题不能为空", "任务描述不能为空", "赏金不能为空", "请选择完成时间", "请选择截止时间",
				"联系人不能为空", "联系电话不能为空", "所在地区不能为空", "详细地址不能为空" };
		for (int i = 0; i < views.length; i++) {
			// Trimmed, so a field of spaces counts as empty.
			if (TextUtils.isEmpty(views[i].getText().toString().trim())) {
				Toast.makeText(ReleaseTaskAty.this, notices[i], Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// Only the length is checked: exactly 11 characters after trimming.
		if (release_task_phone.getText().toString().trim().length() != 11) {
			Toast.makeText(ReleaseTaskAty.this, "手机号不正确", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", sharedPreferences.getString("uid", ""));
		// Type and the two dates are not trimmed, as they come from the dialog, the date pickers
		// or the loaded work.
		params.put("type", release_task_type.getText().toString());
		params.put("title", release_task_title.getText().toString().trim());
		params.put("content", release_task_content.getText().toString().trim());
		params.put("money", release_task_money.getText().toString().trim());
		params.put("endtime", release_task_endtime.getText().toString());
		params.put("deadline", release_task_deadline.getText().toString());
		params.put("cname", release_task_contactname.getText().toString().trim());
		params.put("phone", release_task_phone.getText().toString().trim());
		// The place box goes out as address and the address box as place, matching how initdate
		// fills them from the OrderInfo.
		params.put("address", release_task_place.getText().toString().trim());
		params.put("place", release_task_address.getText().toString().trim());
		if (orderInfo != null) {
			// wid is only sent when editing, taken from the loaded work's oid.
			params.put("wid", orderInfo.getOid());
		}
		// 服务端已有的图片保留, 只上传本地新选的
		List<ImageItem> files = new ArrayList<ImageItem>();
		for (ImageItem item : list) {
			if (item.type.equals("local")) {
				files.add(item);
			}
		}
		// Sends the form fields with the local pictures under pic; the loading window opened next
		// stays until judgeresult dismisses it.
		Client.getInstance().getService(
				new MyThread(ReleaseTaskAty.this, handler, "release_work", files, "pic", params, 2, 2));
		loadingPopWin = new LoadingPopWin(ReleaseTaskAty.this, release_task_back);
	}

	// 任务类型: work_timeline 的 type, 去掉第一项 "全部" (Head_F 同样)
	public void getcontent(String result) {
		if (!result.equals("")) {
			// A leading U+FEFF byte order mark would make JSONObject fail, so it is dropped first.
			if (result.startsWith("\ufeff")) {
				result = result.substring(1);
			}
			try {
				JSONObject object = new JSONObject(result);
				if (object.getString("status").equals("success")) {
					JSONArray type = object.getJSONObject("data").getJSONArray("type");
					for (int i = 1; i < type.length(); i++) {
						// Appended, never cleared; only the one request initdate sends fills it.
						typelist.add(new ListViewInfo(type.getJSONObject(i).getString("typename"),
								ListViewInfo.RELEASE_TASK_TYPE_LIST));
					}
				} else if (object.getString("status").equals("network")) {
					Toast.makeText(ReleaseTaskAty.this, "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 判断结果
	public void judgeresult(String result) {
		if (!result.equals("")) {
			if (result.startsWith("\ufeff")) {
				result = result.substring(1);
			}
			try {
				JSONObject object = new JSONObject(result);
				if (object.getString("status").equals("success")) {
					Toast.makeText(ReleaseTaskAty.this, "提交成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setAction("action_myissue");
					// position is passed back unchanged, 0 when the screen was opened without one.
					intent.putExtra("position", getIntent().getIntExtra("position", 0));
					sendBroadcast(intent);
					// Dismissed before finish so the window does not outlive the activity.
					loadingPopWin.dismiss();
					finish();
				} else if (object.getString("status").equals("fail")) {
					Toast.makeText(ReleaseTaskAty.this, "提交失败", Toast.LENGTH_SHORT).show();
					loadingPopWin.dismiss();
				} else if (object.getString("status").equals("network")) {
					Toast.makeText(ReleaseTaskAty.this, "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
					loadingPopWin.dismiss();
				}
			} catch (JSONException e) {
				// A reply that is not JSON still closes the loading window so the form can be sent
				// again.
				loadingPopWin.dismiss();
				e.printStackTrace();
			}
		}
	}

	/**
	 * 拍照
	 */
	public void takePhoto() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Named by the current time in milliseconds under myimage on external storage; mkdirs
		// creates the folder when it is missing.
		File vFile = new File(Environment.getExternalStorageDirectory() + "/myimage/",
				String.valueOf(System.currentTimeMillis()) + ".jpg");
		vFile.getParentFile().mkdirs();
		// Saved before launching because the result handling builds the ImageItem from this path,
		// where the camera is told to write.
		path = vFile.getPath();
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(vFile));
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	/*
	 * 选择图集和相机的返回值
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case IMAGELIST:
			// Relies on data and its content extra, not on resultCode; the returned items are
			// appended after those already present.
			if (data != null && data.getSerializableExtra("content") != null) {
				list.addAll((List<ImageItem>) data.getSerializableExtra("content"));
				selectPicAdapter.notifyDataSetChanged();
			}
			break;
		case TAKE_PICTURE:
			// A photo is dropped once list holds MAX_IMAGE_NUM pictures.
			if (resultCode == RESULT_OK && list.size() < SelectImageContants.MAX_IMAGE_NUM) {
				ImageItem imageItem = new ImageItem();
				imageItem.sourcePath = path;
				imageItem.type = "local";
				list.add(imageItem);
				selectPicAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while the picture window is up only closes it and is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && popwinshow == 1) {
			selectImagePopWindow.dismiss();
			popwinshow = 0;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in onCreate.
		MyApplication.getInstance().removeActivity(this);
	}

	/*
	 * 图片选择PopWindow: 拍照 / 相册 / 取消
	 */
	public class SelectImagePopWindow extends PopupWindow {

		/**
		 * The window shows itself at the end of the constructor, so creating it is enough to open
		 * it.
		 */
		public SelectImagePopWindow(Context context, View parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.select_image_popwin, null);
			view.findViewById(R.id.select_image_photo).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					takePhoto();
					popwinshow = 0;
					dismiss();
				}
			});
			view.findViewById(R.id.select_image_album).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ReleaseTaskAty.this, ImageAlbumActivity.class);
					// Tells the album how many pictures are already chosen.
					intent.putExtra("pre_images_num", list.size());
					startActivityForResult(intent, IMAGELIST);
					popwinshow = 0;
					dismiss();
				}
			});
			view.findViewById(R.id.select_image_cancel).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popwinshow = 0;
					dismiss();
				}
			});
			setHeight(LayoutParams.MATCH_PARENT);
			setWidth(LayoutParams.MATCH_PARENT);
			// Not focusable, so Back still reaches the activity's onKeyDown, which closes the
			// window through popwinshow.
			setFocusable(false);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
		}
	}
}
