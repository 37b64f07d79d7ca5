/*
 * Draws every visible row from the adapter afresh on each onDraw, with a shaded band behind the
 * middle row. A touch records where it started and which item was current. Each move then converts
 * the distance dragged into a number of rows and passes the new index to setCurrentItem. That
 * method clamps the index to the adapter's range and notifies listeners only when the item really
 * changes.
 */
package com.evvolio.sxzb.my.setting.district.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.my.setting.district.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮: shows visibleItems rows of its adapter with the current item in the marked middle row.
 * Dragging moves the current item row by row; every change of it, also by setCurrentItem, is
 * told to the changing listeners.
 */
public class WheelView extends View {

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	/**
	 * With an even count the band is below centre: for 4 rows, middle is 2, so the band is the
	 * third row.
	 */
	private int visibleItems = 5;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint paint = new Paint();
	/**
	 * Set on ACTION_DOWN. Each move is measured from this start point, not from the previous move.
	 */
	private float downY;
	private int downItem;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(getResources().getColor(R.color.linebackground));
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// With no adapter, or an empty one, the call is ignored and currentItem stays as it was.
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// For example, with 7 items an index of 9 becomes 6 and an index of -2 becomes 0.
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		// Listeners receive the old and new index, and only when they differ.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null) {
			return;
		}
		// Integer division: a height of 250 with 5 rows gives 50 px rows, so the band covers 100
		// to 150.
		int itemHeight = getHeight() / visibleItems;
		int middle = visibleItems / 2;
		canvas.drawRect(0, middle * itemHeight, getWidth(), (middle + 1) * itemHeight, paint);
		for (int i = 0; i < visibleItems; i++) {
			// Row i shows the item i - middle places from the current one. Indexes outside the
			// adapter leave their rows blank, which also covers a currentItem left too large after
			// setViewAdapter.
			int index = currentItem - middle + i;
			if (index < 0 || index >= viewAdapter.getItemsCount()) {
				continue;
			}
			// No view is passed in for reuse, so every visible row is built anew and laid out by
			// hand on each draw.
			View item = viewAdapter.getItem(index, null, null);
			item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			item.layout(0, 0, getWidth(), itemHeight);
			canvas.save();
			canvas.translate(0, i * itemHeight);
			item.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The floor of 1 avoids dividing by zero when the view is shorter than visibleItems
		// pixels.
		int itemHeight = Math.max(1, getHeight() / visibleItems);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			downItem = currentItem;
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging up moves to later items. With 50 px rows, a drag up of 120 px rounds 2.4 to
			// 2, so item 3 becomes 5.
			setCurrentItem(downItem + Math.round((downY - event.getY()) / itemHeight));
			break;
		}
		// Every event is consumed, so moves keep arriving after the DOWN.
		return true;
	}
}
