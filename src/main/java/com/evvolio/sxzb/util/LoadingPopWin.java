package com.evvolio.sxzb.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

/**
 * 进度条弹窗: shown at once over the anchor's window while a request runs; the reply dismisses it.
 */
public class LoadingPopWin extends PopupWindow {

	public LoadingPopWin(Context context, View anchor) {
		super(new ProgressBar(context), ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}
}
