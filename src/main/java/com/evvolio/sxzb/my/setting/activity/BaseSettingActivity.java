/*
 * Shows the account settings page: a back link, an entry to the password change screen, and a
 * toggle that mirrors the stored "see" preference. Toggling sends a "see" request carrying only
 * the uid through Client, together with this activity's Handler. Replies with what 1 reach
 * judgeresult. On success judgeresult flips the stored value. On fail or network it calls
 * initdata, which redraws the toggle from the stored value, so the preference decides what the
 * toggle shows. The activity is registered with MyApplication for its lifetime.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.Client;
import com.evvolio.sxzb.main.home.MyApplication;
import com.evvolio.sxzb.main.home.MyContext;
import com.evvolio.sxzb.main.home.MyThread;
import com.evvolio.sxzb.util.togglebutton.ToggleButton;
import com.evvolio.sxzb.util.togglebutton.ToggleButton.OnToggleChanged;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseSettingActivity extends Activity{

	private LinearLayout basesetting_back;
	private LinearLayout basesetting_revisepwd;
	private ToggleButton basesetting_seebtn;
	
	private SharedPreferences sharedPreferences;
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_basesetting);
		MyApplication.getInstance().addActivity(this);
		sharedPreferences = MyContext.getInstance().getSharedPreferences();
		handler = new Handler()
		{

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					judgeresult(msg.obj.toString());
					break;

				default:
					break;
				}
			}
			
		};
		
		initview();
		// Runs after initview, which finds the toggle, and before initlistener, so no toggle
		// listener is attached yet when the first state is set.
		initdata();
		initlistener();
	}

	public void initview()
	{
		basesetting_back = (LinearLayout) findViewById(R.id.basesetting_back);
		basesetting_revisepwd = (LinearLayout) findViewById(R.id.basesetting_revisepwd);
		basesetting_seebtn = (ToggleButton) findViewById(R.id.basesetting_seebtn);
		
	}
	
	public void initdata()
	{
		// A stored "0" shows the toggle on. Any other value, including a missing key read as "",
		// shows it off.
		if(sharedPreferences.getString("see", "").equals("0")) 
		{
			basesetting_seebtn.setToggleOn();
		}else 
		{
			basesetting_seebtn.setToggleOff();
		}
	}
	
	public void initlistener()
	{
		basesetting_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		basesetting_revisepwd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The password screen is started without a request code, so this page gets no
				// result back from it.
				Intent intent = new Intent(BaseSettingActivity.this, RevisePwdFActivity.class);
				startActivity(intent);
			}
		});
		
		basesetting_seebtn.setOnToggleChanged(new OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				// The on argument is not used. The request carries only the uid. Once success
				// arrives, judgeresult flips the stored value from its old value, not from on:
				// stored "0" becomes "1", and stored "1" or "" becomes "0".
				Client.getInstance().getService(new MyThread(BaseSettingActivity.this, handler, "see?uid="+
						sharedPreferences.getString("uid", ""), 1, 0)); 
				
			}
		});
	}
	
	/**
	 * Keeps the stored "see" value in step with the toggle after the server reply. Fail, network
	 * or unknown statuses leave it as it was; fail and network put the toggle back to it.
	 */
	public void judgeresult(String jsonString)
	{
		if(!jsonString.equals("")){
			String json = jsonString;
			// strip a leading byte-order mark
			if(jsonString.startsWith("\uFEFF"))
			{
				 json = jsonString.substring(1);
			}
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(json);
				if(jsonObject.getString("status").equals("success")) {
					if(sharedPreferences.getString("see", "").equals("0")) 
					{
						// commit writes synchronously, so a later initdata call, or this page
						// opened again, reads the new value at once.
						sharedPreferences.edit().putString("see", "1").commit();
					}else
					{
						sharedPreferences.edit().putString("see", "0").commit();
					}
				} else if (jsonObject.getString("status").equals("fail")) {
					Toast.makeText(BaseSettingActivity.this, "提交失败",
							Toast.LENGTH_SHORT).show();
					initdata();
				} else if (jsonObject.getString("status").equals("network")) {
					Toast.makeText(BaseSettingActivity.this, "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
					initdata();
				}

			} catch (JSONException e) {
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
