/*
 * Profile editing page that shows the head image, name, address, sex and first certificate image
 * read from SharedPreferences, and lets the user change each one. Name and address open other
 * activities for result, and the certificate opens MyCertificateActivity. The head image comes
 * either from the camera or from ImageBucketChooseActivity. A camera shot is uploaded in
 * onActivityResult, and the reply reaches getcontent through handler message 2. A sex change is
 * written to preferences at once and sent when the back link is pressed, with the reply going to
 * judgeresult through message 1. Both reply methods broadcast "action_infoupdate" on success, and
 * editBroadcastReceiver then reloads every shown field from preferences. The preferences therefore
 * act as the store shared between these screens.
 */
package com.evvolio.sxzb.my.setting.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.Client;
import com.evvolio.sxzb.main.home.MyApplication;
import com.evvolio.sxzb.main.home.MyContext;
import com.evvolio.sxzb.main.home.MyThread;
import com.evvolio.sxzb.my.setting.district.activity.DistrictReviseActivity;
import com.evvolio.sxzb.my.setting.model.ImageItem;
import com.evvolio.sxzb.my.setting.util.ImageDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditInfoActivity extends Activity {

	private LinearLayout editinfo_back, editinfo_layout,editinfo_headimage_layout,
			editinfo_name_layout, editinfo_place_layout,editinfo_certificate_layout;
	private RadioGroup editinfo_sex;
	private RadioButton editinfo_sex_boy, editinfo_sex_girl;
	private ImageView editinfo_headimage,editinfo_certificate;
	private TextView editinfo_name, editinfo_place;
	/**
	 * Request codes for startActivityForResult. onActivityResult handles only TAKE_PICTURE; NAME
	 * and PLACE results reach its default branch and do nothing there.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int NAME = 1;
	private static final int PLACE = 2;
	/**
	 * Output file of the last camera launch. takePhoto sets it and onActivityResult reads it; it is
	 * saved in onSaveInstanceState and restored in onCreate, so a recreation meanwhile keeps it.
	 */
	private String path = "";
	private SharedPreferences sharedPreferences;
	private Handler handler;
	/**
	 * Set by the sex radio listener. The back link reads it to decide whether a sex update must be
	 * sent before closing.
	 */
	private boolean change = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_editinfo);
		MyApplication.getInstance().addActivity(this);
		sharedPreferences = MyContext.getInstance().getSharedPreferences();
		if (savedInstanceState != null)
			path = savedInstanceState.getString("path", "");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_infoupdate");
		// The receiver field is initialised when the activity is constructed, so it is non-null
		// here. It is unregistered in onDestroy.
		registerReceiver(editBroadcastReceiver, intentFilter);
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					judgeresult(msg.obj.toString());
					break;
				case 2:
					getcontent(msg.obj.toString());
					break;
				default:
					break;
				}
			}

		};

		initview();
		// initdate checks the stored sex button before initlistener attaches the radio listener,
		// so loading the page does not set change or send an update.
		initdate();
		initlistener();

	}

	/**
	 * Reloads the shown head image, name, address and first certificate from preferences whenever
	 * a success reply, from this page or any sender of the same action, broadcasts
	 * "action_infoupdate".
	 */
	private BroadcastReceiver editBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action_infoupdate")) {
				ImageLoader.getInstance().displayImage(
						sharedPreferences.getString("headimg", ""),
						editinfo_headimage);
				editinfo_name.setText(sharedPreferences
						.getString("uname", ""));
				editinfo_place.setText(sharedPreferences.getString(
						"address", ""));
				String certificate = sharedPreferences.getString("certificate", "");
				List<ImageItem> tempImages = new ArrayList<ImageItem>();
				if (!TextUtils.isEmpty(certificate)) {
					// The certificate preference holds a JSON array of ImageItem, and only element
					// 0 is shown. If the array is empty, the certificate view keeps whatever it
					// showed before.
					tempImages = JSON.parseArray(certificate, ImageItem.class);
				}
				if (tempImages.size() != 0)
					ImageLoader.getInstance().displayImage(
							tempImages.get(0).sourcePath, editinfo_certificate);
			}
		}
	};

	public void initview() {
		editinfo_back = (LinearLayout) findViewById(R.id.editinfo_back);
		editinfo_layout = (LinearLayout) findViewById(R.id.editinfo_layout);
		editinfo_headimage_layout = (LinearLayout) findViewById(R.id.editinfo_headimage_layout);
		editinfo_name_layout = (LinearLayout) findViewById(R.id.editinfo_name_layout);
		editinfo_place_layout = (LinearLayout) findViewById(R.id.editinfo_place_layout);
		editinfo_certificate_layout = (LinearLayout) findViewById(R.id.editinfo_certificate_layout);
		editinfo_headimage = (ImageView) findViewById(R.id.editinfo_headimage);
		editinfo_certificate = (ImageView) findViewById(R.id.editinfo_certificate);
		editinfo_sex = (RadioGroup) findViewById(R.id.editinfo_sex);
		editinfo_sex_boy = (RadioButton) findViewById(R.id.editinfo_sex_boy);
		editinfo_sex_girl = (RadioButton) findViewById(R.id.editinfo_sex_girl);
		editinfo_name = (TextView) findViewById(R.id.editinfo_name);
		editinfo_place = (TextView) findViewById(R.id.editinfo_place);

	}

	public void initdate() {
		ImageLoader.getInstance().displayImage(
				sharedPreferences.getString("headimg", ""), editinfo_headimage);
		editinfo_name.setText(sharedPreferences.getString("uname", ""));
		editinfo_place.setText(sharedPreferences.getString("address", ""));
		// Any stored value other than "男", including a missing key read as "", checks the girl
		// button.
		if (sharedPreferences.getString("sex", "").equals("男")) {
			editinfo_sex_boy.setChecked(true);
		} else {
			editinfo_sex_girl.setChecked(true);
		}
		String certificate = sharedPreferences.getString("certificate", "");
		List<ImageItem> tempImages = new ArrayList<ImageItem>();
		if (!TextUtils.isEmpty(certificate)) {
			tempImages = JSON.parseArray(certificate, ImageItem.class);
		}
		if (tempImages.size() != 0)
			ImageLoader.getInstance().displayImage(
					tempImages.get(0).sourcePath, editinfo_certificate);
	}

	public void initlistener() {
		editinfo_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// the sex choice is only sent to the server when leaving the page
				if (change) {
					Client.getInstance().getService(
							new MyThread(EditInfoActivity.this, handler,
									"userupdatefield?uid="
											+ sharedPreferences.getString(
													"uid", "") + "&field=sex"
											+ "&value="
											+ sharedPreferences.getString(
													"sex", ""), 1,
									0));
				}
				finish();
			}
		});

		editinfo_headimage_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new PopupWindows(EditInfoActivity.this, editinfo_layout);
			}
		});

		editinfo_name_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditInfoActivity.this,
						ReviseInfoActivity.class);
				intent.putExtra("content",
						sharedPreferences.getString("uname", ""));
				startActivityForResult(intent, NAME);
			}
		});

		editinfo_place_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditInfoActivity.this,
						DistrictReviseActivity.class);
				intent.putExtra("content",
						sharedPreferences.getString("address", ""));
				startActivityForResult(intent, PLACE);
			}
		});

		editinfo_certificate_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditInfoActivity.this,
						MyCertificateActivity.class);
				startActivity(intent);
			}
		});
		
		editinfo_sex.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The preference changes at once, before the server is told. If the later request
				// fails, the stored sex still holds the new choice.
				if (editinfo_sex_boy.getId() == checkedId) {
					sharedPreferences.edit().putString("sex", "男")
							.commit();
				} else {
					sharedPreferences.edit().putString("sex", "女")
							.commit();
				}
				change = true;
			}
		});

	}

	public void takePhoto() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		// Each shot gets a new name from the current time in milliseconds, in a myimage folder on
		// external storage.
		File vFile = new File(Environment.getExternalStorageDirectory()
				+ "/myimage/", String.valueOf(System.currentTimeMillis())
				+ ".jpg");

		if (!vFile.exists()) {
			// For a new file, the parent folder is created first so the camera app can write to
			// it. mkdirs does nothing harmful if the folder already exists.
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		} else {
			if (vFile.exists()) {
				vFile.delete();
			}
		}
		// The path is recorded before the camera starts, so onActivityResult and
		// onSaveInstanceState can both read it.
		path = vFile.getPath();
		Uri cameraUri = Uri.fromFile(vFile);
		openCameraIntent.putExtra(
				MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	public class PopupWindows extends PopupWindow {

		/**
		 * The constructor shows the popup itself at the bottom of parent, so creating an instance
		 * is enough to open it.
		 */
		public PopupWindows(Context mContext, View parent) {

			View view = View
					.inflate(mContext, R.layout.image_popupwindow, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			// Full-screen, focusable and outside-touchable settings let a tap outside the content
			// or the back key dismiss the popup.
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button item_popupwindows_camera = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button item_popupwindows_Photo = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button item_popupwindows_cancel = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			item_popupwindows_camera.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Each button dismisses the popup after acting, so it never stays open behind
					// the camera or picker screen.
					takePhoto();
					dismiss();
				}
			});
			item_popupwindows_Photo.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(EditInfoActivity.this,
							ImageBucketChooseActivity.class);
					// Asks the picker for one image for the head image. This page learns of the
					// change only through the "action_infoupdate" broadcast.
					intent.putExtra("type", "headimage");
					intent.putExtra("can_add_image_size", 1);
					startActivity(intent);
					dismiss();
				}
			});
			item_popupwindows_cancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					dismiss();
				}
			});
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera path across recreation. onCreate reads it back under the same key.
		outState.putString("path", path);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
		// Matches the registration in onCreate, so the receiver is not left registered after the
		// page is gone.
		unregisterReceiver(editBroadcastReceiver);
	}

	public void judgeresult(String jsonString) {
		if (!jsonString.equals("")) {
			String json = jsonString;
			// strip a leading byte-order mark
			if (jsonString.startsWith("\uFEFF")) {
				json = jsonString.substring(1);
			}
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(json);
				// The broadcast is sent before finish, so other registered pages reload their
				// fields from preferences. The toast shows over the next page because it is built
				// with this activity as its context.
				if (jsonObject.getString("status").equals("success")) {
					Intent intent = new Intent();
					intent.setAction("action_infoupdate");
					sendBroadcast(intent);
					Toast.makeText(EditInfoActivity.this, "修改成功",
							Toast.LENGTH_SHORT).show();
					finish();
				} else if (jsonObject.getString("status").equals("fail")) {
					Toast.makeText(EditInfoActivity.this, "修改失败",
							Toast.LENGTH_SHORT).show();
				} else if (jsonObject.getString("status").equals("network")) {
					Toast.makeText(EditInfoActivity.this, "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Sends a one-item list marked "local" with the camera file, only when a photo was taken
		// (RESULT_OK). The preview is drawn from the local path before the server replies through
		// getcontent.
		case TAKE_PICTURE:
			if (resultCode != RESULT_OK)
				break;
			List<ImageItem> headimagelist = new ArrayList<ImageItem>();
			ImageItem item = new ImageItem();
			item.sourcePath = path;
			item.type = "local";
			headimagelist.add(item);
			// Draws the local file straight away, so the new picture appears before the upload
			// reply arrives.
			ImageDisplayer.getInstance(this).displayBmp(editinfo_headimage,
					"", path);
			Map<String, String> param = new LinkedHashMap<String, String>();
			param.put("uid", sharedPreferences.getString("uid", ""));
			Client.getInstance().getService(
					new MyThread(this, handler, "updateheadimg", headimagelist,
							"pic", param, 2, 2));
			break;
		default:
			break;
		}

	}

	public void getcontent(String jsonString) {
		if (!jsonString.equals("")) {
			String json = jsonString;
			// strip a leading byte-order mark
			if (jsonString.startsWith("\uFEFF")) {
				json = jsonString.substring(1);
			}
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(json);
				if (jsonObject.getString("status").equals("success")) {
					// On success the server's headimg value replaces the stored one. The broadcast
					// then makes the receiver reload the head image from that value, in place of
					// the local preview.
					JSONObject data = jsonObject.getJSONObject("data");
					sharedPreferences.edit()
							.putString("headimg", data.getString("headimg"))
							.commit();
					Intent intent = new Intent();
					intent.setAction("action_infoupdate");
					sendBroadcast(intent);
				} else if (jsonObject.getString("status").equals("fail")) {
					// On fail or network the stored headimg is left unchanged, but the local
					// preview drawn in onActivityResult stays on screen until the page is
					// reloaded.
					Toast.makeText(EditInfoActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
				} else if (jsonObject.getString("status").equals("network")) {
					Toast.makeText(EditInfoActivity.this, "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
