package com.evvolio.sxzb.main.home;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The process: keeps the open screens and the count of pictures that may still be picked, and
 * sets up the image loader and the preferences holder.
 */
public class MyApplication extends Application {

	private static MyApplication instance;
	private List<Activity> activities = new ArrayList<Activity>();
	private int selectimagenum;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		MyContext.getInstance().init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public int getSelectimagenum() {
		return selectimagenum;
	}

	public void setSelectimagenum(int selectimagenum) {
		this.selectimagenum = selectimagenum;
	}
}
