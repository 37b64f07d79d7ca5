/*
 * Lets the user change one account value, either the Alipay account or a mobile number, chosen by
 * the "title" extra: only the exact title "支付宝账号" takes the Alipay path, and any other title is
 * treated as a mobile number. Save sends a request through Client with a MyThread bound to the
 * handler, and replies come back as handler messages. The mobile path first checks the number with
 * "register" and sends the field update only if that check succeeds. On final success the value is
 * saved to shared preferences, an "action_account" broadcast is sent and the screen closes.
 */
package com.evvolio.sxzb.my.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.Client;
import com.evvolio.sxzb.main.home.MyApplication;
import com.evvolio.sxzb.main.home.MyContext;
import com.evvolio.sxzb.main.home.MyThread;
import com.evvolio.sxzb.util.LoadingPopWin;

import org.json.JSONException;
import org.json.JSONObject;

public class PayAccountSActivity extends Activity {
	private LinearLayout payaccounts_back;
	private TextView payaccounts_save;
	private Handler handler;
	private EditText payaccounts_account;
	private SharedPreferences sharedPreferences;
	private LoadingPopWin loadingPopWin;
	private TextView payaccounts_title;
	private TextView payaccounts_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payaccounts);
		MyApplication.getInstance().addActivity(this);
		sharedPreferences=MyContext.getInstance().getSharedPreferences();
		// Message code 1 carries a field-update reply and code 2 a mobile-check reply, matching
		// the numbers given to the MyThread requests in this class.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					judgeresult(msg.obj.toString());
				    break;
				case 2:
					judgephone(msg.obj.toString());
					break;
				}
			}
			
		};
		// initview must run first, because initdata and initlistener use the views it looks up.
		initview();
		initdata();
        initlistener();
	}
	public void initview(){
		payaccounts_back=(LinearLayout) findViewById(R.id.payaccounts_back);
		payaccounts_save=(TextView) findViewById(R.id.payaccounts_save);
		payaccounts_account=(EditText) findViewById(R.id.payaccounts_account);
		payaccounts_title=(TextView) findViewById(R.id.payaccounts_title);
		payaccounts_name=(TextView) findViewById(R.id.payaccounts_name);
	}
	public void initdata(){
		// The same extra drives the heading, the label and the hint, so one screen serves both
		// account kinds.
		payaccounts_title.setText("修改"+getIntent().getStringExtra("title"));
		payaccounts_name.setText(getIntent().getStringExtra("title"));
		payaccounts_account.setHint("请输入"+getIntent().getStringExtra("title"));
	}
	public void initlistener(){
		payaccounts_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PayAccountSActivity.this.finish();
			}
		});
		payaccounts_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Because of trim, input made only of spaces counts as empty and sends no request.
				if(payaccounts_account.getText().toString().trim().equals("")){
					Toast.makeText(PayAccountSActivity.this, "账号不能为空", Toast.LENGTH_SHORT).show();
				}else{
					if(getIntent().getStringExtra("title").equals("支付宝账号")){
					Client.getInstance().getService(new MyThread(PayAccountSActivity.this, handler, "userupdatefield?uid="+sharedPreferences.getString("uid", "")+"&field=pay&value="+payaccounts_account.getText().toString().trim(), 1, 0));
					// The popup is anchored to the back view; whichever reply handler runs last
					// dismisses it.
					loadingPopWin=new LoadingPopWin(PayAccountSActivity.this,payaccounts_back);
					}else{
						// A mobile number is not updated directly; judgephone receives this
						// check's reply and sends the update only if the check succeeds.
						Client.getInstance().getService(new MyThread(PayAccountSActivity.this, handler, "register?mobile="+payaccounts_account.getText().toString().trim(), 2, 0));
						loadingPopWin=new LoadingPopWin(PayAccountSActivity.this,payaccounts_back);
					}
				}
			}
		});
	}
	/**
	 * Handles the reply to a "userupdatefield" request. An empty reply is ignored, and a status
	 * other than success, fail or network does nothing.
	 */
	public void judgeresult(String result){
		if (!result.equals("")) {
	        // A leading byte-order mark would make JSONObject fail to parse, so it is removed
	        // first.
	        if(result.startsWith("\uFEFF")){
	      	   result = result.substring(1);
	         }
			try {
				JSONObject jsonObject=new JSONObject(result);
				if(jsonObject.getString("status").equals("success")){
					// PayAccountFActivity is also finished through its static reference, so after
					// a successful save the user does not land back on it.
					if(PayAccountFActivity.payaccountfactivity!=null){
						PayAccountFActivity.payaccountfactivity.finish();
					}
					// The preference key matches the updated field, "pay" or "mobile"; the value
					// is read again from the input rather than from the reply.
					if(getIntent().getStringExtra("title").equals("支付宝账号")){
						sharedPreferences.edit().putString("pay", payaccounts_account.getText().toString().trim()).commit();
					}else{
						sharedPreferences.edit().putString("mobile", payaccounts_account.getText().toString().trim()).commit();
					}
		            Intent intent=new Intent();
		            intent.setAction("action_account");
		            // Receivers registered for "action_account" can then refresh any account value
		            // they display.
		            sendBroadcast(intent);
					Toast.makeText(PayAccountSActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
					loadingPopWin.dismiss();
					PayAccountSActivity.this.finish();
				}else if(jsonObject.getString("status").equals("fail")){
					Toast.makeText(PayAccountSActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
					loadingPopWin.dismiss();
				}else if(jsonObject.getString("status").equals("network")){
		            Toast.makeText(PayAccountSActivity.this, "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
		            loadingPopWin.dismiss();
				}
			} catch (JSONException e) {
				Toast.makeText(PayAccountSActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
				loadingPopWin.dismiss();
				e.printStackTrace();
			}	
		}
	}
	/**
	 * Handles the reply to the "register?mobile=" check. Success means the number may be used and
	 * triggers the real update; fail is shown as "number already registered".
	 */
	public void  judgephone(String result){
		if (!result.equals("")) {
	        if(result.startsWith("\uFEFF")){
	      	   result = result.substring(1);
	         }
			try {
				JSONObject jsonObject=new JSONObject(result);
				if(jsonObject.getString("status").equals("success")){
					// The loading popup is left open here; judgeresult dismisses it when the
					// update reply arrives.
					Client.getInstance().getService(new MyThread(PayAccountSActivity.this, handler, "userupdatefield?uid="+sharedPreferences.getString("uid", "")+"&field=mobile&value="+payaccounts_account.getText().toString().trim(), 1, 0));
				}else if(jsonObject.getString("status").equals("fail")){
					Toast.makeText(PayAccountSActivity.this, "手机号已被注册", Toast.LENGTH_SHORT).show();
					loadingPopWin.dismiss();
				}else if(jsonObject.getString("status").equals("network")){
		            Toast.makeText(PayAccountSActivity.this, "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
		            loadingPopWin.dismiss();
				}
			} catch (JSONException e) {
				Toast.makeText(PayAccountSActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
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
