/*
 * Second step of a password change. It shows the phone number and lets the user request a new
 * verification code. Once the entered code matches the one held in memory, it submits the new
 * password as an MD5Util signature. The Handler sends what 1 replies to judgeresult and what 2 to
 * getcode, and takes what 3 countdown ticks from TimeThread that rewire the resend button.
 * initview must run first, because initdate and initlistener use the views it looks up. On success
 * it also closes the first step through that step's static reference.
 */
package com.evvolio.sxzb.my.setting.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.Client;
import com.evvolio.sxzb.main.home.MyApplication;
import com.evvolio.sxzb.main.home.MyThread;
import com.evvolio.sxzb.util.LoadingPopWin;
import com.evvolio.sxzb.util.MD5Util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */

public class RevisePwdSActivity extends Activity {
	private LinearLayout revise_pwds_back;
	private Button revise_pwds_getcaptcha, revise_pwds_register;
	private EditText revise_pwds_captcha, revise_pwds_password,
			revise_pwds_passwordagain;
	private Handler handler;
	private TextView revise_pwds_text;
	/**
	 * The expected verification code: first taken from the intent extra, then replaced by each
	 * successful getcode reply.
	 */
	private String code = "";
	private LoadingPopWin loadingPopWin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_revise_passwordsecond);
		MyApplication.getInstance().addActivity(this);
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
				case 3:
					// A nonzero tick greys the button and installs a listener that does nothing,
					// so no resend can happen during the countdown.
					if (msg.arg1 != 0) {
						revise_pwds_getcaptcha.setText(msg.arg1 + "后重新获取");
						revise_pwds_getcaptcha.setBackgroundColor(getResources()
								.getColor(R.color.gray));
						revise_pwds_getcaptcha
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
									}
								});
					} else {
						// At zero the button gets its colour back and again sends a sendMsg
						// request for the mobile number passed in the intent.
						revise_pwds_getcaptcha.setText("获取验证码");
						revise_pwds_getcaptcha.setBackgroundColor(getResources()
								.getColor(R.color.background));
						revise_pwds_getcaptcha
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Client.getInstance()
												.getService(
														new MyThread(
																RevisePwdSActivity.this,
																handler,
																"sendMsg?mobile="
																		+ getIntent()
																				.getStringExtra(
																						"mobile"),
																2, 0));
									}
								});
					}
					break;
				default:
					break;
				}
			};
		};
		initview();
		initdate();
		initlistener();
	}

	// 初始化控件
	public void initview() {
		revise_pwds_back = (LinearLayout) findViewById(R.id.revise_pwds_back);
		revise_pwds_text = (TextView) findViewById(R.id.revise_pwds_text);
		revise_pwds_captcha = (EditText) findViewById(R.id.revise_pwds_captcha);
		revise_pwds_password = (EditText) findViewById(R.id.revise_pwds_password);
		revise_pwds_passwordagain = (EditText) findViewById(R.id.revise_pwds_passwordagain);
		revise_pwds_getcaptcha = (Button) findViewById(R.id.revise_pwds_getcaptcha);
		revise_pwds_register = (Button) findViewById(R.id.revise_pwds_register);
	}

	// 初始化数据
	public void initdate() {
		// Both extras are put by RevisePwdFActivity.getcode.
		revise_pwds_text.setText(getIntent().getStringExtra("mobile"));
		code = getIntent().getStringExtra("code");
		// Starts the single 120-second countdown in the background; its ticks reach the UI only
		// through the handler.
		new Thread(new TimeThread()).start();
	}

	// 设置监听事件
	public void initlistener() {
		revise_pwds_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// This listener applies only until the first countdown tick replaces it, about one second
		// after start.
		revise_pwds_getcaptcha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Client.getInstance().getService(
						new MyThread(RevisePwdSActivity.this, handler,
								"sendMsg?mobile="
										+ getIntent().getStringExtra("mobile"),
								2, 0));
			}
		});
		revise_pwds_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: code present, code equal to the stored one, both password
				// fields filled, then the two passwords equal. The first failing check shows its
				// toast and nothing is sent.
				if (revise_pwds_captcha.getText().toString().equals("")) {
					Toast.makeText(RevisePwdSActivity.this, "验证码不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (revise_pwds_captcha.getText().toString()
						.equals(code)) {
					if (!revise_pwds_password.getText().toString().equals("")
							&& !revise_pwds_passwordagain.getText().toString()
									.equals("")) {
						if (revise_pwds_password
								.getText()
								.toString()
								.equals(revise_pwds_passwordagain.getText()
										.toString())) {
							try {
								Map<String, String> map = new HashMap<String, String>();
								map.put("mobile",
										getIntent().getStringExtra("mobile"));
								// The map carries the mobile number and the getSign result of the
								// typed password. If getSign throws a checked exception, it is
								// only printed, and neither the request nor the spinner happens.
								map.put("password", MD5Util.getSign(
										revise_pwds_password.getText()
												.toString()));
								Client.getInstance().getService(
										new MyThread(RevisePwdSActivity.this,
												handler, "password", map, 1, 1));
								// The spinner is created only after the request goes out, and
								// judgeresult dismisses it.
								loadingPopWin = new LoadingPopWin(
										RevisePwdSActivity.this,
										revise_pwds_back);
							} catch (InvalidKeyException e) {
								e.printStackTrace();
							} catch (NoSuchAlgorithmException e) {
								e.printStackTrace();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(RevisePwdSActivity.this, "两次密码不同",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(RevisePwdSActivity.this, "密码不能为空",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(RevisePwdSActivity.this, "验证码不正确",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public class TimeThread implements Runnable {
		@Override
		public void run() {
			// Decrements before sleeping, so the first message, after one second, carries 119. The
			// last, after 120 seconds, carries 0, which turns resending back on.
			int seconds = 120;
			do {
				// Any exception skips that tick's message, but the count has already dropped, so
				// the loop still ends.
				try {
					seconds--;
					Thread.sleep(1000);
					Message message = new Message();
					message.what = 3;
					message.arg1 = seconds;
					// sendMessage hands the tick to the main-thread handler, because this thread
					// must not touch the button.
					handler.sendMessage(message);
				} catch (Exception e) {
				}
			} while (seconds > 0);
		}
	}

	public void judgeresult(String string) {
		if (!string.equals("")) {
			if (string.startsWith("\ufeff"))
				string = string.substring(1);
			try {
				JSONObject jsonObject = new JSONObject(string);
				if (jsonObject.getString("status").equals("success")) {
					// Closes the first step too, so finishing here does not go back to the
					// phone-number screen.
					if (RevisePwdFActivity.revisepwdfactivity != null)
						RevisePwdFActivity.revisepwdfactivity.finish();
					Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
					loadingPopWin.dismiss();
					finish();
				} else if (jsonObject.getString("status").equals("fail")) {
					Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
					loadingPopWin.dismiss();
				} else if (jsonObject.getString("status").equals("network")) {
					Toast.makeText(this, "网络加载慢，请检查网络", Toast.LENGTH_SHORT)
							.show();
					loadingPopWin.dismiss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
				loadingPopWin.dismiss();
			}

		}
	}

	public void getcode(String string) {
		if (!string.equals("")) {
			if (string.startsWith("\ufeff"))
				string = string.substring(1);
			try {
				JSONObject jsonObject = new JSONObject(string);
				// A successful resend replaces the expected code; fail or network replies keep the
				// previous one.
				if (jsonObject.getString("status").equals("success")) {
					code = jsonObject.getJSONObject("data").getString(
							"verify_num");
				} else if (jsonObject.getString("status").equals("fail")) {
					Toast.makeText(this, "获取验证码失败", Toast.LENGTH_SHORT).show();
				} else if (jsonObject.getString("status").equals("network")) {
					Toast.makeText(this, "网络加载慢，请检查网络", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				// Parse errors are only logged here, with no toast and no spinner to dismiss.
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
