/*
 * Handler subclass that only stores a Context and adds no message handling of its own.
 */
package com.evvolio.sxzb.head.adapter;

import android.content.Context;
import android.os.Handler;

public class CycleViewPagerHandler extends Handler{

	Context context;
	
	
	public CycleViewPagerHandler(Context context) {
		super();
		this.context = context;
	}


}
