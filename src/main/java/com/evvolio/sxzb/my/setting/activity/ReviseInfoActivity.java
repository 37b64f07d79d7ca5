/*
 * Lets the user change their username. The current name arrives as the "content" extra and is
 * shown as the input's hint. Save sends an update request with the URL-encoded user id and new
 * name and shows a loading popup. The reply comes back on the main-thread handler as message 1 and
 * goes to judgeresult. On success, judgeresult stores the name under "uname" and broadcasts
 * action_infoupdate, but the screen stays open.
 */
package com.evvolio.sxzb.my.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.Client;
import com.evvolio.sxzb.main.home.MyApplication;
import com.evvolio.sxzb.main.home.MyContext;
import com.evvolio.sxzb.main.home.MyThread;
import com.evvolio.sxzb.util.LoadingPopWin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户名
 */
public class ReviseInfoActivity extends Activity  {

	private LinearLayout reviseinfo_back;
	private TextView reviseinfo_save;
	private EditText reviseinfo_input;
	private ImageView reviseinfo_delete;
	private SharedPreferences sharedPreferences;
	private Handler handler;
	private String backcontent;
	private LoadingPopWin loadingPopWin;
	private Bundle bundle;
	private static final int BACK = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_reviseinfo);
		MyApplication.getInstance().addActivity(this);
		sharedPreferences = MyContext.getInstance().getSharedPreferences();
		Intent intent = getIntent();
		// The starting activity must supply extras with "content", or onCreate fails here.
		bundle = intent.getExtras();
		backcontent = bundle.getString("content");
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					judgeresult(msg.obj.toString());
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
		reviseinfo_back = (LinearLayout) findViewById(R.id.reviseinfo_back);
		reviseinfo_save = (TextView) findViewById(R.id.reviseinfo_save);
		reviseinfo_input = (EditText) findViewById(R.id.reviseinfo_input);
		reviseinfo_delete = (ImageView) findViewById(R.id.reviseinfo_delete);
	}

	/*
	 * 初始化数据
	 */
	public void initdate() {
		// Set as a hint rather than as text, so the field starts empty and save needs a newly
		// typed name.
		reviseinfo_input.setHint(backcontent);
	}

	/*
	 * 初始化监听事件
	 */
	public void initlistener() {
		reviseinfo_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		reviseinfo_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a completely empty field is refused; spaces alone pass.
				if (reviseinfo_input.getText().toString().equals("")) {
					Toast.makeText(ReviseInfoActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					Client.getInstance().getService(
							new MyThread(
									ReviseInfoActivity.this,
									handler,
									"userupdatefield?uid="+encodeParam(sharedPreferences.getString("uid", ""))+"&field=uname&value="
											+ encodeParam(reviseinfo_input.getText()
													.toString()), 1, 0));
					// Dismissed in judgeresult on a success, fail, network or JSON-error reply.
					loadingPopWin = new LoadingPopWin(ReviseInfoActivity.this,
							reviseinfo_back);
				}
			}
		});
	}

	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public void judgeresult(String result) {
		// An empty reply is ignored and the loading popup stays up.
		if (!result.equals("")) {
			// Strips a leading byte-order mark so the JSON parser accepts the reply.
			if (result.startsWith("\ufeff")) {
				result = result.substring(1);
			}
			try {
				JSONObject object = new JSONObject(result);
				if (object.getString("status").equals("success")) {
					// Reads the field again when the reply arrives, so edits made while the
					// request was pending are what gets stored.
					backcontent=reviseinfo_input.getText().toString();
					// commit writes synchronously, so receivers of the broadcast below read the
					// new name.
					sharedPreferences.edit().putString("uname", backcontent).commit();
					Intent intent = new Intent();
					intent.setAction("action_infoupdate");
					sendBroadcast(intent);
					Toast.makeText(ReviseInfoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
					loadingPopWin.dismiss();
				} else if (object.getString("status").equals("fail")) {
					Toast.makeText(ReviseInfoActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
					loadingPopWin.dismiss();
				} else if (object.getString("status").equals("network")) {
					Toast.makeText(ReviseInfoActivity.this, "网络加载慢，请检查网络", Toast.LENGTH_SHORT)
							.show();
					loadingPopWin.dismiss();
				}
			} catch (JSONException e) {
				loadingPopWin.dismiss();
				e.printStackTrace();
			}
		}
	}

	/*
	 * 生命周期
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}
}
