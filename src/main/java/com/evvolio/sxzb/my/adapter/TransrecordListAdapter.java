/*
 * Binds TransRecordInfo rows to a circular head picture loaded from its URL, the name, the time
 * and a signed amount. The caller's list is kept and read directly, so after the caller edits it,
 * notifyDataSetChanged redraws the rows.
 */
package com.evvolio.sxzb.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.my.model.TransRecordInfo;
import com.evvolio.sxzb.util.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The pay records: the other party's head and name, the time, and the amount, "-" when paid out
 * (type "-1") and "+" when received.
 */
public class TransrecordListAdapter extends BaseAdapter {

	private Context context;
	private List<TransRecordInfo> list;

	public TransrecordListAdapter(Context context, List<TransRecordInfo> list) {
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
		// Reuses a recycled row. All four views are set again below, so nothing from an earlier
		// record stays.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_transact_record, null);
		}
		CircleImageView id_item_transact_head_portrait = (CircleImageView) convertView.findViewById(R.id.id_item_transact_head_portrait);
		TextView id_item_transact_name = (TextView) convertView.findViewById(R.id.id_item_transact_name);
		TextView id_item_transact_time = (TextView) convertView.findViewById(R.id.id_item_transact_time);
		TextView id_item_transact_money = (TextView) convertView.findViewById(R.id.id_item_transact_money);
		TransRecordInfo info = list.get(position);
		ImageLoader.getInstance().displayImage(info.getHeadimage(), id_item_transact_head_portrait);
		id_item_transact_name.setText(info.getName());
		id_item_transact_time.setText(info.getTime());
		// Only "-1" gets the minus sign, and any other type gets "+". For example, type "-1" with
		// money "20.00" shows "-20.00". A null type throws NullPointerException.
		id_item_transact_money.setText((info.getType().equals("-1") ? "-" : "+") + info.getMoney());
		return convertView;
	}
}
