/*
 * Collects a real name, an ID number and three photos, then uploads them in one request. It tells
 * the caller through result code 2 whether anything was submitted. Each photo slot opens a bottom
 * popup offering camera or gallery. Camera shots use request codes 1, 2 and 5 and gallery picks
 * use 3, 4 and 6; onActivityResult stores the returned path into frotcode, hodecode or workcode
 * and displays it. Submitting hands a MyThread to Client, and judgeresult handles the reply when
 * it arrives on the handler as message 1. The camera file path survives activity recreation
 * through the saved instance state.
 */
package com.evvolio.sxzb.my.activity;

import android.app.Activity;
import android.content.Context;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.Client;
import com.evvolio.sxzb.main.home.MyApplication;
import com.evvolio.sxzb.main.home.MyContext;
import com.evvolio.sxzb.main.home.MyThread;
import com.evvolio.sxzb.my.setting.activity.ImageBucketChooseActivity;
import com.evvolio.sxzb.my.setting.model.ImageItem;
import com.evvolio.sxzb.my.setting.util.ImageDisplayer;
import com.evvolio.sxzb.util.LoadingPopWin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份认证
 */
public class GetCertificateActivity extends Activity {

	private LinearLayout getcertificate_back;// 返回
	private EditText getcertificate_name;// 姓名
	private EditText getcertificate_code;// 身份证号
	private ImageView getcertificate_frontcode;// 身份证正面照片
	private ImageView getcertificate_holdcode;// 身份证反面照片
	private ImageView getcertificate_holdwork;// 手持工作证
	private Button getcertificate_commite;// 提交
	private SharedPreferences sharedPreferences;// 文件读取
	/**
	 * Each stays empty until a camera or gallery result fills it, and submit refuses while any of
	 * them is empty.
	 */
	private String frotcode = "", hodecode = "", workcode = "";// 正面、反面、工作证图片路径
	/**
	 * Created in onCreate; only messages with what 1 are acted on, by passing msg.obj as a string
	 * to judgeresult.
	 */
	private Handler handler;
	private final int GOBACK = 0;
	/**
	 * FRONT, BACK and WORK are both the popup type and the camera request code. BACK is also the
	 * result code every setResult call in this class returns to the caller.
	 */
	private final int FRONT = 1;
	private final int BACK = 2;
    private final int WORK = 5;// 工作证
	/**
	 * Gallery request codes; they differ from the camera codes 1, 2 and 5 so onActivityResult can
	 * tell the two sources apart.
	 */
	private final static int FRONTCODEIMAGE = 3;// 相册选择正面照片
	private final static int BACKCODEIMAGE = 4;// 相册选择反面照片
    private final static int WORKCODEIMAGE = 6;// 相册选择工作证照片
    /**
     * TAKE_PICTURE is 0, so TAKE_PICTURE + WORK in onActivityResult equals 5, the code
     * takePhoto(WORK) uses.
     */
    private final static int TAKE_PICTURE = 0;// 摄像头照片
	private LoadingPopWin loadingPopWin;// loading框
	/**
	 * Rebuilt on each submit in the order front, back, work card.
	 */
	private List<ImageItem> plist = new ArrayList<>();// 选择图片列表
	private PopupWindows popupWindows;
	/**
	 * Set to 1 when a photo popup is opened and back to 0 when it closes. onKeyDown reads it to
	 * decide whether Back closes the popup or the screen.
	 */
	private int popselect = 0;
	/**
	 * Holds the file the camera was told to write to; it is set before the camera starts and read
	 * when its result returns.
	 */
	private String path = "";// 传入摄像头照片,接收照片地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_getcertificate);
		MyApplication.getInstance().addActivity(this);// activity管理
		sharedPreferences = MyContext.getInstance().getSharedPreferences();
		// The activity can be recreated while the camera app is in front. Without restoring path,
		// it would be empty and the camera result would be ignored.
		if (savedInstanceState != null) {// 拍照时被系统回收，恢复照片地址
			path = savedInstanceState.getString("path", "");
		}
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					judgeresult(msg.obj.toString());// 判断结果
					break;

