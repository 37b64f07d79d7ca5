/*
 * Shows the operation guide web page in a WebView with JavaScript, file access and zoom controls
 * turned on. Links clicked inside the page open in the same WebView instead of an outside browser.
 */
package com.evvolio.sxzb.my.setting.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.MyApplication;

public class OperateGuideActivity extends Activity{

	private WebView opreateguide_webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_operateguide);
		MyApplication.getInstance().addActivity(this);
		opreateguide_webview = (WebView) findViewById(R.id.opreateguide_webview);
		WebSettings webSettings = opreateguide_webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		opreateguide_webview.loadUrl("http://guide.example/help");
		// Set after loadUrl, but before any link in the page can be clicked.
		opreateguide_webview.setWebViewClient(new webViewClient());
	}

	/*
	 * 生命周期
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}
	private class webViewClient extends WebViewClient {
		/**
		 * Loads the link here and returns true so the system does not hand it to another app.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
