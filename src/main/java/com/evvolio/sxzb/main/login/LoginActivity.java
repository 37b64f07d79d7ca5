/*
 * Runs the password login. The button checks both fields, sends the mobile number and hashed
 * password to "login" through Client with what 1, and opens a loading popup. The handler passes
 * the reply to judgeresult on the main thread. On "success", judgeresult stores the user's fields
 * and certificate list in the shared preferences, including the "islogin" flag that MainActivity
 * checks, then broadcasts and closes the screen. On "fail" or "network" it shows a toast and
 * closes the popup. Back closes the screen, and two links start registration and quick login.
 */
package com.evvolio.sxzb.main.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.Client;
import com.evvolio.sxzb.main.home.MyApplication;
import com.evvolio.sxzb.main.home.MyContext;
import com.evvolio.sxzb.main.home.MyThread;
import com.evvolio.sxzb.my.setting.model.ImageItem;
import com.evvolio.sxzb.util.LoadingPopWin;
import com.evvolio.sxzb.util.MD5Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录: mobile and password (MD5, as registration sends it) go to "login"; on success the
 * user's fields are kept in preferences, "action_login" is broadcast and the screen closes.
 * Links lead to registration and to the quick (SMS code) login screen.
 */
public class LoginActivity extends Activity {
	private LinearLayout login_back;
	private EditText login_phone, login_password;
	private Button login_login;
	private TextView login_register, login_trendlogin;
	private SharedPreferences sharedPreferences;
	private LoadingPopWin loadingPopWin;
	/**
	 * Created in onCreate on the main thread, so MyThread's reply is handled there and judgeresult
	 * may update views and show toasts.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		MyApplication.getInstance().addActivity(this);
		sharedPreferences = MyContext.getInstance().getSharedPreferences();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 1 is the what given to the login MyThread, and any other code is ignored.
				case 1:
					judgeresult(msg.obj.toString());
					break;
				}
			}
		};
		initview();
		initlistener();
	}

	public void initview() {
		login_back = (LinearLayout) findViewById(R.id.login_back);
		login_phone = (EditText) findViewById(R.id.login_phone);
		login_password = (EditText) findViewById(R.id.login_password);
		login_login = (Button) findViewById(R.id.login_login);
		login_register = (TextView) findViewById(R.id.login_register);
		login_trendlogin = (TextView) findViewById(R.id.login_trendlogin);
	}

	public void initlistener() {
		login_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		login_register.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterFirstActivity.class);
				startActivity(intent);
			}
		});
		login_trendlogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, TrendLoginActivity.class);
				startActivity(intent);
			}
		});
		login_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The phone number is trimmed both for this check and when sent, but the password
				// is not. Spaces in the password therefore count, while " 138 " is sent as "138".
				if (login_phone.getText().toString().trim().equals("")) {
					Toast.makeText(LoginActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				} else if (login_password.getText().toString().equals("")) {
					Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					try {
						Map<String, String> params = new HashMap<String, String>();
						params.put("mobile", login_phone.getText().toString().trim());
						// The typed text is not put into params. The server receives
						// MD5Util.getSign's result in its place.
						params.put("password", MD5Util.getSign(login_password.getText().toString()));
						Client.getInstance().getService(
								new MyThread(LoginActivity.this, handler, "login", params, 1, 1));
						// The popup is opened after the request is queued. Each handled branch of
						// judgeresult dismisses it.
						loadingPopWin = new LoadingPopWin(LoginActivity.this, login_back);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public void judgeresult(String result) {
		if (!result.equals("")) {
			// A reply that starts with a byte order mark has that mark removed, because JSONObject
			// would reject it.
			if (result.startsWith("\uFEFF")) {
				result = result.substring(1);
			}
			try {
				JSONObject object = new JSONObject(result);
				if (object.getString("status").equals("success")) {
					JSONObject data = object.getJSONObject("data");
					// 资质证书: kept as the list of network pictures that MyCertificateActivity writes
					JSONArray pics = data.getJSONArray("certificate");
					List<ImageItem> certificate = new ArrayList<ImageItem>();
					for (int i = 0; i < pics.length(); i++) {
						ImageItem imageItem = new ImageItem();
						imageItem.sourcePath = pics.getJSONObject(i).getString("pic");
						imageItem.type = "network";
						certificate.add(imageItem);
					}
					// Every getString runs before commit, so a missing key throws before anything
					// is written. The preferences then get either all of these values or none of
					// them.
					sharedPreferences.edit().putString("islogin", "login")
							.putString("uid", data.getString("uid"))
							.putString("uname", data.getString("uname"))
							.putString("headimg", data.getString("headimg"))
							.putString("sex", data.getString("sex"))
							.putString("address", data.getString("address"))
							.putString("power", data.getString("power"))
							.putString("pay", data.getString("pay"))
							.putString("see", data.getString("see"))
							.putString("mobile", data.getString("mobile"))
							.putString("certificate", certificate.size() == 0 ? "" : JSON.toJSONString(certificate))
							.commit();
					Intent intent = new Intent();
					intent.setAction("action_login");
					// Sent only after commit has written the values, so a receiver that reads the
					// preferences sees the new user.
					sendBroadcast(intent);
					Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
					loadingPopWin.dismiss();
					finish();
				} else if (object.getString("status").equals("fail")) {
					Toast.makeText(LoginActivity.this, "手机号或密码错误", Toast.LENGTH_SHORT).show();
					loadingPopWin.dismiss();
				} else if (object.getString("status").equals("network")) {
					Toast.makeText(LoginActivity.this, "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
					loadingPopWin.dismiss();
				}
			} catch (JSONException e) {
				loadingPopWin.dismiss();
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}
}
