/*
 * Gives the wheel one centred TextView per array element, showing the element's toString. The
 * array is held as given, so the item count follows its length.
 */
package com.evvolio.sxzb.my.setting.district.widget.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvolio.sxzb.R;

/**
 * 滚轮的数组适配器: one centred line of text per item of the array.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private final Context context;
	private final T[] items;
	private final DataSetObservable observable = new DataSetObservable();

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Returns null outside the array. WheelView checks the range before it asks for a row.
		if (index < 0 || index >= items.length) {
			return null;
		}
		// A TextView passed in is reused and restyled. Anything else, including null, gets a new
		// one.
		TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		textView.setText(items[index].toString());
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(16);
		// The colour is looked up from resources each time a row is built.
		textView.setTextColor(context.getResources().getColor(R.color.wordscolor));
		return textView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// No placeholder view is offered for empty rows.
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
