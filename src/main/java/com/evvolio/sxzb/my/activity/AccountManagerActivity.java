/*
 * Shows the stored payment account value from shared preferences and keeps it current. Tapping the
 * account row opens PayAccountFActivity. An "action_account" broadcast makes the screen re-read
 * the "pay" preference. The receiver and the application's activity list entry are both added in
 * onCreate and removed in onDestroy, so they last exactly as long as the activity.
 */
package com.evvolio.sxzb.my.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.MyApplication;
import com.evvolio.sxzb.main.home.MyContext;

/**
 * 账户管理Activity
 */
public class AccountManagerActivity extends Activity {

	private LinearLayout accountmanager_back;//返回
	private LinearLayout accountmanager_pay;//支付宝账户
	private TextView accountmanager_paycode;//支付宝码
	private SharedPreferences sharedPreferences;//文件读取
	/**
	 * Runs on the main thread, so it cannot fire before onCreate returns; by then
	 * sharedPreferences and accountmanager_paycode are both set. It re-reads the preference rather
	 * than taking a value from the intent.
	 */
	private BroadcastReceiver accountBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action_account")) {
				accountmanager_paycode.setText(sharedPreferences.getString("pay",""));
			}
		}
	};// 广播接收者

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_accountmanager);
		MyApplication.getInstance().addActivity(this);//activity管理
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_account");
		// Must stay paired with the unregisterReceiver in onDestroy, otherwise the receiver
		// outlives the activity.
		registerReceiver(accountBroadcastReceiver, intentFilter);
		sharedPreferences = MyContext.getInstance().getSharedPreferences();
		initview();//初始化控件
		initdate();//加载数据
		initlistener();//添加监听事件
	}

	public void initview(){
		accountmanager_back =(LinearLayout)findViewById(R.id.accountmanager_back);
		accountmanager_pay =(LinearLayout)findViewById(R.id.accountmanager_pay);
		accountmanager_paycode=(TextView)findViewById(R.id.accountmanager_paycode);
	}

	public void initdate(){
		// An unset "pay" key shows an empty string.
		accountmanager_paycode.setText(sharedPreferences.getString("pay",""));
	}

	public void initlistener(){
		//返回
		accountmanager_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//支付宝账户
		accountmanager_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(AccountManagerActivity.this, PayAccountFActivity.class);
				intent.putExtra("title","支付宝账号");
				startActivity(intent);
			}
		});
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(accountBroadcastReceiver);
		MyApplication.getInstance().removeActivity(this);
	}
}
