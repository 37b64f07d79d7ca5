/*
 * Edits the user's self-evaluation text. The current text arrives in the "evainfo" extra and is
 * shown as the input's hint. Submitting sends the URL-encoded text as the "resume" field, and the
 * reply comes back to the handler as code 1. Every way out (back view, back key or successful
 * save) returns result code BACK with "evainfo" set to backcontent, so the caller gets the new
 * text after a successful save and the original text otherwise.
 */
package com.evvolio.sxzb.my.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.Client;
import com.evvolio.sxzb.main.home.MyApplication;
import com.evvolio.sxzb.main.home.MyContext;
import com.evvolio.sxzb.main.home.MyThread;
import com.evvolio.sxzb.util.LoadingPopWin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonEvaluationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_personal_evaluation);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		MyApplication.getInstance().addActivity(this);
		sharedPreferences=MyContext.getInstance().getSharedPreferences();
		// backcontent starts as the passed-in text, so leaving without saving hands back that text
		// unchanged.
		backcontent=getIntent().getStringExtra("evainfo");
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
			 super.handleMessage(msg);
			 switch (msg.what) {
				case 1:
				judgeresult(msg.obj.toString());
				break;
			 }
			}
		};
		 initview();
		 initdate();
		 initlistener();

		
	}
	/**
	 * Its value 0 equals Activity.RESULT_CANCELED; it is used for every result this screen
	 * returns.
	 */
	private static final int BACK=0;
    private EditText advice_edittext;
    private String backcontent="";
    private LinearLayout person_evalution_back;
    private Handler handler;
    private SharedPreferences sharedPreferences;
    private LoadingPopWin loadingPopWin;
    private Button person_evalution_commite;
    public void initview(){
    	person_evalution_back=(LinearLayout) findViewById(R.id.person_evalution_back);
    	advice_edittext=(EditText) findViewById(R.id.advice_edittext);
    	person_evalution_commite=(Button) findViewById(R.id.person_evalution_commite);
    }
    public void initdate(){
        // An empty extra keeps the hint from the layout.
        if(!getIntent().getStringExtra("evainfo").equals("")){
        	advice_edittext.setHint(getIntent().getStringExtra("evainfo"));
        }
    }
    public void initlistener(){
    	person_evalution_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("evainfo", backcontent);
				setResult(BACK,intent);
				finish();
			}
		});
    	person_evalution_commite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is not trimmed here, so input made only of spaces passes this check and
				// is sent.
				if(advice_edittext.getText().toString().equals("")){
					Toast.makeText(PersonEvaluationActivity.this, "评价内容不能为空", Toast.LENGTH_SHORT).show();
				}else{
					// The text is URL-encoded because it is free text in a query string, where
					// characters such as "&", "=" or spaces would otherwise split or corrupt the
					// parameters.
					Client.getInstance().getService(new MyThread(PersonEvaluationActivity.this, handler, "userupdatefield?uid="+sharedPreferences.getString("uid", "")+"&field=resume&value="+encodeParam(advice_edittext.getText().toString()), 1, 0));
					loadingPopWin=new LoadingPopWin(PersonEvaluationActivity.this,person_evalution_back);
				}
			}
		});
    }
	/**
	 * UTF-8 support is required by the Java platform, so the checked exception is only rethrown
	 * unchecked and is not expected in practice.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
	public void judgeresult(String result){
		if (!result.equals("")) {
	        if(result.startsWith("\uFEFF")){
	      	   result = result.substring(1);
	         }
			try {
				JSONObject jsonObject=new JSONObject(result);
				if(jsonObject.getString("status").equals("success")){
					// backcontent changes only after the server reports success, so a failed save
					// still returns the old text.
					backcontent=advice_edittext.getText().toString();
					Intent intent=new Intent();
					intent.putExtra("evainfo", backcontent);
					setResult(BACK,intent);
					// finish only schedules the close, so the dismiss and the toast after it still
					// run.
					finish();
					loadingPopWin.dismiss();
					Toast.makeText(PersonEvaluationActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
				}else if(jsonObject.getString("status").equals("fail")){
					// A "fail" or "network" status keeps the screen open so the user can retry.
					Toast.makeText(PersonEvaluationActivity.this, "评价失败", Toast.LENGTH_SHORT).show();
					loadingPopWin.dismiss();
				}else if(jsonObject.getString("status").equals("network")){
		            Toast.makeText(PersonEvaluationActivity.this, "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
		            loadingPopWin.dismiss();
				}
			} catch (JSONException e) {
				Toast.makeText(PersonEvaluationActivity.this, "评价失败", Toast.LENGTH_SHORT).show();
				loadingPopWin.dismiss();
				e.printStackTrace();
			}	
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 boolean isback=false;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent intent=new Intent();
			intent.putExtra("evainfo", backcontent);
			setResult(BACK,intent);
			finish();
			isback=true;	
		}
		return isback;
	}
}
