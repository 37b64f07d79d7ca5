/*
 * Shows the terms-of-service page in a WebView with JavaScript, file access and zoom turned on,
 * plus a back button that finishes the screen. It adds itself to MyApplication in onCreate and
 * removes itself in onDestroy.
 */
package com.evvolio.sxzb.my.setting.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.MyApplication;

/*
 * 服务条款
 */
public class ServiceClauseActivity extends Activity {
	private LinearLayout serviceclause_back;
	private WebView serviceclause_webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_serviceclause);
		MyApplication.getInstance().addActivity(this);
		initview();
		initlistener();
	}

	public void initview() {
		serviceclause_back = (LinearLayout) findViewById(R.id.serviceclause_back);
		serviceclause_webview = (WebView) findViewById(R.id.serviceclause_webview);
		WebSettings webSettings = serviceclause_webview.getSettings();
		// 启用JavaScript
		webSettings.setJavaScriptEnabled(true);
		// 允许文件访问
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		serviceclause_webview.loadUrl("http://terms.example/service");
		// 允许跳转
		serviceclause_webview.setWebViewClient(new webViewClient());
	}

	public void initlistener() {
		serviceclause_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Reloads each clicked link into this view. Returning true marks the URL as handled, so
	 * WebView does not pass it to another app.
	 */
	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with addActivity in onCreate, so the application's list drops this screen when it
		// is destroyed.
		MyApplication.getInstance().removeActivity(this);
	}
}
