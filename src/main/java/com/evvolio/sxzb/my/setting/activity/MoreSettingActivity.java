/*
 * Settings screen that shows the app's cache size from DataCleanManager and clears it on tap,
 * re-reading the size afterwards. It also opens the service terms and about screens. The activity
 * registers itself with MyApplication on create and removes itself on destroy.
 */
package com.evvolio.sxzb.my.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.MyApplication;
import com.evvolio.sxzb.my.setting.util.DataCleanManager;

public class MoreSettingActivity extends Activity {

	private LinearLayout moresetting_back;// 返回
	private LinearLayout moresetting_clearcache;// 清除缓存
	private LinearLayout moresetting_serviceclause;// 服务条款
	private LinearLayout moresetting_about;// 关于
	private TextView moresetting_cachedata;// 缓存大小

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_moresetting);
		MyApplication.getInstance().addActivity(this);
		initview();
		initdate();
		initlistener();
	}

	public void initview() {
		moresetting_back = (LinearLayout) findViewById(R.id.moresetting_back);
		moresetting_clearcache = (LinearLayout) findViewById(R.id.moresetting_clearcache);
		moresetting_serviceclause = (LinearLayout) findViewById(R.id.moresetting_serviceclause);
		moresetting_about = (LinearLayout) findViewById(R.id.moresetting_about);
		moresetting_cachedata = (TextView) findViewById(R.id.moresetting_cachedata);
	}

	/**
	 * getTotalCacheSize can throw. In that case the exception is printed and the label keeps its
	 * layout text.
	 */
	public void initdate() {
		try {
			moresetting_cachedata.setText(DataCleanManager
					.getTotalCacheSize(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initlistener() {
		moresetting_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		moresetting_clearcache.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cache is cleared before the size is queried again, so the label shows what
				// remains after clearing. A failed re-read leaves the old value on screen.
				DataCleanManager.clearAllCache(MoreSettingActivity.this);
				try {
					moresetting_cachedata.setText(DataCleanManager
							.getTotalCacheSize(MoreSettingActivity.this));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		moresetting_serviceclause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MoreSettingActivity.this,ServiceClauseActivity.class);
				startActivity(intent);
			}
		});
		moresetting_about.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MoreSettingActivity.this,AboutActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the addActivity call in onCreate, so the application's activity list drops this
		// screen once it is destroyed.
		MyApplication.getInstance().removeActivity(this);
	}
}
