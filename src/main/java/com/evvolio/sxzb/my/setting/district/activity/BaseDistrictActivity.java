/*
 * Subclasses call initProvinceDatas before they use any of the lists. It parses the bundled JSON
 * into the province array and three name-keyed maps, then sets the current province, city,
 * district and zip code to the first entry of each level. Because the maps are keyed by name
 * alone, a city or district name that appears twice keeps only the entry parsed last.
 */
package com.evvolio.sxzb.my.setting.district.activity;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 省市区数据: reads assets/province_data.json (provinces, each with its cities, each with its
 * districts and their zip codes) into the lists below, and starts at the first of each.
 */
public class BaseDistrictActivity extends Activity {

	/** 所有省 */
	protected String[] mProvinceDatas;
	/** 省 - 市 */
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/** 市 - 区 */
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	/** 区 - 邮编 */
	protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();

	/**
	 * Stays null until initProvinceDatas succeeds.
	 */
	protected String mCurrentProviceName;
	protected String mCurrentCityName;
	protected String mCurrentDistrictName = "";
	protected String mCurrentZipCode = "";

	protected void initProvinceDatas() {
		try {
			InputStream in = getAssets().open("province_data.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// The whole file is copied into memory before parsing, 4 KB at a time, until read
			// reports the end.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			JSONArray provinces = new JSONArray(out.toString("UTF-8"));
			mProvinceDatas = new String[provinces.length()];
			for (int i = 0; i < provinces.length(); i++) {
				JSONObject province = provinces.getJSONObject(i);
				JSONArray cities = province.getJSONArray("city");
				String[] cityNames = new String[cities.length()];
				for (int j = 0; j < cities.length(); j++) {
					JSONObject city = cities.getJSONObject(j);
					JSONArray districts = city.getJSONArray("district");
					String[] districtNames = new String[districts.length()];
					for (int k = 0; k < districts.length(); k++) {
						districtNames[k] = districts.getJSONObject(k).getString("name");
						// The key is the district name only, so two districts with the same name
						// share the zip code of the later one.
						mZipcodeDatasMap.put(districtNames[k], districts.getJSONObject(k).getString("zipcode"));
					}
					cityNames[j] = city.getString("name");
					// The same holds for cities: a repeated city name keeps the district list
					// parsed last.
					mDistrictDatasMap.put(cityNames[j], districtNames);
				}
				mProvinceDatas[i] = province.getString("name");
				mCitisDatasMap.put(mProvinceDatas[i], cityNames);
			}
			// An empty province, city or district array throws ArrayIndexOutOfBoundsException
			// here, and neither catch below handles it.
			mCurrentProviceName = mProvinceDatas[0];
			mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[0];
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[0];
			mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
