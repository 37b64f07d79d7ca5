/*
 * Feeds the time drop-down from TimeInfo entries, one popwin_listitem row each showing tname, the
 * same layout the category drop-down uses. The selected flag picks theme or wordscolor for the
 * text; it is read from the model on each getView, so a changed choice shows once the list
 * redraws.
 */
package com.evvolio.sxzb.head.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.head.model.TimeInfo;

import java.util.List;

/**
 * A row per entry of the time drop-down; the selected one is highlighted.
 */
public class PopWinSecListAdapter extends BaseAdapter {

	private Context context;
	private List<TimeInfo> list;

	public PopWinSecListAdapter(Context context, List<TimeInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.popwin_listitem, null);
		}
		TextView popwin_listitem_name = (TextView) convertView.findViewById(R.id.popwin_listitem_name);
		popwin_listitem_name.setText(list.get(position).getTname());
		// Set in both cases because convertView may come back from a row coloured the other way.
		popwin_listitem_name.setTextColor(context.getResources().getColor(
				list.get(position).isSelected() ? R.color.theme : R.color.wordscolor));
		return convertView;
	}
}
