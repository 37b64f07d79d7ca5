/*
 * First step of a password change. It takes a phone number and checks it with the server. If the
 * number is known, it requests a verification code and opens RevisePwdSActivity with the number
 * and the returned code. Replies come back through the Handler built in onCreate, which sends what
 * 1 to judgeresult and what 2 to getcode. getcode's request is sent only from judgeresult's fail
 * branch. A static self-reference lets the second step close this screen after the password is
 * changed.
 */
package com.evvolio.sxzb.my.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.Client;
import com.evvolio.sxzb.main.home.MyApplication;
import com.evvolio.sxzb.main.home.MyContext;
import com.evvolio.sxzb.main.home.MyThread;
import com.evvolio.sxzb.util.LoadingPopWin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */

public class RevisePwdFActivity extends Activity {
	private LinearLayout revisepwd_back;
	private EditText revisepwd_phone;
	private Button revisepwd_next;
	private SharedPreferences sharedPreferences;
	/**
	 * Set in onCreate and cleared in onDestroy, so RevisePwdSActivity can finish this screen after
	 * a successful change; it is null while no instance is alive.
	 */
	public static Activity revisepwdfactivity = null;
	/**
	 * Created only when the first request is sent; the reply branches dismiss it.
	 */
	private LoadingPopWin loadingPopWin;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_revise_passwordfirst);
		revisepwdfactivity = this;
		MyApplication.getInstance().addActivity(this);
		sharedPreferences = MyContext.getInstance().getSharedPreferences();
		// Built on the main thread in onCreate, so judgeresult and getcode run there and may touch
		// views and show toasts.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					judgeresult(msg.obj.toString());
					break;
				case 2:
					getcode(msg.obj.toString());
					break;
				default:
					break;
				}
			}

		};
		initview();
		initlistener();
	}

	// 初始化控件
	public void initview() {
		revisepwd_back = (LinearLayout) findViewById(R.id.revisepwd_back);
		revisepwd_phone = (EditText) findViewById(R.id.revisepwd_phone);
		revisepwd_next = (Button) findViewById(R.id.revisepwd_next);
	}

	// 设置响应事件
	public void initlistener() {
		revisepwd_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		revisepwd_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an empty field and an exact length of 11 are tested; any other length shows
				// the number-unknown toast without contacting the server.
				if (revisepwd_phone.getText().toString().equals("")) {
					Toast.makeText(RevisePwdFActivity.this, "手机号不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (revisepwd_phone.getText().toString().length() == 11) {
					// The spinner is created right after the request so every reply branch, here
					// or in getcode, has one to dismiss.
					Client.getInstance().getService(
							new MyThread(RevisePwdFActivity.this, handler,
									"register?mobile="
											+ revisepwd_phone.getText()
													.toString(), 1, 0));
					loadingPopWin = new LoadingPopWin(RevisePwdFActivity.this,
							revisepwd_back);
				} else {
					Toast.makeText(RevisePwdFActivity.this, "该手机号不存在",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 手机号码验证
	 */
	public static boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits beginning 13x, 15x with x other than 4, or 180 and 185 to 189;
		// for example 13800000000 matches and 15400000000 does not.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * 判断注册返回结果
	 */
	public void judgeresult(String string) {
		// An empty reply is ignored. A leading byte order mark is stripped because JSONObject
		// would reject it as the first character.
		if (!string.equals("")) {
			if (string.startsWith("\ufeff"))
				string = string.substring(1);
			try {
				JSONObject jsonObject = new JSONObject(string);
				// By this branch layout, success means the number is not registered, so no code is
				// sent. Fail means it is registered, and the flow goes on to sendMsg with the
				// spinner still up until getcode answers.
				if (jsonObject.getString("status").equals("success")) {
					/* 号码不存在 */
					Toast.makeText(this, "号码不存在", Toast.LENGTH_SHORT).show();
					loadingPopWin.dismiss();
				} else if (jsonObject.getString("status").equals("fail")) {
					/* 号码存在，给该手机号发送验证码 */
					Client.getInstance().getService(
							new MyThread(this, handler, "sendMsg?mobile="
									+ revisepwd_phone.getText().toString(), 2,
									0));
				} else if (jsonObject.getString("status").equals("network")) {
					Toast.makeText(this, "网络加载慢，请检查网络", Toast.LENGTH_SHORT)
							.show();
					loadingPopWin.dismiss();
				}
			} catch (JSONException e) {
				// Malformed JSON or a missing status key lands here, because getString throws when
				// the key is absent.
				e.printStackTrace();
				Toast.makeText(this, "获取验证码失败", Toast.LENGTH_SHORT).show();
				loadingPopWin.dismiss();
			}
		}
	}

	/**
	 * 获取验证码
	 */
	public void getcode(String string) {
		// Parsing follows judgeresult: an empty reply is skipped and a leading byte order mark is
		// removed.
		if (!string.equals("")) {
			if (string.startsWith("\ufeff"))
				string = string.substring(1);
			try {
				JSONObject jsonObject = new JSONObject(string);
				if (jsonObject.getString("status").equals("success")) {
					// The code from data.verify_num travels with the mobile number, so the next
					// screen compares the user's entry against it locally.
					Intent intent = new Intent(RevisePwdFActivity.this,
							RevisePwdSActivity.class);
					intent.putExtra("mobile", revisepwd_phone.getText()
							.toString());
					intent.putExtra(
							"code",
							jsonObject.getJSONObject("data").getString(
									"verify_num"));
					startActivity(intent);
					Toast.makeText(this, "发送验证码成功", Toast.LENGTH_SHORT).show();
					loadingPopWin.dismiss();
				} else if (jsonObject.getString("status").equals("fail")) {
					Toast.makeText(this, "获取验证码失败", Toast.LENGTH_SHORT).show();
					loadingPopWin.dismiss();
				} else if (jsonObject.getString("status").equals("network")) {
					Toast.makeText(this, "网络加载慢，请检查网络", Toast.LENGTH_SHORT)
							.show();
					loadingPopWin.dismiss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, "获取验证码失败", Toast.LENGTH_SHORT).show();
				loadingPopWin.dismiss();
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
		// Cleared so the second step never calls finish through a reference to a destroyed screen.
		revisepwdfactivity = null;
	}
}
