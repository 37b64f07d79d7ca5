/*
 * Lets the user pick a province, city and district on three linked wheels and saves the choice to
 * the server as the address. Wheel data, lookup maps and the current-name fields come from
 * BaseDistrictActivity. Wheel changes flow through onChanged into updateCities and updateAreas,
 * which keep those names in step with the wheels. Save sends a "userupdatefield" request and shows
 * a loading popup. The reply returns through the handler as message 1 to judgeresult.
 */
package com.evvolio.sxzb.my.setting.district.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.Client;
import com.evvolio.sxzb.main.home.MyApplication;
import com.evvolio.sxzb.main.home.MyContext;
import com.evvolio.sxzb.main.home.MyThread;
import com.evvolio.sxzb.my.setting.district.widget.OnWheelChangedListener;
import com.evvolio.sxzb.my.setting.district.widget.WheelView;
import com.evvolio.sxzb.my.setting.district.widget.adapters.ArrayWheelAdapter;
import com.evvolio.sxzb.util.LoadingPopWin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @title 修改地址
 * 
 * */
public class DistrictReviseActivity extends BaseDistrictActivity implements
		OnWheelChangedListener {

	private final static int BACK = 0x0;

	private LinearLayout districtrevise_back;

	private TextView districtrevise_save;

	private WheelView districtrevise_province;
	private WheelView districtrevise_city;
	private WheelView districtrevise_district;

	/**
	 * Set from the "content" extra, then replaced with the space-joined selection once the server
	 * reports success.
	 */
	private String place;

	private SharedPreferences sharedPreferences;

	private Handler handler;

	private LoadingPopWin loadingPopWin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_districtrevise);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		MyApplication.getInstance().addActivity(this);
		sharedPreferences = MyContext.getInstance().getSharedPreferences();
		// The launching intent must carry an extras bundle; without one, getExtras() returns null
		// and this line throws.
		place = getIntent().getExtras().getString("content");
		handler = new Handler() {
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
		// The order matters: iniview finds and registers the wheels, setUpData fills them, and
		// initlistener wires the buttons.
		iniview();
		setUpData();
		initlistener();
	}

	public void iniview() {
		districtrevise_back = (LinearLayout) findViewById(R.id.districtrevise_back);

		districtrevise_province = (WheelView) findViewById(R.id.districtrevise_province);
		// All three wheels report to this activity; onChanged tells them apart by comparing
		// references.
		districtrevise_province.addChangingListener(this);

		districtrevise_city = (WheelView) findViewById(R.id.districtrevise_city);
		districtrevise_city.addChangingListener(this);

		districtrevise_district = (WheelView) findViewById(R.id.districtrevise_district);
		districtrevise_district.addChangingListener(this);
		
		districtrevise_save = (TextView) findViewById(R.id.districtrevise_save);
	}

	public void initlistener() {
		districtrevise_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		districtrevise_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSelectedResult();
				// Names are joined with "%20", an encoded space, so "A", "B", "C" becomes
				// value=A%20B%20C. The names themselves are not encoded.
				String address = mCurrentProviceName
						+ "%20"
						+ mCurrentCityName
						+ "%20"
						+ mCurrentDistrictName;
				// 修改地址
				Client.getInstance().getService(
						new MyThread(DistrictReviseActivity.this, handler,
								"userupdatefield?uid="
										+ sharedPreferences.getString("uid", "")
										+ "&field=address"
										+ "&value=" + address, 1, 0));
				// Created after the request is queued; judgeresult dismisses it when the reply
				// arrives.
				loadingPopWin = new LoadingPopWin(DistrictReviseActivity.this,
						districtrevise_back);
	
			}
		});

	}

	/**
	 * Fills the province wheel and shows 7 rows per wheel. updateCities already calls updateAreas,
	 * so the extra updateAreas call recomputes the same districts for the first city.
	 */
	private void setUpData() {
		initProvinceDatas();
		districtrevise_province.setViewAdapter(new ArrayWheelAdapter<String>(this,
				mProvinceDatas));
		// 设置可见条目数量
		districtrevise_province.setVisibleItems(7);
		districtrevise_city.setVisibleItems(7);
		districtrevise_district.setVisibleItems(7);
		updateCities();
		updateAreas();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// A province change rebuilds cities and, through updateCities, districts. A city change
		// rebuilds districts only. A district change only refreshes the district name and zip
		// code.
		if (wheel == districtrevise_province) {
			updateCities();
		} else if (wheel == districtrevise_city) {
			updateAreas();
		} else if (wheel == districtrevise_district) {
			// newValue indexes the current city's district array; the zip code is looked up by
			// district name.
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
			mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
		}
	}

	/**
	 * Resolves the city name from the city wheel index under the current province. If no districts
	 * are mapped, it uses a single empty entry, so the district name becomes "" and not null. The
	 * district wheel is reset to row 0.
	 */
	private void updateAreas() {
		int pCurrent = districtrevise_city.getCurrentItem();
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);
		if (areas == null) {
			areas = new String[] { "" };
		}
		mCurrentDistrictName = areas[0];
		districtrevise_district.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		districtrevise_district.setCurrentItem(0);
	}

	/**
	 * Example: province row 2 resolves to mProvinceDatas[2]. That province's cities fill the city
	 * wheel, which is reset to row 0. The districts of its first city then follow.
	 */
	private void updateCities() {
		int pCurrent = districtrevise_province.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}
		districtrevise_city.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		// Must come before updateAreas, which reads the city wheel's current item to choose the
		// city.
		districtrevise_city.setCurrentItem(0);
		updateAreas();
	}

	private void showSelectedResult() {
		Toast.makeText(
				DistrictReviseActivity.this,
				"当前选中:" + mCurrentProviceName + "," + mCurrentCityName + ","
						+ mCurrentDistrictName + "," + mCurrentZipCode,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Handles the address update reply. On success the stored address uses plain spaces instead of
	 * %20, e.g. "P C D", and the info-update broadcast is sent. "success", "fail", "network" and
	 * an unreadable reply dismiss the loading popup. Empty input is ignored and a leading byte
	 * order mark is stripped.
	 */
	public void judgeresult(String result) {
		if (!result.equals("")) {
			if (result.startsWith("\ufeff")) {
				result = result.substring(1);
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("status").equals("success")) {
					place = mCurrentProviceName + " " + mCurrentCityName + " " + mCurrentDistrictName;
					// 发送广播
					Intent intent = new Intent();
					intent.setAction("action_infoupdate");
					sendBroadcast(intent);
					sharedPreferences.edit().putString("address", place).commit();
					Toast.makeText(DistrictReviseActivity.this, "修改成功",
							Toast.LENGTH_SHORT).show();
					loadingPopWin.dismiss();
				} else if (jsonObject.getString("status").equals("fail")) {
					Toast.makeText(DistrictReviseActivity.this, "修改失败",
							Toast.LENGTH_SHORT).show();
					loadingPopWin.dismiss();
				} else if (jsonObject.getString("status").equals("network")) {
					Toast.makeText(DistrictReviseActivity.this, "网络加载慢，请检查网络",
							Toast.LENGTH_SHORT).show();
					loadingPopWin.dismiss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(DistrictReviseActivity.this, "修改失败",
						Toast.LENGTH_SHORT).show();
				loadingPopWin.dismiss();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}
}
