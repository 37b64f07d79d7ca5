/*
 * Navigation-only login entry screen. The back icon and the underlined login text both close it,
 * the register text opens RegisterFirstActivity, and the trendlogin_getpwd button opens
 * TrendLoginonActivity.
 */
package com.evvolio.sxzb.main.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvolio.sxzb.R;

public class TrendLoginActivity extends Activity {
	private ImageView trendlogin_back;
	private TextView trendlogin_register, trendlogin_login;
	private Button trendlogin_getpwd;
	private EditText trendlogin_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trendlogin);

		// initview must run before the other two init calls, because both dereference the views it
		// binds.
		initview();
		initdate();
		initlistener();
	}

	public void initview() {
		trendlogin_back = (ImageView) findViewById(R.id.trendlogin_back);
		trendlogin_register = (TextView) findViewById(R.id.trendlogin_register);
		trendlogin_login = (TextView) findViewById(R.id.trendlogin_login);
		trendlogin_phone = (EditText) findViewById(R.id.trendlogin_phone);
		trendlogin_getpwd = (Button) findViewById(R.id.trendlogin_getpwd);
	}

	public void initdate() {
		// Underlines the login text by setting the paint flags to UNDERLINE_TEXT_FLAG alone.
		trendlogin_login.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	public void initlistener() {
		trendlogin_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		trendlogin_register.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TrendLoginActivity.this,
						RegisterFirstActivity.class);
				startActivity(intent);
			}
		});
		trendlogin_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing returns to whichever screen started this one, the same as the back
				// icon.
				finish();
			}
		});
		trendlogin_getpwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TrendLoginActivity.this,
						TrendLoginonActivity.class);
				startActivity(intent);
			}
		});
	}
}
