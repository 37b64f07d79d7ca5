/*
 * Binds a list of NoticeInfo to rows showing title, description and time. The adapter keeps the
 * caller's list object itself, so after the caller changes that list, notifyDataSetChanged is
 * enough to redraw.
 */
package com.evvolio.sxzb.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvolio.sxzb.R;

import java.util.List;

/**
 * The notices of the notices pane; it shows the caller's list as it changes.
 */
public class MsgNoticListAdapter extends BaseAdapter {

	private Context context;
	private List<NoticeInfo> list;

	public MsgNoticListAdapter(Context context, List<NoticeInfo> list) {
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
		// The row position serves as the id. It identifies the place in the list, not the notice.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and all three texts are set on every call, so a reused row
		// never keeps text from an earlier notice.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.message_notice_listitem, null);
		}
		TextView notice_item_title = (TextView) convertView.findViewById(R.id.notice_item_title);
		TextView notice_item_description = (TextView) convertView.findViewById(R.id.notice_item_description);
		TextView notice_item_time = (TextView) convertView.findViewById(R.id.notice_item_time);
		NoticeInfo noticeInfo = list.get(position);
		notice_item_title.setText(noticeInfo.getTitle());
		notice_item_description.setText(noticeInfo.getDiscription());
		notice_item_time.setText(noticeInfo.getTime());
		return convertView;
	}
}
