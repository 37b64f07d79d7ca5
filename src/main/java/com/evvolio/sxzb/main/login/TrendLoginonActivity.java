/*
 * Screen holding a phone label, a remaining-time label and six input fields bound from the
 * trendloginon layout. It reads no intent extras, and only the back icon does anything: it
 * finishes the screen.
 */
package com.evvolio.sxzb.main.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvolio.sxzb.R;

public class TrendLoginonActivity extends Activity {
	private ImageView trendloginon_back;
	private TextView trendloginon_phone, trendloginon_lefttime;
	private EditText trendloginon_input1, trendloginon_input2,
			trendloginon_input3, trendloginon_input4, trendloginon_input5,
			trendloginon_input6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trendloginon);

		initview();
		initlistener();
	}

	/**
	 * Each of the six inputs is looked up separately; none of them gets a listener or is read
	 * anywhere else in this class.
	 */
	public void initview() {
		trendloginon_back = (ImageView) findViewById(R.id.trendloginon_back);
		trendloginon_phone = (TextView) findViewById(R.id.trendloginon_phone);
		trendloginon_lefttime = (TextView) findViewById(R.id.trendloginon_lefttime);
		trendloginon_input1 = (EditText) findViewById(R.id.trendloginon_input1);
		trendloginon_input2 = (EditText) findViewById(R.id.trendloginon_input2);
		trendloginon_input3 = (EditText) findViewById(R.id.trendloginon_input3);
		trendloginon_input4 = (EditText) findViewById(R.id.trendloginon_input4);
		trendloginon_input5 = (EditText) findViewById(R.id.trendloginon_input5);
		trendloginon_input6 = (EditText) findViewById(R.id.trendloginon_input6);
	}

	public void initlistener() {
		trendloginon_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
