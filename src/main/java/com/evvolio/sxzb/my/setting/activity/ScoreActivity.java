/*
 * Shows a fixed rating page in a WebView with JavaScript, file access and zoom controls turned on.
 */
package com.evvolio.sxzb.my.setting.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvolio.sxzb.R;

/*
 * 给个好评
 */
public class ScoreActivity extends Activity {
	private WebView setting_score_webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_score);
		setting_score_webview = (WebView) findViewById(R.id.setting_score_webview);
		WebSettings webSettings = setting_score_webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		setting_score_webview
				.loadUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.dp0086.dqzb");
		setting_score_webview.setWebViewClient(new webViewClient());

	}

	/**
	 * Each clicked link is loaded back into the same view, and returning true tells WebView the
	 * load is handled, so navigation stays inside this screen.
	 */
	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	};
}
