/*
 * Collects free-text feedback and sends it with the stored uid as an "opinion" request through
 * Client. The reply comes back on the main thread. The click listener passes this activity's
 * Handler with the request, and that Handler sends messages with what 1 to judgeresult.
 * judgeresult parses the JSON status, shows a toast, and closes the page only on success. The
 * activity is registered with MyApplication in onCreate and removed in onDestroy.
 */
package com.evvolio.sxzb.my.setting.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.Client;
import com.evvolio.sxzb.main.home.MyApplication;
import com.evvolio.sxzb.main.home.MyContext;
import com.evvolio.sxzb.main.home.MyThread;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdviceActivity extends Activity {

	private LinearLayout advice_back;
	private EditText advice_edittext;
	private Button advice_commite;
	private SharedPreferences sharedPreferences;
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_advice);
		MyApplication.getInstance().addActivity(this);
		sharedPreferences = MyContext.getInstance().getSharedPreferences();
		// The handler is built before initlistener runs, so the submit listener always has a
		// non-null handler to pass along with the request.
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
		initlistener();
		
	}

	public void initview()
	{
		advice_back = (LinearLayout) findViewById(R.id.advice_back);
		advice_edittext = (EditText) findViewById(R.id.advice_edittext);
		advice_commite = (Button) findViewById(R.id.advice_commite);
	}
	
	public void initlistener()
	{
		advice_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		advice_commite.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only text that is exactly empty is refused. A single space passes this check and
				// is sent as it is.
				if(advice_edittext.getText().toString().equals(""))
				{
					Toast.makeText(AdviceActivity.this, "意见不能为空", Toast.LENGTH_SHORT).show();
				}
				else {
					Map<String, String> params = new HashMap<String, String>();
					// If no uid is stored, the request carries an empty string as the uid.
					params.put("uid", sharedPreferences.getString("uid", ""));
					params.put("content", advice_edittext.getText().toString());
					Client.getInstance().getService(new MyThread(AdviceActivity.this, handler, "opinion", params, 1, 1)); 
				}
				
			}
		});
		
	}
	
	public void judgeresult(String jsonString)
	{
		// An empty reply is dropped silently, with no toast and no change to the page.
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
				// A status other than success, fail or network leaves the page open with no
				// message. A reply with no status key throws JSONException, which is only printed,
				// so the user sees nothing.
				if(jsonObject.getString("status").equals("success"))
				{
					Toast.makeText(AdviceActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
					finish();
				}else if(jsonObject.getString("status").equals("fail"))
				{
					Toast.makeText(AdviceActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
				}else if(jsonObject.getString("status").equals("network"))
				{
					Toast.makeText(AdviceActivity.this, "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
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
