/*
 * Shows the app's version under the label 版本 and closes when the back row is tapped. In onCreate
 * the layout must be set before initview looks up the views, and initview must run before initdate
 * and initlistener, which use the fields it fills. The activity hands itself to MyApplication in
 * onCreate and takes itself back out in onDestroy, so those two calls must stay paired.
 */
package com.evvolio.sxzb.my.setting.activity;

import android.app.Activity;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.MyApplication;

/*
 * 关于: the app's name and version.
 */
public class AboutActivity extends Activity {
	private LinearLayout about_back;
	private TextView about_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_about);
		MyApplication.getInstance().addActivity(this);
		initview();
		initdate();
		initlistener();
	}

	public void initview() {
		about_back = (LinearLayout) findViewById(R.id.about_back);
		about_version = (TextView) findViewById(R.id.about_version);
	}

	public void initdate() {
		try {
			// The name comes from the package manager at run time, so a versionName of 1.2 shows
			// as "版本 1.2".
			about_version.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void initlistener() {
		about_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}
}
