/*
 * Second registration step: shows the number passed in and lets the user enter the SMS code and a
 * password twice. It verifies the code with the SMS SDK, then posts the number and the hashed
 * password to the server. One main-thread Handler routes server replies (what=1 to judgeresult,
 * what=2 to getcode), countdown ticks (what=3) that drive the resend button, and SDK callbacks
 * (what=4). Each TimeThread runs a 120-second countdown on its own thread, and a newer countdown
 * or onDestroy stops older ones through the countdown number.
 */
package com.evvolio.sxzb.main.login;

import android.app.Activity;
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

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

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

public class RegisterSecondActivity extends Activity {
	private LinearLayout registersecond_back;
	private TextView registersecond_text;
	private String code = "";
	private EditText registersecond_captcha, registersecond_password,
			registersecond_passwordagain;
	private Button registersecond_getcaptcha, registersecond_register;
	private EventHandler eventHandler;
	private LoadingPopWin loadingPopWin;
	private Handler handler;
	/**
	 * Every increment happens on the main thread; volatile makes the new value visible to the
	 * sleeping countdown threads.
	 */
	private volatile int countdown = 0;// 当前倒计时的编号，新的倒计时开始或界面销毁时加一，旧的随之停止

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registersecond);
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
					// At zero the button returns to the normal colour and its click asks the SDK
					// to resend; a successful resend then starts a fresh countdown through what=4.
					if (msg.arg1 == 0) {
						registersecond_getcaptcha.setText("获取验证码");
						registersecond_getcaptcha.setBackgroundColor(getResources()
								.getColor(R.color.background));
						registersecond_getcaptcha
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										SMSSDK.getVerificationCode("86",
												getIntent().getStringExtra("mobile"));
									}
								});
					} else {
						// While counting, the label shows the seconds left, for example "59后重新获取",
						// and a no-op listener swallows clicks.
						registersecond_getcaptcha.setText(msg.arg1 + "后重新获取");
						registersecond_getcaptcha.setBackgroundColor(getResources()
								.getColor(R.color.gray));
						registersecond_getcaptcha
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {

									}
								});
					}
					break;
				case 4:
					int event = msg.arg1;
					int result = msg.arg2;
					Object data = msg.obj;
					// Passwords are checked only after the SDK confirms the code, so an empty or
					// mismatched password means the code must be submitted again.
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
						if (result == SMSSDK.RESULT_COMPLETE) {
							// 回调完成，提交验证码成功
							System.out.println("提交验证码成功！！！！");
							System.out.println("result ==== " + result);
							if (registersecond_password.getText().toString().equals("")
									|| registersecond_passwordagain.getText().toString()
									.equals("")) {
								Toast.makeText(RegisterSecondActivity.this, "密码不能为空",
										Toast.LENGTH_SHORT).show();
							} else {
								if (registersecond_password.getText().toString()
										.equals(registersecond_passwordagain.getText().toString())) {
									try {
										Map<String, String> params = new HashMap<>();
										params.put("mobile", getIntent().getStringExtra("mobile"));
										// Only the MD5Util.getSign result is sent, never the raw
										// password. If getSign throws, the exception is printed
										// and neither the request nor the loading popup is
										// created.
										params.put(
												"password",
												MD5Util.getSign(registersecond_password
														.getText().toString()));
										// The reply comes back on this handler; judgeresult,
										// reached through what=1, reads its status.
										Client.getInstance().getService(
												new MyThread(RegisterSecondActivity.this,
														handler, "login",
														params, 1,
														1));
										loadingPopWin = new LoadingPopWin(
												RegisterSecondActivity.this,
												registersecond_back);
									} catch (InvalidKeyException e) {
										e.printStackTrace();
									} catch (NoSuchAlgorithmException e) {
										e.printStackTrace();
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
								} else {
									Toast.makeText(RegisterSecondActivity.this,
											"两次密码不同", Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							Toast.makeText(RegisterSecondActivity.this, "验证码不正确",
									Toast.LENGTH_SHORT).show();
						}
					} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
						if (result == SMSSDK.RESULT_COMPLETE) {
							// 回调完成，获取验证码成功
							System.out.println("获取验证码成功！！！！");
							System.out.println("result ==== " + result);
							// A successful resend starts a new countdown, which also stops any
							// countdown that is still running.
							new Thread(new TimeThread()).start();
						} else {
							System.out.println("获取验证码失败！！！！");
						}

					}
					break;
				}
			}
		};

		initview();
		initdate();
		initlistener();
	}

	public void initview() {
		registersecond_back = (LinearLayout) findViewById(R.id.registersecond_back);
		registersecond_text = (TextView) findViewById(R.id.registersecond_text);
		registersecond_captcha = (EditText) findViewById(R.id.registersecond_captcha);
		registersecond_password = (EditText) findViewById(R.id.registersecond_password);
		registersecond_passwordagain = (EditText) findViewById(R.id.registersecond_passwordagain);
		registersecond_getcaptcha = (Button) findViewById(R.id.registersecond_getcaptcha);
		registersecond_register = (Button) findViewById(R.id.registersecond_register);
	}

	public void initdate() {
		registersecond_text.setText(getIntent().getStringExtra("mobile"));
		code = getIntent().getStringExtra("code");
		// The countdown starts immediately because the previous screen has already obtained a
		// code.
		new Thread(new TimeThread()).start();

		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET",
				true);

		eventHandler = new EventHandler() {

			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				msg.what = 4;
				handler.sendMessage(msg);
			}
		};
		// Registered after the handler exists, because afterEvent posts to it as what=4.
		SMSSDK.registerEventHandler(eventHandler);

	}

	public void initlistener() {
		registersecond_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Sends a server request for a code. The countdown's first tick, about one second after
		// initdate, replaces this listener, so later clicks use the what=3 listeners instead.
		registersecond_getcaptcha.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Client.getInstance().getService(
						new MyThread(RegisterSecondActivity.this, handler,
								"sendMsg?mobile="
										+ getIntent().getStringExtra("mobile"), 2,
								0));
			}
		});
		registersecond_register.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (registersecond_captcha.getText().toString().equals("")) {
					Toast.makeText(RegisterSecondActivity.this, "验证码不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					// Submits the entered code with country code "86"; the outcome arrives in case
					// 4 as an EVENT_SUBMIT_VERIFICATION_CODE callback.
					SMSSDK.submitVerificationCode("86",
							getIntent().getStringExtra("mobile"),
							registersecond_captcha.getText().toString());
				}
			}
		});
	}

	/**
	 * Handles the registration reply after the same empty check and byte-order-mark stripping as
	 * getcode. On success it finishes the first screen through its static handle and then this
	 * one. "fail", "network" and parse errors each show a toast and dismiss the loading popup
	 * created when the request was sent.
	 */
	public void judgeresult(String result) {
		if (!result.equals("")) {
			String json;
			if (result.startsWith("\uFEFF")) {
				json = result.substring(1);
			} else {
				json = result;
			}
			try {
				JSONObject object = new JSONObject(json);
				if (object.getString("status").equals("success")) {
					// Requires that RegisterFirstActivity was created in this process, since only
					// its onCreate sets the static field.
					RegisterFirstActivity.registerfirstactivity.finish();
					Toast.makeText(RegisterSecondActivity.this, "注册成功",
							Toast.LENGTH_SHORT).show();
					loadingPopWin.dismiss();
					finish();
				} else if (object.getString("status").equals("fail")) {
					Toast.makeText(RegisterSecondActivity.this, "注册失败",
							Toast.LENGTH_SHORT).show();
					loadingPopWin.dismiss();
				} else if (object.getString("status").equals("network")) {
					Toast.makeText(RegisterSecondActivity.this, "网络加载慢，请检查网络",
							Toast.LENGTH_SHORT).show();
					loadingPopWin.dismiss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(RegisterSecondActivity.this, "注册失败",
						Toast.LENGTH_SHORT).show();
				loadingPopWin.dismiss();
			}
		}
	}

	public void getcode(String result) {
		if (!result.equals("")) {
			String json;
			if (result.startsWith("\uFEFF")) {
				json = result.substring(1);
			} else {
				json = result;
			}
			try {
				JSONObject object = new JSONObject(json);
				if (object.getString("status").equals("success")) {
					JSONObject data = object.getJSONObject("data");
					// Stores the server's code in the code field and restarts the countdown.
					code = data.getString("verify_num");
					new Thread(new TimeThread()).start();
				} else {
					Toast.makeText(RegisterSecondActivity.this, "获取验证码失败",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 每秒发送一次剩余秒数，用于重新获取验证码的倒计时
	public class TimeThread implements Runnable {
		/**
		 * This initialiser runs when the task is constructed on the main thread and takes the next
		 * number. For example, with countdown at 1 this task gets 2, and the task holding 1 stops
		 * at its next wake-up.
		 */
		private int id = ++countdown;

		@Override
		public void run() {
			// Each pass decrements first and then sleeps one second, so the 120 passes post 119
			// down to 0 over about two minutes, and the final 0 re-enables the button.
			int i = 120;
			while (i > 0) {
				i--;
				try {
					Thread.sleep(1000);
					// The check runs after each sleep, so a superseded countdown posts nothing
					// more but may take up to a second to exit.
					if (id != countdown) {
						break;
					}
					Message message = new Message();
					message.what = 3;
					message.arg1 = i;
					handler.sendMessage(message);

				} catch (Exception e) {
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SMSSDK.unregisterEventHandler(eventHandler);
		// Bumping the number stops any running countdown at its next check, so it stops posting to
		// this handler once the activity is destroyed.
		countdown++;
		MyApplication.getInstance().removeActivity(this);
	}
}
