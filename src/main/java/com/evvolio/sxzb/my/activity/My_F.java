/*
 * Shows the user's profile tab. On creation it reads login, profile and certification state from
 * the shared preferences held by MyContext and fills the views. Each entry opens its screen only
 * when the stored islogin flag equals login, and otherwise opens the login screen. A broadcast
 * receiver, registered in onCreateView and removed in onDestroy, keeps the views in step with
 * login, profile edits, certification notices and logout. The certification row's click handler is
 * swapped whenever the stored power value changes, and a result from the certification screen
 * moves the row to the in-progress state.
 */
package com.evvolio.sxzb.my.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.MyContext;
import com.evvolio.sxzb.main.login.LoginActivity;
import com.evvolio.sxzb.my.setting.activity.EditInfoActivity;
import com.evvolio.sxzb.my.setting.activity.SettingActivity;
import com.evvolio.sxzb.my.setting.model.ImageItem;
import com.evvolio.sxzb.my.setting.showbigpicture.ShowbigpicActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class My_F extends Fragment{
	private LinearLayout my_identity_layout;        //申请接单人认证
	private LinearLayout my_myorder_layout;          //我的订单
	private LinearLayout my_service_layout;         //我的评价
	private LinearLayout my_account_layout;         //账号管理
	private LinearLayout my_tologinlayout;          //填写信息和退出
	private LinearLayout my_layout;                  //个人信息
	private LinearLayout my_setting_layout;         //设置
	private LinearLayout my_place_layout;           //地址layout
	private TextView my_username;
	private TextView my_place;
	private TextView my_identity_text;
	private ImageView my_setting;               //设置
	private ImageView my_headimage;            //头像
	private ImageView my_sex;                    //性别
	private Button my_tologin;                   //注册登陆
	private SharedPreferences sharedPreferences;
	/**
	 * Request code for the certification screen; onActivityResult matches it to switch the row to
	 * in-progress.
	 */
	private static final int CERTIFICATE=1;      //认证请求码

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view= LayoutInflater.from(getActivity()).inflate(R.layout.my_f,null);
		// Every read in this class goes through this one preferences object, so the views show
		// whatever was last written under islogin, uname, address, headimg, sex and power.
		sharedPreferences= MyContext.getInstance().getSharedPreferences();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("action_login");
		intentFilter.addAction("action_infoupdate");
		intentFilter.addAction("action_notice");   //一条广播消息接收 公告栏
		intentFilter.addAction("action_loginout");
		// From Android 13 the flag is passed so that only this app's broadcasts reach the
		// receiver; older versions have no such parameter.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {   //只收本应用的广播
			getActivity().registerReceiver(mRefreshBroadcastReceiver,intentFilter,Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(mRefreshBroadcastReceiver,intentFilter);
		}
		// Views must be bound first, because initdate and initlistener use the fields directly.
		initview(view);
		initdate();
		initlistener();
		return view;
	}
	public void initview(View view){
		my_username= (TextView) view.findViewById(R.id.my_username);   //用户名
		my_place= (TextView) view.findViewById(R.id.my_place);          //地址
		my_setting= (ImageView) view.findViewById(R.id.my_setting);     //设置
		my_headimage= (ImageView) view.findViewById(R.id.my_headimage);  //头像
		my_sex= (ImageView) view.findViewById(R.id.my_sex);               //性别
		my_identity_layout= (LinearLayout) view.findViewById(R.id.my_identity_layout);  //申请接单人认证
		my_myorder_layout= (LinearLayout) view.findViewById(R.id.my_myorder_layout);  //我的订单
		my_account_layout= (LinearLayout) view.findViewById(R.id.my_account_layout);  //账号管理
		my_service_layout= (LinearLayout) view.findViewById(R.id.my_service_layout);  //我的评价
		my_tologinlayout= (LinearLayout) view.findViewById(R.id.my_tologinlayout);   //填写信息和退出
		my_tologin= (Button) view.findViewById(R.id.my_tologin);                       //去登陆注册
		my_setting_layout= (LinearLayout) view.findViewById(R.id.my_setting_layout);  //设置
		my_place_layout= (LinearLayout) view.findViewById(R.id.my_place_layout);    //地址layout
		my_layout=(LinearLayout) view.findViewById((R.id.my_layout));               //个人信息
		my_identity_text= (TextView) view.findViewById(R.id.my_identity_text);        //申请接单人认证
	}
	/**
	 * Rebuilds the header from stored state. Logged-in users see their name, an optional address,
	 * the avatar, a sex icon and the certification row; everyone else sees only the login button.
	 * It runs at creation and again after an action_login broadcast.
	 */
	public void initdate(){
		try {
			if(sharedPreferences.getString("islogin","").equals("login")){
				my_tologin.setVisibility(View.GONE);
				my_tologinlayout.setVisibility(View.VISIBLE);
				my_username.setText(sharedPreferences.getString("uname",""));
				// An empty address hides the whole address row instead of showing a blank line.
				if(sharedPreferences.getString("address","").equals("")){
					my_place_layout.setVisibility(View.GONE);
				}else{
					my_place_layout.setVisibility(View.VISIBLE);
					my_place.setText(sharedPreferences.getString("address",""));
				}
				ImageLoader.getInstance().displayImage(sharedPreferences.getString("headimg",""),my_headimage);
				// Any value other than the male string, including empty, shows the girl icon.
				if(sharedPreferences.getString("sex","").equals("男")){              //男
					my_sex.setBackgroundResource(R.drawable.sex_boy);
				}else{                                              //女
					my_sex.setBackgroundResource(R.drawable.sex_girl);
				}
				// power picks both the label and what a tap does: 1 and 2 only show a toast, while
				// 0 and 3 open GetCertificateActivity for a result. Any other value, empty
				// included, leaves the row's text and listener as they were.
				if(sharedPreferences.getString("power","").equals("1")){          //正在认证中
					my_identity_text.setText("申请接单人认证（正在认证...）");
					my_identity_layout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Toast.makeText(getActivity(), "认证中", Toast.LENGTH_SHORT).show();
						}
					});
				}else if(sharedPreferences.getString("power","").equals("2")){     //认证通过
					my_identity_text.setText("申请接单人认证（认证通过）");
					my_identity_layout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Toast.makeText(getActivity(), "认证已通过", Toast.LENGTH_SHORT).show();
						}
					});
				}else if(sharedPreferences.getString("power","").equals("3")){    //认证失败
					my_identity_text.setText("申请接单人认证（认证失败）");
					my_identity_layout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(getActivity(),GetCertificateActivity.class);
							startActivityForResult(intent, CERTIFICATE);
						}
					});
				}else if(sharedPreferences.getString("power","").equals("0")){    //未认证
					my_identity_text.setText("申请接单人认证（未认证）");
					my_identity_layout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(getActivity(),GetCertificateActivity.class);
							startActivityForResult(intent,CERTIFICATE);
						}
					});
				}
			}else{
				my_tologin.setVisibility(View.VISIBLE);
				my_tologinlayout.setVisibility(View.GONE);
			}
		} catch (NullPointerException e) {
			Toast.makeText(getActivity(),"你还未登陆",Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Every entry except the avatar and the login button checks islogin on each tap, so a logout
	 * takes effect without rebuilding the listeners.
	 */
	public void  initlistener(){
	    my_setting_layout.setOnClickListener(new OnClickListener() {     //设置
            @Override
            public void onClick(View v) {
				if(sharedPreferences.getString("islogin","").equals("login")){
					Intent intent=new Intent(getActivity(),SettingActivity.class);
					startActivity(intent);
				}else {
					Intent intent=new Intent(getActivity(),LoginActivity.class);
					startActivity(intent);
				}
            }
        });
        my_layout.setOnClickListener(new OnClickListener() {         //个人信息
            @Override
            public void onClick(View v) {
				if(sharedPreferences.getString("islogin","").equals("login")){
					Intent intent=new Intent(getActivity(), EditInfoActivity.class);
					startActivity(intent);
				}else {
					Intent intent=new Intent(getActivity(),LoginActivity.class);
					startActivity(intent);
				}
            }
        });
		my_headimage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The viewer gets a one-item list holding the stored avatar path, marked as a
				// network image and opened at index 0.
				Intent intent=new Intent(getActivity(), ShowbigpicActivity.class);
				intent.putExtra("position",0);
				List<ImageItem> headimagelist=new ArrayList<ImageItem>();
				ImageItem headimage=new ImageItem();
				headimage.sourcePath=sharedPreferences.getString("headimg","");
				headimage.type="network";
				headimagelist.add(headimage);
				// ArrayList implements Serializable, so the cast lets the list travel as an intent
				// extra.
				intent.putExtra("showlist", (Serializable) headimagelist);
				startActivity(intent);
			}
		});
        my_myorder_layout.setOnClickListener(new OnClickListener() {      //我的订单
            @Override
            public void onClick(View v) {
				if(sharedPreferences.getString("islogin","").equals("login")){
					Intent intent=new Intent(getActivity(),MyOrdersActivity.class);
					startActivity(intent);
				}else {
					Intent intent=new Intent(getActivity(),LoginActivity.class);
					startActivity(intent);
				}
            }
        });
        my_account_layout.setOnClickListener(new OnClickListener() {   //账号管理
            @Override
            public void onClick(View v) {
				if(sharedPreferences.getString("islogin","").equals("login")){
					Intent  intent=new Intent(getActivity(),AccountManagerActivity.class);
					startActivity(intent);
				}else {
					Intent intent=new Intent(getActivity(),LoginActivity.class);
					startActivity(intent);
				}
            }
        });
        my_service_layout.setOnClickListener(new OnClickListener() {   //我的评价
            @Override
            public void onClick(View v) {
				if(sharedPreferences.getString("islogin","").equals("login")){
					Intent intent=new Intent(getActivity(),ServiceEvaluateActivity.class);
					startActivity(intent);
				}else {
					Intent intent=new Intent(getActivity(),LoginActivity.class);
					startActivity(intent);
				}
            }
        });
		my_tologin.setOnClickListener(new OnClickListener() {       //登陆注册
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),LoginActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Reads values from preferences at the moment a broadcast arrives, so a sender must write
	 * preferences before broadcasting for the views to show the new data. Each registered action
	 * has its own independent check.
	 */
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
			if(action.equals("action_login")) {
				my_tologin.setVisibility(View.GONE);
				my_tologinlayout.setVisibility(View.VISIBLE);
				my_username.setText(sharedPreferences.getString("uname", ""));
				my_place.setText(sharedPreferences.getString("address", ""));
				ImageLoader.getInstance().displayImage(sharedPreferences.getString("headimg", ""), my_headimage);
				if (sharedPreferences.getString("sex", "").equals("男")) {  //男
					my_sex.setBackgroundResource(R.drawable.sex_boy);
				} else {                                              //女
					my_sex.setBackgroundResource(R.drawable.sex_girl);
				}
				// initdate also sets the address row's visibility, which the lines above leave
				// unchanged.
				initdate();   //认证一栏按新登录的状态设置点击
			}
            // Refreshes only the profile fields; the login visibility and the certification row
            // are left untouched.
            if(action.equals("action_infoupdate")){
				my_username.setText(sharedPreferences.getString("uname",""));
                if(sharedPreferences.getString("address","").equals("")){
					my_place_layout.setVisibility(View.GONE);
				}else{
					my_place_layout.setVisibility(View.VISIBLE);
					my_place.setText(sharedPreferences.getString("address", ""));
				}
				ImageLoader.getInstance().displayImage(sharedPreferences.getString("headimg",""),my_headimage);
				if(sharedPreferences.getString("sex","").equals("男")){              //男
					my_sex.setBackgroundResource(R.drawable.sex_boy);
				}else{                                              //女
					my_sex.setBackgroundResource(R.drawable.sex_girl);
				}
			}
			if (action.equals("action_notice")){
				// The notice title decides the outcome. The new power is committed so that a later
				// initdate shows the same state, and any other title is ignored.
				if("认证成功".equals(intent.getStringExtra("title"))){
					sharedPreferences.edit().putString("power","2").commit();
					my_identity_text.setText("申请接单人认证（认证通过）");
					my_identity_layout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							Toast.makeText(getActivity(),"认证已通过",Toast.LENGTH_SHORT).show();
						}
					});
				}else if ("认证失败".equals(intent.getStringExtra("title"))){
					sharedPreferences.edit().putString("power","3").commit();
					my_identity_text.setText("申请接单人认证（认证失败）");
					my_identity_layout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(getActivity(),GetCertificateActivity.class);
							startActivityForResult(intent,CERTIFICATE);
						}
					});
				}
			}
			if(action.equals("action_loginout")){
				// The stored power is not changed here; on the next login, initdate sets the row
				// from that value.
				my_tologin.setVisibility(View.VISIBLE);
				my_tologinlayout.setVisibility(View.GONE);
				my_identity_text.setText("申请接单人认证（未认证）");
				my_identity_layout.setOnClickListener(null);   //未登录时不可申请认证
			}
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView and goes through the same activity.
		getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case CERTIFICATE:      //申请接单人认证
				// Only a result carrying change=yes moves the row to in-progress. The stored power
				// is not written here.
				if(data!=null&&"yes".equals(data.getStringExtra("change"))){
					my_identity_text.setText("申请接单人认证（正在认证中...）");
					my_identity_layout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Toast.makeText(getActivity(),"正在认证...",Toast.LENGTH_SHORT).show();
						}
					});
				}
		}
		if(requestCode==0&&data.getStringExtra("change").equals("yes")){
			my_identity_text.setText("申请接单人认证（正在认证中...）");
			my_identity_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(getActivity(),"正在认证...",Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

}