				default:
					break;
				}
			}
		};
		// initview must run before initlistener because the listeners are attached to the views it
		// looks up.
		initview();// 初始化控件
		initlistener();// 添加监听事件
	}

	public void initview() {
		getcertificate_back = (LinearLayout) findViewById(R.id.getcertificate_back);
		getcertificate_name = (EditText) findViewById(R.id.getcertificate_name);
		getcertificate_code = (EditText) findViewById(R.id.getcertificate_code);
		getcertificate_frontcode = (ImageView) findViewById(R.id.getcertificate_frontcode);
		getcertificate_holdcode = (ImageView) findViewById(R.id.getcertificate_holdcode);
        getcertificate_holdwork = (ImageView) findViewById(R.id.getcertificate_holdwork);
        getcertificate_commite = (Button) findViewById(R.id.getcertificate_commite);
    }

	public void initlistener() {
		// 返回
		getcertificate_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// "no" with result code 2 tells the caller nothing was submitted.
				intent.putExtra("change", "no");
				setResult(BACK, intent);
				finish();
			}
		});

		// 正面照片
		getcertificate_frontcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup shows itself inside its constructor, at the bottom of the window
				// holding the back button; the type decides which request codes its buttons use.
				popupWindows = new PopupWindows(GetCertificateActivity.this,
						getcertificate_back, FRONT);
				popselect = 1;
            }
          });
          // 反面照片
          getcertificate_holdcode.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  popupWindows = new PopupWindows(GetCertificateActivity.this,
                          getcertificate_back, BACK);
                  popselect = 1;
              }
          });
          // 手持工作证
          getcertificate_holdwork.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  popupWindows = new PopupWindows(GetCertificateActivity.this,
                          getcertificate_back, WORK);
                  popselect = 1;
              }
          });

		// 提交
		getcertificate_commite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: name, ID number, then all three photos. The first failing
				// check shows its toast and nothing is sent. Only exactly empty text is rejected.
				if (getcertificate_name.getText().toString().equals("")) {
					Toast.makeText(GetCertificateActivity.this, "姓名不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (getcertificate_code.getText().toString().equals("")) {
					Toast.makeText(GetCertificateActivity.this, "身份证号不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (frotcode.equals("") || hodecode.equals("") || workcode.equals("")) {
					Toast.makeText(GetCertificateActivity.this, "图片不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					// 添加图片
					plist.clear();
					ImageItem paimageItem = new ImageItem();
					paimageItem.sourcePath = frotcode;
					paimageItem.type = "local";
					plist.add(paimageItem);
					ImageItem naimageItem = new ImageItem();
					naimageItem.sourcePath = hodecode;
					naimageItem.type = "local";
					plist.add(naimageItem);
					ImageItem workimageItem = new ImageItem();
					workimageItem.sourcePath = workcode;
					workimageItem.type = "local";
					plist.add(workimageItem);
					// 添加参数
					Map<String, String> params = new HashMap<>();
					params.put("realname", getcertificate_name.getText().toString());// 姓名
					params.put("IDnumber", getcertificate_code.getText().toString());// 身份证号
					// uid comes from preferences and is sent as an empty string when none is
					// stored.
					params.put("uid",
							sharedPreferences.getString("uid", ""));// uid
					// MyThread receives the handler, the string "person", the image list, the
					// field name "pic", the params and the numbers 1 and 2.
					Client.getInstance().getService(
							new MyThread(GetCertificateActivity.this,
									handler, "person", plist, "pic", params,
									1, 2));
					// The loading popup appears after the request is handed off; each branch of
					// judgeresult for a non-empty reply dismisses it.
					loadingPopWin = new LoadingPopWin(GetCertificateActivity.this,
							getcertificate_back);// loading
				}
			}
		});
	}

	// 判断结果
	public void judgeresult(String result) {
		// An empty result string is ignored.
		if (!result.equals("")) {
			// 去掉开头的BOM
			if (result.startsWith("\ufeff")) {
				// A leading U+FEFF byte order mark would make JSONObject parsing fail, so it is
				// cut off first.
				result = result.substring(1);
			}
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				// "success", "fail" and "network" each have their own toast. Any other status, or
				// JSON that fails to parse, shows the failure toast.
				if (jsonObject.getString("status").equals("success")) {// 成功
					Toast.makeText(GetCertificateActivity.this, "提交成功",
							Toast.LENGTH_SHORT).show();
					// commit writes synchronously, so "power" already reads "1" when the caller
					// gets the result.
					sharedPreferences.edit().putString("power", "1").commit();// 修改权限

					// 返回认证已提交
					Intent intent = new Intent();
					intent.putExtra("change", "yes");
					// "yes" with result code 2 tells the caller a certification was submitted.
					setResult(BACK, intent);

					loadingPopWin.dismiss();

					finish();
				} else if (jsonObject.getString("status").equals("fail")) {
					Toast.makeText(GetCertificateActivity.this, "提交失败",
							Toast.LENGTH_SHORT).show();
					loadingPopWin.dismiss();
				} else if (jsonObject.getString("status").equals("network")) {
					Toast.makeText(GetCertificateActivity.this, "网络加载慢，请检查网络",
							Toast.LENGTH_SHORT).show();
					loadingPopWin.dismiss();
				} else {
					Toast.makeText(GetCertificateActivity.this, "提交失败",
							Toast.LENGTH_SHORT).show();
					loadingPopWin.dismiss();
				}
			} catch (JSONException e) {
				Toast.makeText(GetCertificateActivity.this, "提交失败",
						Toast.LENGTH_SHORT).show();
				loadingPopWin.dismiss();
				e.printStackTrace();
			}
		}
	}

	// 摄像头获取照片
	public void takePhoto(int type) {
		// 拍照调用系统照相机，并保存照片到sd卡
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 存储文件名称
		File vFile = new File(Environment.getExternalStorageDirectory()
				+ "/myimage/", String.valueOf(System.currentTimeMillis())
				+ ".jpg");

		// 判断存放的文件夹是否已经存在，没有则创建
		if (!vFile.exists()) {
			// A missing file may mean a missing folder, so the parent directories under the
			// external storage's myimage folder are created. An existing file with the same
			// millisecond name is deleted so the camera writes a fresh one.
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		} else {
			if (vFile.exists()) {
				vFile.delete();
			}
		}
		// Stored before launching, because the result branches in onActivityResult read the photo
		// location from path and not from the returned intent.
		path = vFile.getPath();
		// This file Uri is passed as EXTRA_OUTPUT, so the camera app writes the full image to the
		// file at path.
		Uri cameraUri = Uri.fromFile(vFile);
		// 设置camera应用所返回的图片功能
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		// 开启带返回的意图

		startActivityForResult(openCameraIntent, type);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 拍照正面
		case FRONT:
			// RESULT_OK with a non-empty path means the file at path holds the shot. Example:
			// after takePhoto(FRONT) the result arrives with request code 1 and fills frotcode.
			if (resultCode == RESULT_OK && !TextUtils.isEmpty(path)) {
				ImageItem imageItem = new ImageItem();
				imageItem.sourcePath = path;
				frotcode = path;
				ImageDisplayer.getInstance(GetCertificateActivity.this)
						.displayBmp(getcertificate_frontcode, "", path);
			}
			break;
		// 相册选择正面
		case FRONTCODEIMAGE:
			try {
				// If the gallery is left without a choice, data or its selectimage extra is null.
				// The resulting NullPointerException is caught and the previous image is kept.
				frotcode = ((ImageItem) data
						.getSerializableExtra("selectimage")).sourcePath;
				ImageDisplayer.getInstance(GetCertificateActivity.this)
						.displayBmp(getcertificate_frontcode, "", frotcode);
			} catch (NullPointerException e) {
				// 未选择图片
			}
			break;
		// 拍照反面
		case BACK:
			if (resultCode == RESULT_OK && !TextUtils.isEmpty(path)) {
				ImageItem imageItem = new ImageItem();
				imageItem.sourcePath = path;
				hodecode = path;
				ImageDisplayer.getInstance(GetCertificateActivity.this)
						.displayBmp(getcertificate_holdcode, "", path);
			}
			break;
		// 相册选择反面
		case BACKCODEIMAGE:
			try {
				// Same handling as the front gallery pick, filling hodecode instead.
				hodecode = ((ImageItem) data
						.getSerializableExtra("selectimage")).sourcePath;
				ImageDisplayer.getInstance(GetCertificateActivity.this)
						.displayBmp(getcertificate_holdcode, "", hodecode);
			} catch (NullPointerException e) {
				// 未选择图片
			}
			break;
        // 拍照工作证
        case TAKE_PICTURE + WORK:
            // Reached with request code 5 from takePhoto(WORK).
            if (resultCode == RESULT_OK && !TextUtils.isEmpty(path)) {
                ImageItem imageItem = new ImageItem();
                imageItem.sourcePath = path;
                workcode = path;
                ImageDisplayer.getInstance(GetCertificateActivity.this)
                        .displayBmp(getcertificate_holdwork, "", path);
            }
            break;
        // 相册选择工作证
        case WORKCODEIMAGE:
            try {
                // Same handling as the front gallery pick, filling workcode instead.
                workcode = ((ImageItem) data
                        .getSerializableExtra("selectimage")).sourcePath;
                ImageDisplayer.getInstance(GetCertificateActivity.this)
                        .displayBmp(getcertificate_holdwork, "", workcode);
            } catch (NullPointerException e) {
                // 未选择图片
            }
            break;
		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onCreate can restore it if the activity is recreated while the camera is open.
		outState.putString("path", path);// 摄像头照片地址
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}

	// 按下返回键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the Back key is consumed; other keys return false and go to default handling.
		boolean onKey = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回建
			// With no popup open, Back acts like the back button and returns "no" with result code
			// 2.
			if (popselect == 0) {
				Intent intent = new Intent();
				intent.putExtra("change", "no");
				setResult(BACK, intent);
				finish();
			} else {
				// Otherwise Back only closes the popup and the screen stays; the popup's dismiss
				// listener resets popselect as well.
				popupWindows.dismiss();
				popselect = 0;
			}

			onKey = true;
		}
		return onKey;
	}

	/**
	 * PopupWindow选择拍照或相册
	 */
	public class PopupWindows extends PopupWindow {

		/**
		 * Builds, animates and shows the popup at once. type is the camera request code and also
		 * selects the gallery request code.
		 */
		public PopupWindows(Context mContext, View parent, final int type) {

			View view = View.inflate(mContext, R.layout.image_popupwindow, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			// The popup fills the screen and takes focus, and touches outside its content close
			// it.
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			// Resets popselect however the popup closes, not only through its buttons.
			setOnDismissListener(new OnDismissListener() {// 返回键关闭弹框时也复位
				@Override
				public void onDismiss() {
					popselect = 0;
				}
			});

			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt_camera = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt_photo = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt_cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			// 拍照
			bt_camera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 系统拍照
					takePhoto(type);
					// takePhoto has already started the camera with type as its request code.
					popselect = 0;
					dismiss();
				}
			});
			// 相片
			bt_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each type opens ImageBucketChooseActivity limited to one image with its own
					// gallery code: FRONT uses 3, BACK uses 4, WORK uses 6.
					if (FRONT == type) {
						Intent intent = new Intent(
								GetCertificateActivity.this,
								ImageBucketChooseActivity.class);// ImageBucketChooseActivity
						intent.putExtra("type", "codeimage");
						intent.putExtra("can_add_image_size", 1);
						startActivityForResult(intent, FRONTCODEIMAGE);
						popselect = 0;
						dismiss();
					} else if (BACK == type) {
						Intent intent = new Intent(
								GetCertificateActivity.this,
								ImageBucketChooseActivity.class);// ImageBucketChooseActivity
						intent.putExtra("type", "codeimage");
						intent.putExtra("can_add_image_size", 1);
						startActivityForResult(intent, BACKCODEIMAGE);
						popselect = 0;
						dismiss();
					} else if (WORK == type) {
						Intent intent = new Intent(
								GetCertificateActivity.this,
								ImageBucketChooseActivity.class);// ImageBucketChooseActivity
						intent.putExtra("type", "codeimage");
						intent.putExtra("can_add_image_size", 1);
						startActivityForResult(intent, WORKCODEIMAGE);
						popselect = 0;
						dismiss();
					}
				}
			});
			// 取消
			bt_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel only closes the popup; no photo slot changes.
					popselect = 0;
					dismiss();
				}
			});
		}
	}
}
