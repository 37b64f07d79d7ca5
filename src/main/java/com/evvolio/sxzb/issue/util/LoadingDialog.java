/*
 * Builds a Dialog with no title whose only content is a ProgressBar, on a transparent window
 * background.
 */
package com.evvolio.sxzb.issue.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner over the screen while a picture loads.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
		// Must come before setContentView, as Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
		// 0 is fully transparent ARGB, so only the spinner shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}
}
