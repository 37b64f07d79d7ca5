/*
 * Settings screen: each row opens its own sub-screen, and the logout row opens a confirmation
 * popup. Confirming sends an "end" request with the stored uid and clears local login state
 * without waiting for the reply. It then broadcasts "action_loginout", stops push and the IM
 * connection, opens the login screen and finishes. The server reply comes back through the handler
 * as message 1 and goes to judgeresult. The activity joins the application's activity list in
 * onCreate and leaves it in onDestroy.
 */
package com.evvolio.sxzb.my.setting.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.Client;
import com.evvolio.sxzb.main.home.MyApplication;
import com.evvolio.sxzb.main.home.MyContext;
import com.evvolio.sxzb.main.home.MyThread;
import com.evvolio.sxzb.main.login.LoginActivity;

import io.rong.imkit.RongIM;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @title 设置界面
 * 
 * */
public class SettingActivity extends Activity {

	// 返回
	private LinearLayout setting_back;
	// 个人信息
	private LinearLayout setting_info;
	// 操作指引
	private LinearLayout setting_guide;
	// 给我评分
	private LinearLayout setting_score;
	// 基本设置
	private LinearLayout setting_basicsetting;
	// 更多设置
	private LinearLayout setting_moresetting;
	// 退出登录
	private LinearLayout setting_out;

	private LinearLayout setting_recommend;

	/**
	 * App-wide preferences from MyContext: "uid" is read for the logout request and "islogin" is
	 * written there.
	 */
	private SharedPreferences sharedPreferences;

	/**
	 * Handed to MyThread together with code 1; handleMessage treats what == 1 as the reply string
	 * carried in obj.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_setting);
		// Paired with removeActivity in onDestroy, so both calls must stay in place together.
		MyApplication.getInstance().addActivity(this);
		sharedPreferences = MyContext.getInstance().getSharedPreferences();
		// Must be created before initlistener, because the logout click builds its request with
		// this handler.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					judgeresult(msg.obj.toString());
					break;
				}
			}
		};
		// initview must run first: initlistener sets listeners on the fields it fills, and the
		// reverse order throws NullPointerException.
		initview();
		initlistener();

	}

	public void initview() {
		setting_back = (LinearLayout) findViewById(R.id.setting_back);
		setting_info = (LinearLayout) findViewById(R.id.setting_info);
		setting_guide = (LinearLayout) findViewById(R.id.setting_guide);
		setting_score = (LinearLayout) findViewById(R.id.setting_score);
		setting_basicsetting = (LinearLayout) findViewById(R.id.setting_basicsetting);
		setting_moresetting = (LinearLayout) findViewById(R.id.setting_moresetting);
		setting_out = (LinearLayout) findViewById(R.id.setting_out);
		setting_recommend = (LinearLayout) findViewById(R.id.setting_recommend);
	}

	public void initlistener() {
		setting_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setting_info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						EditInfoActivity.class);
				startActivity(intent);
			}
		});
		setting_guide.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						OperateGuideActivity.class);
				startActivity(intent);
			}
		});
		setting_score.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						ScoreActivity.class);
				startActivity(intent);
			}
		});
		setting_basicsetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						BaseSettingActivity.class);
				startActivity(intent);
			}
		});
		setting_moresetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						MoreSettingActivity.class);
				startActivity(intent);
			}
		});
		// 意见反馈
		setting_recommend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						AdviceActivity.class);
				startActivity(intent);
			}
		});
		// 退出登录弹出框
		setting_out.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup shows itself in its constructor, so creating it is enough;
				// setting_info only serves as the anchor view for showAtLocation.
				new OutPopWin(SettingActivity.this, setting_info);
			}
		});

	}

	/**
	 * @title 退出登录弹出框
	 * */
	public class OutPopWin extends PopupWindow {

		/**
		 * Builds, animates and shows the popup in one step; the caller makes no separate show
		 * call.
		 */
		public OutPopWin(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.loginout, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			final LinearLayout loginout_sure = (LinearLayout) view
					.findViewById(R.id.loginout_sure);
			loginout_sure.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			// Full-size and focusable, so the popup takes input above the settings screen while
			// its layout sits at the bottom.
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			// After showing, update() applies the state set above to the window already on screen.
			update();

			LinearLayout loginout_cancel = (LinearLayout) view
					.findViewById(R.id.loginout_cancel);
			loginout_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			loginout_sure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Requests "end?uid=<uid>" (uid is empty if none is stored) with reply code 1.
					// The lines below clear local state at once and do not wait for this reply.
					Client.getInstance().getService(
							new MyThread(SettingActivity.this, handler, "end?uid="
									+ sharedPreferences.getString("uid", ""), 1, 0));
					// commit() writes synchronously, so the "unlogin" flag is stored before the
					// login screen starts.
					sharedPreferences.edit().putString("islogin", "unlogin").commit();
					// 发送广播
					Intent intent2 = new Intent();
					intent2.setAction("action_loginout");
					// Receivers registered for "action_loginout" learn of the logout through this
					// broadcast.
					sendBroadcast(intent2);
					// 停止百度推送
					PushManager.stopWork(SettingActivity.this);
					// 断开融云连接
					RongIM.getInstance().logout();
					Intent intent = new Intent(SettingActivity.this,
							LoginActivity.class);
					startActivity(intent);
					// Finishes the settings screen, then dismisses the popup so its window is not
					// left on the finishing activity.
					finish();
					dismiss();
				}
			});

		}
	}

	/**
	 * Ignores an empty reply and strips a leading U+FEFF before parsing. Only status "network"
	 * shows a toast. A reply such as {"status":"success"} does nothing, and a JSON error is only
	 * logged.
	 */
	public void judgeresult(String result) {
		if (!result.equals("")) {
			if (result.startsWith("\ufeff")) {
				result = result.substring(1);
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("status").equals("network")) {
					Toast.makeText(SettingActivity.this, "网络加载慢，请检查网络",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Counterpart of addActivity in onCreate.
		MyApplication.getInstance().removeActivity(this);
	}
}
