/*
 * Shows the user agreement page bundled in the app's assets in a WebView, with a back bar that
 * closes the screen. The screen adds itself to MyApplication's list when created and removes
 * itself when destroyed.
 */
package com.evvolio.sxzb.main.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.MyApplication;

/*
 * 用户协议: the agreement a user accepts by registering, shipped with the app.
 */
public class AgreeClauseActivity extends Activity {
	private LinearLayout agreeclause_back;
	private WebView agreeclause_webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreeclause);
		MyApplication.getInstance().addActivity(this);
		initview();
		initlistener();
	}

	public void initview() {
		agreeclause_back = (LinearLayout) findViewById(R.id.agreeclause_back);
		agreeclause_webview = (WebView) findViewById(R.id.agreeclause_webview);
		agreeclause_webview.loadUrl("file:///android_asset/agreeclause.html");
	}

	public void initlistener() {
		agreeclause_back.setOnClickListener(new View.OnClickListener() {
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
