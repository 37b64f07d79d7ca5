package com.evvolio.sxzb.my.setting.showbigpicture;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The big-picture pager; ShowbigpicActivity hands it each page's view, which it need not keep.
 */
public class ShowViewPager extends ViewPager {
	public ShowViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setObjectForPosition(Object obj, int position) {
	}
}
