/*
 * Records where each gesture starts. Once a move goes more sideways than down and past the touch
 * slop, it declines to intercept for the rest of that gesture. Every other event is left to
 * SwipeRefreshLayout.
 */
package com.evvolio.sxzb.util;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A pull-to-refresh that takes only vertical drags, so that sideways drags stay with its
 * children (grids, pagers).
 */
public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {

	private int touchSlop;
	private float startX, startY;
	private boolean sideways;

	public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			startY = event.getY();
			// The flag is reset at the start of every gesture.
			sideways = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(event.getX() - startX);
			// With a slop of 24, a move of dx 30 and dy 10 counts as sideways. Once set, the flag
			// holds until the next DOWN, so a refresh cannot start partway through that gesture.
			if (sideways || dx > touchSlop && dx > Math.abs(event.getY() - startY)) {
				sideways = true;
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(event);
	}
}
