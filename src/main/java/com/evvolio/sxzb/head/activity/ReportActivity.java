/*
 * Lets a logged-in user tick any of six report reasons and submit them for the item named by the
 * "oid" and "wid" intent extras. onCreate builds a Handler, binds the views in initview and then
 * attaches click listeners in initlistener. The commit click joins the checked labels, hands a
 * request to Client through MyThread with that handler, and creates a LoadingPopWin. The reply
 * comes back as message 1, and judgeresult reads its JSON status to toast, dismiss the popup and
 * possibly close the screen.
 */
package com.evvolio.sxzb.head.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.Client;
import com.evvolio.sxzb.main.home.MyApplication;
import com.evvolio.sxzb.main.home.MyContext;
import com.evvolio.sxzb.main.home.MyThread;
import com.evvolio.sxzb.util.LoadingPopWin;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends Activity{
	/**
	 * Created only after a request is handed off; each status judgeresult recognises dismisses it.
	 */
	private LoadingPopWin loadingPopWin;
	/**
	 * Rebuilt on every commit from the checked labels' trimmed text, each followed by a comma;
	 * checking boxes one and three labelled "A" and "B" gives "A,B,".
	 */
	private String reportcontent="";
	private SharedPreferences sharedPreferences;
	//定义界面上控件
	private LinearLayout report_back;
	private Button report_commit;
	private CheckBox report_one,report_two,report_three,report_four,report_five,report_six;
	private TextView report_text1,report_text2,report_text3,report_text4,report_text5,report_text6;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report);
		// Paired with removeActivity in onDestroy, so the application's activity list drops this
		// screen when it closes.
		MyApplication.getInstance().addActivity(this);
		sharedPreferences = MyContext.getInstance().getSharedPreferences();
		// The handler must exist before initlistener runs, because the commit listener passes it
		// into MyThread; case 1 turns msg.obj into text for judgeresult.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					judgeresult(msg.obj.toString());
					break;

				default:
					break;
				}
			}
		};
		// initview must come first: initlistener calls setOnClickListener on the fields initview
		// assigns, and swapping them would throw NullPointerException.
		initview();
		initlistener();
	}
	public void initview(){
		report_back=(LinearLayout) findViewById(R.id.report_back);
		report_commit=(Button) findViewById(R.id.report_commit);
		report_one=(CheckBox) findViewById(R.id.report_one);
		report_two=(CheckBox) findViewById(R.id.report_two);
		report_three=(CheckBox) findViewById(R.id.report_three);
		report_four=(CheckBox) findViewById(R.id.report_four);
		report_five=(CheckBox) findViewById(R.id.report_five);
		report_six=(CheckBox) findViewById(R.id.report_six);
		report_text1=(TextView) findViewById(R.id.report_text1);
		report_text2=(TextView) findViewById(R.id.report_text2);
		report_text3=(TextView) findViewById(R.id.report_text3);
		report_text4=(TextView) findViewById(R.id.report_text4);
		report_text5=(TextView) findViewById(R.id.report_text5);
		report_text6=(TextView) findViewById(R.id.report_text6);
	}
	public void initlistener(){
		report_back.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				ReportActivity.this.finish();
			}
		});
		report_commit.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// A missing "islogin" preference defaults to "", so it counts as logged out and
				// only the toast is shown.
				if(sharedPreferences.getString("islogin", "").equals("login")){
					//每次提交重新拼接举报内容
					reportcontent="";
					int checkedcount=0;
					if(report_one.isChecked()){
						checkedcount++;
						reportcontent=reportcontent+report_text1.getText().toString().trim()+",";
					}
					if(report_two.isChecked()){
						checkedcount++;
						reportcontent=reportcontent+report_text2.getText().toString().trim()+",";
					}
					if(report_three.isChecked()){
						checkedcount++;
						reportcontent=reportcontent+report_text3.getText().toString().trim()+",";
					}
					if(report_four.isChecked()){
						checkedcount++;
						reportcontent=reportcontent+report_text4.getText().toString().trim()+",";
					}
					if(report_five.isChecked()){
						checkedcount++;
						reportcontent=reportcontent+report_text5.getText().toString().trim()+",";
					}
					if(report_six.isChecked()){
						checkedcount++;
						reportcontent=reportcontent+report_text6.getText().toString().trim()+",";
					}
					// checkedcount counts the ticked boxes, and zero means there is nothing to
					// send. Otherwise the query carries rid from the "uid" preference, oid and wid
					// from the extras, and the joined labels; trim removes only whitespace, so the
					// trailing comma is kept.
					if(checkedcount==0){
						Toast.makeText(ReportActivity.this, "举报内容不能为空", Toast.LENGTH_SHORT).show();
					}else{
						//向服务端发送数据
						Client.getInstance().getService(new MyThread(ReportActivity.this,handler, 
								"report?rid="+sharedPreferences.getString("uid", "")
								+"&oid="+getIntent().getStringExtra("oid")
								+"&content="+reportcontent.trim()
								+"&wid="+getIntent().getStringExtra("wid"), 1, 0));
						loadingPopWin=new LoadingPopWin(ReportActivity.this, report_back);
					}
				}else{
					Toast.makeText(ReportActivity.this, "未登陆,不能举报", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * An empty reply is ignored. "success" toasts, dismisses the popup and finishes the activity.
	 * "fail" and "network" toast and dismiss but keep the screen open for another try. Any other
	 * status changes nothing. A reply with no "status" key or with invalid JSON throws
	 * JSONException, which is printed, and the popup stays up.
	 */
	public void judgeresult(String str){
		if(!str.equals("")){
			try {
				// A leading byte-order mark U+FEFF would make JSONObject reject the text, so it is
				// dropped before parsing.
				if (str.startsWith("\ufeff")) {
					str = str.substring(1);
				}
				JSONObject jsonObject=new JSONObject(str);
				if(jsonObject.getString("status").equals("success")){
					 Toast.makeText(ReportActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
					 loadingPopWin.dismiss();
					 finish();
				}else if(jsonObject.getString("status").equals("fail")){
					 Toast.makeText(ReportActivity.this, "举报失败", Toast.LENGTH_SHORT).show();
					 loadingPopWin.dismiss();
				}else if(jsonObject.getString("status").equals("network")){
					Toast.makeText(ReportActivity.this, "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
					loadingPopWin.dismiss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the addActivity call made in onCreate.
		MyApplication.getInstance().removeActivity(this);
	}
}
