package com.evvolio.sxzb.my.setting.showbigpicture;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

/**
 * The big-picture pager; it keeps which view shows which page.
 */
public class ShowViewPager extends ViewPager {
	private Map<Integer, Object> objs = new HashMap<Integer, Object>();

	public ShowViewPager(Context context) {
		super(context);
	}

	public ShowViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setObjectForPosition(Object obj, int position) {
		objs.put(Integer.valueOf(position), obj);
	}
}
