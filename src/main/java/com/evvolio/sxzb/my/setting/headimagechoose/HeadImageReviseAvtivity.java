/*
 * Crops the image passed in as "selectimage", writes the crop as a PNG on external storage and
 * uploads it as the user's new head image. The clip button calls saveimagetosd, which saves the
 * file, starts the upload through Client with a MyThread carrying the handler, and shows a
 * LoadingPopWin. The reply arrives on the handler as message 1 and is parsed by getcontent. On
 * success the new headimg is stored, an "action_infoupdate" broadcast is sent and the picker
 * screens and this one are finished; on "fail" or "network" a toast is shown and the screen stays
 * open.
 */
package com.evvolio.sxzb.my.setting.headimagechoose;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.Client;
import com.evvolio.sxzb.main.home.MyApplication;
import com.evvolio.sxzb.main.home.MyContext;
import com.evvolio.sxzb.main.home.MyThread;
import com.evvolio.sxzb.my.setting.activity.ImageBucketChooseActivity;
import com.evvolio.sxzb.my.setting.model.ImageItem;
import com.evvolio.sxzb.util.LoadingPopWin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本类主要对截取头像后的图片上传以及回掉信息处理
 * 在此会先做图片截取 放到本地SD上面存储
 * 然后获取的通过链接进行上传
 * 上传完成后的回掉处理
 * */
public class HeadImageReviseAvtivity extends Activity {
	private TextView headimagerevise_cancel;// 取消按钮
	private TextView headimagerevise_clip;// 截取按钮
	private ClipImageLayout clipImageLayout;// 截取图片的Layout可以进行缩放等处理
	private ImageItem imageItem;// 从上一个页面传递过来的需要截取的图片的信息
	private Handler handler;// handler
	private SharedPreferences sharedPreferences;// 存放用户信息的SharedPreferences
	private LoadingPopWin loadingPopWin;// 请求加载的过程显示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_headimagerevise);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		MyApplication.getInstance().addActivity(HeadImageReviseAvtivity.this);

		sharedPreferences = MyContext.getInstance().getSharedPreferences();
		imageItem = (ImageItem) getIntent().getSerializableExtra("selectimage");
		// The item is marked local before it reaches the clip layout, whatever type it came with.
		imageItem.type = "local";

		// Created in onCreate on the main thread, so handleMessage runs there and getcontent may
		// show toasts and close screens.
		handler = new Handler() {
			@SuppressWarnings("incomplete-switch")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Only what == 1 is handled; any other message code is ignored.
				case 1:
					getcontent(msg.obj.toString());
					break;
				}
			};
		};
		clipImageLayout = (ClipImageLayout) findViewById(R.id.headimagerevise_layout);
		clipImageLayout.setbitmap(imageItem);

		headimagerevise_cancel = (TextView) findViewById(R.id.headimagerevise_cancel);
		headimagerevise_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// 截取按钮的监听
		headimagerevise_clip = (TextView) findViewById(R.id.headimagerevise_clip);
		headimagerevise_clip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bitmap returned by the clip layout is what gets saved and uploaded.
				Bitmap bitmap = clipImageLayout.clip();
				// 开始截图
				try {
					// On a write error the stack trace is printed and no upload starts, so no
					// loading popup appears.
					saveimagetosd(bitmap);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Saves the cropped bitmap as a PNG, then starts the upload and shows the loading popup; with
	 * no mounted external storage it does neither.
	 */
	private void saveimagetosd(Bitmap bitmap) throws IOException {
		String status = Environment.getExternalStorageState();
		// 判断SD卡是否存在
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			System.out.println("sd卡插入了");
			String sdDir = null;
			// Files go to <external storage>/quanquan/image, and each folder level is created if
			// missing.
			sdDir = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/quanquan";
			File destDir = new File(sdDir);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			sdDir = sdDir + "/image";
			File destsDir = new File(sdDir);
			if (!destsDir.exists()) {
				destsDir.mkdirs();
			}
			File[] filelist = destsDir.listFiles();
			// The file name is numbered by how many files the folder already holds: with 3 files
			// present the new one is "3edittext_delete.png". An existing file of that name is
			// overwritten.
			File imagefile = new File(destsDir, "/" + filelist.length+ "edittext_delete.png");
			FileOutputStream fo = new FileOutputStream(imagefile);

			// 把位图输出到指定的文件中
			bitmap.compress(CompressFormat.PNG, 100, fo);
			fo.flush();
			// The stream is closed before the upload starts, so the whole image is on disk when it
			// is read.
			fo.close();
			List<ImageItem> list = new ArrayList<ImageItem>();
			// A new local item, not the field of the same name, describing the file just written;
			// its path is built the same way as imagefile.
			ImageItem imageItem = new ImageItem();
			imageItem.sourcePath = destsDir + "/" + filelist.length + "edittext_delete.png";
			imageItem.type = "local";
			list.add(imageItem);
			Map<String, String> params = new LinkedHashMap<String, String>();
			// The uid comes from saved user info, or an empty string if none is stored.
			params.put("uid", sharedPreferences.getString("uid", ""));
			Client.getInstance().getService(
					new MyThread(this, handler, "updateheadimg", list, "pic",
							params, 1, 2));
			// The popup is created only here, after the request starts; getcontent dismisses it,
			// so a reply is expected only after this call.
			loadingPopWin = new LoadingPopWin(this, headimagerevise_cancel);
		} else {
			System.out.println("sd卡未插入");
		}
	}

	public void getcontent(String result) {
		// An empty reply is ignored and the loading popup stays up.
		if (!result.equals("")) {
			String jsonString = "";
			// A leading byte-order mark (U+FEFF) is stripped, since the JSON parser would reject
			// it.
			if (result.startsWith("\uFEFF")) {
				jsonString = result.substring(1);
			} else {
				jsonString = result;
			}
			JSONObject json;
			try {
				json = new JSONObject(jsonString);
				// A reply without "status" throws JSONException and ends in the catch below.
				if (json.getString("status").equals("success")) {
					JSONObject data = json.getJSONObject("data");
					// commit() writes synchronously, so the new headimg is stored before the
					// broadcast goes out.
					sharedPreferences.edit()
							.putString("headimg", data.getString("headimg"))
							.commit();
					Intent intent = new Intent();
					// Receivers of "action_infoupdate" can refresh the displayed user info.
					intent.setAction("action_infoupdate");
					sendBroadcast(intent);
					// Finishes the earlier picker screens through their static references so the
					// user lands back past them; a reference is null once its screen is destroyed.
					if (HeadImageChooseActivity.headimagechooseActivity != null)
						HeadImageChooseActivity.headimagechooseActivity.finish();
					if (ImageBucketChooseActivity.imagebucketchooseactivity != null)
						ImageBucketChooseActivity.imagebucketchooseactivity.finish();
					loadingPopWin.dismiss();
					this.finish();

				} else if (json.getString("status").equals("fail")) {
					// Unknown status values fall through all branches, leaving the popup showing.
					Toast.makeText(this, "更新失败", Toast.LENGTH_SHORT).show();
					loadingPopWin.dismiss();
				} else if (json.getString("status").equals("network")) {
					Toast.makeText(this, "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
					loadingPopWin.dismiss();
				}
			} catch (JSONException e) {
				// Malformed JSON is only printed; the popup is not dismissed.
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(HeadImageReviseAvtivity.this);
	}

}
