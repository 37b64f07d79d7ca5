/*
 * Collects a phone number and password to confirm the user before changing a payment account. The
 * password is passed through MD5Util.getSign, both values are sent as a do_pay request, and a
 * loading popup stays up until the reply reaches the handler. judgeresult parses the JSON status,
 * and on success it opens PayAccountSActivity with the title and name extras this screen was
 * started with.
 */
package com.evvolio.sxzb.my.activity;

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

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.Client;
import com.evvolio.sxzb.main.home.MyApplication;
import com.evvolio.sxzb.main.home.MyContext;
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

public class PayAccountFActivity extends Activity{
	/**
	 * Holds this screen's live instance from onCreate until onDestroy clears it; it is null at all
	 * other times.
	 */
	public static Activity payaccountfactivity=null;
	private LinearLayout payaccount_back;
	private EditText payaccount_phone;
	private EditText payaccount_pwd;
	private Button payaccount_commite;
	private TextView payaccount_title;
	private Handler handler;
	private LoadingPopWin loadingPopWin;
	private SharedPreferences sharedPreferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payaccountf);
		payaccountfactivity=this;
		MyApplication.getInstance().addActivity(this);
		sharedPreferences= MyContext.getInstance().getSharedPreferences();
		// Created on the main thread, so replies are handled there. Message 1 carries the response
		// text in obj, and other codes are ignored.
		handler=new Handler(){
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
		initdata();
		initlistener();
	}
	public void initview(){
		payaccount_back= (LinearLayout) findViewById(R.id.payaccount_back);
		payaccount_phone= (EditText) findViewById(R.id.payaccount_phone);
		payaccount_pwd= (EditText) findViewById(R.id.payaccount_pwd);
		payaccount_commite= (Button) findViewById(R.id.payaccount_commite);
		payaccount_title=(TextView) findViewById(R.id.payaccount_title);
	}
	public void initdata(){
		// The title extra names the account being changed and is shown after the word for modify.
		payaccount_title.setText("修改"+getIntent().getStringExtra("title"));
	}
	public void initlistener(){
		payaccount_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PayAccountFActivity.this.finish();
			}
		});
		payaccount_commite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are trimmed, so input made only of spaces counts as empty.
				if(payaccount_phone.getText().toString().trim().equals("")||payaccount_pwd.getText().toString().trim().equals("")){
					Toast.makeText(PayAccountFActivity.this,"账号或密码不能为空",Toast.LENGTH_SHORT).show();
				}else{
					try {
						Map<String,String> map=new HashMap<String, String>();
						map.put("mobile",payaccount_phone.getText().toString().trim());
						// Only the signed form of the trimmed password goes into the request.
						map.put("password",MD5Util.getSign(payaccount_pwd.getText().toString().trim()));
						Client.getInstance().getService(new MyThread(PayAccountFActivity.this,handler,"do_pay",map, 1,1));
						// judgeresult dismisses this popup on each reply it recognises.
						loadingPopWin=new LoadingPopWin(PayAccountFActivity.this,payaccount_back);
					} catch (InvalidKeyException e) {
						e.printStackTrace();
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * An empty result does nothing. The statuses success, fail and network each dismiss the popup,
	 * and a JSON parse error shows the same message as network.
	 */
	public void judgeresult(String result){
		if(!result.equals("")) {
			// Drops a leading byte order mark, which would otherwise make JSONObject reject the
			// text.
			if(result.startsWith("\ufeff")) {
				result= result.substring(1);
			}
			JSONObject    jsonObject = null;
			try {
				jsonObject = new JSONObject(result);
				if(jsonObject.getString("status").equals("success")){
					Intent intent=new Intent(PayAccountFActivity.this,PayAccountSActivity.class);
					intent.putExtra("title",getIntent().getStringExtra("title"));
					intent.putExtra("name",getIntent().getStringExtra("name"));
					startActivity(intent);
					loadingPopWin.dismiss();
				}else if (jsonObject.getString("status").equals("fail")){
					Toast.makeText(PayAccountFActivity.this,"手机或密码错误",Toast.LENGTH_SHORT).show();
					loadingPopWin.dismiss();
				}else if (jsonObject.getString("status").equals("network")){
					Toast.makeText(PayAccountFActivity.this,"网络加载慢，请检查网络",Toast.LENGTH_SHORT).show();
					loadingPopWin.dismiss();
				}
			} catch (JSONException e) {
				Toast.makeText(PayAccountFActivity.this,"网络加载慢，请检查网络",Toast.LENGTH_SHORT).show();
				loadingPopWin.dismiss();
				e.printStackTrace();
			}

		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		payaccountfactivity=null;
		// Undoes the registration made with MyApplication in onCreate.
		MyApplication.getInstance().removeActivity(this);
	}
}
