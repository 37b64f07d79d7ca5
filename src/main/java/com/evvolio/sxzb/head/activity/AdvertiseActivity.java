/*
 * Shows an advert page in a WebView, loading the "url" extra it was started with. The activity
 * adds itself to MyApplication's activity list on create and removes itself on destroy. Links
 * tapped inside the page open in the same WebView.
 */
package com.evvolio.sxzb.head.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.MyApplication;

/**
 * 广告详情页面
 */
public class AdvertiseActivity extends Activity{

	private WebView advertisement_webview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advertisement);
		MyApplication.getInstance().addActivity(this);
		
		advertisement_webview = (WebView) findViewById(R.id.advertisement_webview);
		WebSettings webSettings=advertisement_webview.getSettings();
        webSettings.setJavaScriptEnabled(true);//注意安全
        webSettings.setAllowFileAccess(false); //设置是否允许应用程序使用 WebView 加载 file 协议
        webSettings.setBuiltInZoomControls(true);//设置支持缩放
        advertisement_webview.loadUrl(getIntent().getStringExtra("url"));
        advertisement_webview.setWebViewClient(new webViewClient());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}
	
	private class webViewClient extends WebViewClient  
    {  
        /**
         * Loads every link in this WebView and returns true, so tapped links never leave the app
         * for an external browser.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url)  
        {  
            view.loadUrl(url);  
            return true;  
        }  
    }  
}
