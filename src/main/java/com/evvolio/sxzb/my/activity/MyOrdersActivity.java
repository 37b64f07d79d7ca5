/*
 * Hosts three swipeable pages, MyIssue_F, MyReceive_F and MyCollection_F, under a header of three
 * tabs. The parallel arrays menu, text and line are indexed by tab position 0 to 2, the same order
 * getItem uses. A tap on a tab moves the pager to that index, and page scrolling recolors the
 * header for the current index. The activity registers itself with MyApplication in onCreate and
 * removes itself in onDestroy.
 */
package com.evvolio.sxzb.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.MyApplication;

public class MyOrdersActivity extends FragmentActivity implements View.OnClickListener{
	private LinearLayout myorders_back;
	private TextView myorders_record;
	private LinearLayout[] menu = new LinearLayout[3];
	/**
	 * The order of these ids fixes each tab's index: issue 0, receive 1, collection 2, matching
	 * getItem and the onClick switch.
	 */
	private int[] menu_id = {
			R.id.myorders_myissue_layout,
			R.id.myorders_myreceive_layout,
			R.id.myorders_mycollection_layout
	};
	private TextView[] text = new TextView[3];
	private int[] text_id = {
			R.id.myorders_myissue,
			R.id.myorders_myreceive,
			R.id.myorders_mycollection
	};
	
	private ImageView[] line = new ImageView[3];
	private int[] line_id = {
			R.id.myorders_myissue_line,
			R.id.myorders_myreceive_line,
			R.id.myorders_mycollection_line
	};
	
	private ViewPager myorders_viewpager;
	private MyOrdersPagerAdapter myOrdersPagerAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorders);
		
		MyApplication.getInstance().addActivity(this);
		
		// Makes the window full screen, hiding the status bar.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
			    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		initview();
		
		initlistener();
	}
	
	public void initview(){
		// Each tab container uses this activity as its click listener, so taps arrive in onClick
		// below.
		for(int i = 0;i < menu.length;i++){
			menu[i] = (LinearLayout)findViewById(menu_id[i]);
			menu[i].setOnClickListener(this);
		}
		for(int i = 0;i < text.length;i++){
			text[i] = (TextView)findViewById(text_id[i]);
		}
		for(int i = 0;i < line.length;i++){
			line[i] = (ImageView)findViewById(line_id[i]);
		}
		
		myorders_back = (LinearLayout)findViewById(R.id.myorders_back);
		myorders_record = (TextView)findViewById(R.id.myorders_record);
		myorders_viewpager = (ViewPager)findViewById(R.id.myorders_viewpager);
		
		myOrdersPagerAdapter = new MyOrdersPagerAdapter(getSupportFragmentManager());
		myorders_viewpager.setAdapter(myOrdersPagerAdapter);
	}
	
	public void initlistener(){
		myorders_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();		//销毁Activity，返回
			}
		});
		
		myorders_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent(MyOrdersActivity.this, TransactRecordActivity.class);
				startActivity(intent1);		//跳转交易记录跳转
			}
		});
		
		myorders_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// position is the leftmost visible page, so while dragging from tab 0 toward tab
				// 1, tab 0 stays highlighted until page 1 fully settles; smooth moves started by
				// onClick also pass through here.
				for(int i = 0;i < menu.length;i++){
					text[i].setTextColor(getResources().getColor(R.color.wordscolor));
					line[i].setBackgroundColor(getResources().getColor(R.color.linebackground));
					if(i == position){
						text[i].setTextColor(getResources().getColor(R.color.background));
						line[i].setBackgroundColor(getResources().getColor(R.color.background));
					}
				}
			}
			@Override
			public void onPageSelected(int position) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}
	
	public class MyOrdersPagerAdapter extends FragmentPagerAdapter {
		public MyOrdersPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when it holds no fragment for that position
			// yet; any position outside 0 to 2 would give null, but getCount limits the pager to
			// those three.
			Fragment f = null;
			switch(position){
				case 0 :
					f = new MyIssue_F();
					break;
				case 1 :
					f = new MyReceive_F();
					break;
				case 2 :
					f = new MyCollection_F();
					break;
			}
			
			return f;
		}
		
		@Override
		public int getCount() {
			// One page per header tab, so the pager and the arrays always have the same length.
			return menu.length;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the three tab containers send clicks here, because the back and record views have
		// their own listeners.
		switch(v.getId()){
			case R.id.myorders_myissue_layout :
				myorders_viewpager.setCurrentItem(0);
				break;
			case R.id.myorders_myreceive_layout :
				myorders_viewpager.setCurrentItem(1);
				break;
			case R.id.myorders_mycollection_layout :
				myorders_viewpager.setCurrentItem(2);
				break;
		}
		// Resets every tab to the plain colors and then highlights the one whose id matches the
		// tapped view; for example, tapping the receive tab highlights index 1.
		for(int i = 0;i < menu_id.length;i++){
			text[i].setTextColor(getResources().getColor(R.color.wordscolor));
			line[i].setBackgroundColor(getResources().getColor(R.color.linebackground));
			if(menu_id[i] == v.getId()){
				text[i].setTextColor(getResources().getColor(R.color.background));
				line[i].setBackgroundColor(getResources().getColor(R.color.background));
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		MyApplication.getInstance().removeActivity(this);
	}
}
