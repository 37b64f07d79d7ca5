package com.evvolio.sxzb.main.home;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the application Context and hands out the app's one preferences file.
 */
public class MyContext {

	private static MyContext myContext;
	private Context context;

	public synchronized static MyContext getInstance() {
		if (myContext == null) {
			myContext = new MyContext();
		}
		return myContext;
	}

	void init(Context context) {
		this.context = context.getApplicationContext();
	}

	public SharedPreferences getSharedPreferences() {
		return context.getSharedPreferences("sxzb", Context.MODE_PRIVATE);
	}
}
