/*
 * Shows the user's service evaluation summary: on create it requests "get_bill" for the stored uid
 * and fills eight count views and a short preview of the self-evaluation text from the reply.
 * Tapping the self-evaluation row opens PersonEvaluationActivity with the full text and waits for
 * a result. The returned "evainfo" replaces both the stored text and the preview. Replies reach
 * the handler as message code 1.
 */
package com.evvolio.sxzb.my.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.Client;
import com.evvolio.sxzb.main.home.MyApplication;
import com.evvolio.sxzb.main.home.MyContext;
import com.evvolio.sxzb.main.home.MyThread;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceEvaluateActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_serviseevaluate);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		MyApplication.getInstance().addActivity(this);
		sharedPreferences=MyContext.getInstance().getSharedPreferences();
		
		// The handler must exist before initdate runs, because initdate's request posts its reply
		// to it.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
			 super.handleMessage(msg);
			 switch (msg.what) {
				case 1:
				getcontent(msg.obj.toString());
				break;
				
			 }
			}
			
		};
		
		initview();
		initdate();
		initlistener();

	}
	private LinearLayout serviceevalusta_back;
	private LinearLayout serviceevalusta_selfevaluate;
	private TextView serviceevalusta_text;
	private TextView sereva_iss_first;
	private TextView sereva_iss_second;
	private TextView sereva_iss_third;
	private TextView sereva_iss_forth;
	private TextView sereva_get_first;
	private TextView sereva_get_second;
	private TextView sereva_get_third;
	private TextView sereva_get_forth;
	private Handler handler;
	private SharedPreferences sharedPreferences;
	/**
	 * Request code used to start PersonEvaluationActivity and to recognise its result.
	 */
	private static final int PERSONEVA=1;
	/**
	 * Holds the full self-evaluation text, while the view may show only a shortened form; this
	 * full text is what gets passed on for editing.
	 */
	private String evalutation="";
	public void initview(){
		serviceevalusta_back=(LinearLayout) findViewById(R.id.serviceevalusta_back);
		serviceevalusta_selfevaluate=(LinearLayout) findViewById(R.id.serviceevalusta_selfevaluate);
		serviceevalusta_text=(TextView) findViewById(R.id.serviceevalusta_text);
		sereva_iss_first=(TextView) findViewById(R.id.sereva_iss_first);
		sereva_iss_second=(TextView) findViewById(R.id.sereva_iss_second);
		sereva_iss_third=(TextView) findViewById(R.id.sereva_iss_third);
		sereva_iss_forth=(TextView) findViewById(R.id.sereva_iss_forth);
		sereva_get_first=(TextView) findViewById(R.id.sereva_get_first);
		sereva_get_second=(TextView) findViewById(R.id.sereva_get_second);
		sereva_get_third=(TextView) findViewById(R.id.sereva_get_third);
		sereva_get_forth=(TextView) findViewById(R.id.sereva_get_forth);
	}
	public void initdate(){
		    
		// Sent once on each creation, without a loading popup, so the views keep their layout
		// values until the reply arrives.
		Client.getInstance().getService(new MyThread(this, handler, "get_bill?uid="+sharedPreferences.getString("uid", ""), 1, 0));
	}
	public void initlistener(){
		serviceevalusta_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ServiceEvaluateActivity.this.finish();
			}
		});
		serviceevalusta_selfevaluate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ServiceEvaluateActivity.this,PersonEvaluationActivity.class);
				intent.putExtra("evainfo", evalutation);
				startActivityForResult(intent, PERSONEVA);
			}
		});
	}
	public void getcontent(String result){
		if (!result.equals("")) {
	        if(result.startsWith("\uFEFF")){
	      	   result = result.substring(1);
	         }
			try {
				JSONObject jsonObject=new JSONObject(result);
				if(jsonObject.getString("status").equals("success")){
					JSONObject data=jsonObject.getJSONObject("data");
					evalutation=data.getString("resume");
					// Text of 7 or more characters shows its first 5 followed by "...", for
					// example "abcdefg" becomes "abcde..."; text of up to 6 characters, such as
					// "abcdef", is shown whole.
					if(evalutation.length()>6){
					    serviceevalusta_text.setText(evalutation.substring(0, 5)+"...");
					}else{
						serviceevalusta_text.setText(data.getString("resume"));
					}
					// The four sereva_iss views take the keys fivenum, fournum, threenum and
					// twonum in that order, and the sereva_get views take the same keys ending in
					// 2; each count is followed by "次".
					sereva_iss_first.setText(data.getString("fivenum")+"次");

					sereva_iss_second.setText(data.getString("fournum")+"次");

					sereva_iss_third.setText(data.getString("threenum")+"次");

					sereva_iss_forth.setText(data.getString("twonum")+"次");

					sereva_get_first.setText(data.getString("fivenum2")+"次");

					sereva_get_second.setText(data.getString("fournum2")+"次");

					sereva_get_third.setText(data.getString("threenum2")+"次");

					sereva_get_forth.setText(data.getString("twonum2")+"次");
					
				}else if(jsonObject.getString("status").equals("fail")){
					Toast.makeText(ServiceEvaluateActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
				}else if(jsonObject.getString("status").equals("network")){
		            Toast.makeText(ServiceEvaluateActivity.this, "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle=data.getExtras();	
		switch (requestCode) {
		case 0:
		case PERSONEVA:
			evalutation=bundle.getString("evainfo");
			if(evalutation.length()>6){
			   serviceevalusta_text.setText(evalutation.substring(0, 5)+"...");
			}else{
				serviceevalusta_text.setText(evalutation);
			}
			break;
		}
	}
}
