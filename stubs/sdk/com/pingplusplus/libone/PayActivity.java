// Stand-in for the payment SDK's checkout screen (billing: not rebuilt). It answers unpaid:
// the caller gets onActivityResult(100, 101) with result "pay_failed". Only test code may set
// paid; then, as the payment service tells the app's server, it hands the bill to the charge URL
// and answers "pay_successed".
package com.pingplusplus.libone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PayActivity extends Activity {

	public static boolean SHOW_CHANNEL_WECHAT;
	public static boolean SHOW_CHANNEL_ALIPAY;
	static boolean paid;

	public static void CallPayActivity(Activity activity, String bill, String url) {
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra("bill", bill);
		intent.putExtra("url", url);
		activity.startActivityForResult(intent, 100);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String bill = getIntent().getStringExtra("bill");
		final String url = getIntent().getStringExtra("url");
		new Thread() {
			public void run() {
				boolean done = paid && charge(url, bill);
				final Intent data = new Intent();
				data.putExtra("result", done ? "pay_successed" : "pay_failed");
				data.putExtra("code", done ? 1 : 0);
				runOnUiThread(new Runnable() {
					public void run() {
						setResult(101, data);
						finish();
					}
				});
			}
		}.start();
	}

	private static boolean charge(String url, String bill) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(bill.getBytes("UTF-8"));
			out.close();
			return conn.getResponseCode() / 100 == 2;
		} catch (Exception e) {
			return false;
		}
	}
}
