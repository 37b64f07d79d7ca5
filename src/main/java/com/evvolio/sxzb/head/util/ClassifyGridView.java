package com.evvolio.sxzb.head.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The category grid of the home page. It sits in the page's ScrollView, so it is as tall as all
 * its rows and does not scroll itself.
 */
public class ClassifyGridView extends GridView {

	public ClassifyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
