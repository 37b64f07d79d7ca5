/*
 * Shows one transaction record received as the Serializable "content" extra: its channel, its
 * signed amount, its time and a head image loaded by Universal Image Loader. Tapping the detail
 * area opens a check screen for the record's wid, chosen by the record's type.
 */
package com.evvolio.sxzb.my.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.MyApplication;
import com.evvolio.sxzb.my.model.TransRecordInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TransRecordDetailActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transactrecord_detail);
		MyApplication.getInstance().addActivity(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initview();
		initdata();
		initlistener();	
	}
	private LinearLayout transactrecord_back;
	private LinearLayout transactrecord_detaillayout;
	private TextView transactrecord_station;
	private TextView transactrecord_money;
	private TextView transactrecord_reson;
	private TextView transactrecord_method;
	private TextView transactrecord_time;
	private ImageView transactrecord_headimage;
	private TransRecordInfo transRecordInfo;
	public void initview(){
		transactrecord_back=(LinearLayout) findViewById(R.id.transactrecord_back);
		transactrecord_detaillayout=(LinearLayout) findViewById(R.id.transactrecord_detaillayout);
		transactrecord_station=(TextView) findViewById(R.id.transactrecord_station);
		transactrecord_money=(TextView) findViewById(R.id.transactrecord_money);
		transactrecord_reson=(TextView) findViewById(R.id.transactrecord_reson);
		transactrecord_method=(TextView) findViewById(R.id.transactrecord_method);
		transactrecord_time=(TextView) findViewById(R.id.transactrecord_time);
		transactrecord_headimage=(ImageView) findViewById(R.id.transactrecord_headimage);
	}
	public void initdata(){
		transRecordInfo=new TransRecordInfo();
	    // The record must be present in the intent, because every field shown below is read from
	    // it directly.
	    transRecordInfo=(TransRecordInfo) getIntent().getSerializableExtra("content");
        transactrecord_method.setText(transRecordInfo.getChannel());
        // Type "-1" marks money going out, so an amount of "12.5" shows as "-12.5"; any other type
        // value, including an unexpected one, gets a "+".
        if(transRecordInfo.getType().equals("-1")){
        	transactrecord_money.setText("-"+transRecordInfo.getMoney());
        }else{
        	transactrecord_money.setText("+"+transRecordInfo.getMoney());
        }
        transactrecord_time.setText(transRecordInfo.getTime());
        // ImageLoader must already be configured before this call; it fetches the image
        // asynchronously and sets it on the view.
        ImageLoader.getInstance().displayImage(transRecordInfo.getHeadimage(), transactrecord_headimage);
	}
	public void initlistener(){
		transactrecord_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TransRecordDetailActivity.this.finish();
			}
		});
		transactrecord_detaillayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The same "-1" test picks the screen: outgoing records open MyIssueCheckActivity
				// with only the wid, and all others open MyReceiveCheckActivity, which also
				// receives the record's tid as "uid".
				if(transRecordInfo.getType().equals("-1")){
					Intent intent=new Intent(TransRecordDetailActivity.this,MyIssueCheckActivity.class);
					intent.putExtra("wid", transRecordInfo.getWid());
					startActivity(intent);
				}else{
					Intent intent=new Intent(TransRecordDetailActivity.this,MyReceiveCheckActivity.class);
					intent.putExtra("wid", transRecordInfo.getWid());
					intent.putExtra("uid", transRecordInfo.getTid());//发单人
					startActivity(intent);
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		// Removes this screen from the MyApplication list it joined in onCreate.
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}
}
