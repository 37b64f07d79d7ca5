/*
 * Shows a list of MyIssueInfo orders as rows with the poster's image, name, time, reward, address
 * and title, plus a status icon and an action button. The button's label and the activity it opens
 * depend on the item's style string, from "0" to "6". The constructor registers a receiver for
 * "action_receive". When that receiver fires, it advances the style of the item at the given
 * position, and updateItemData writes the item back into the list and posts a Message. The handler
 * then calls updateItem, which redraws only that row's icon and button if the row is on screen.
 * setListView has to be called before any broadcast arrives, because updateItem reads listView.
 */
package com.evvolio.sxzb.my.adapter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.my.activity.MyReceiveCheckActivity;
import com.evvolio.sxzb.my.activity.MyReceiveDetailActivity;
import com.evvolio.sxzb.my.activity.MyReceiveEvaluateActivity;
import com.evvolio.sxzb.my.activity.MyReceiveFinishActivity;
import com.evvolio.sxzb.my.model.MyIssueInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyReceiveListAdapter extends BaseAdapter {

	/**
	 * android.content.Context
	 */
	private Context context;
	/**
	 * List<MyIssueInfo>
	 */
	private List<MyIssueInfo> list;
	/**
	 * ListView
	 */
	private ListView listView;

	public MyReceiveListAdapter(Context context, List<MyIssueInfo> list) {
		// Stores the caller's list reference, so changes made by the receiver and by
		// updateItemData also reach whoever owns that list.
		this.context = context;
		this.list = list;

		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		// The action must match the string onReceive checks. A sender should also put an int extra
		// named "position", which the receiver reads to pick the item.
		intentFilter.addAction("action_receive");
		this.context.registerReceiver(receiveBroadcastReceiver,
				intentFilter);// 注册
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
		// The id is just the row index, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder viewHolder;
		// Rows are recycled. Only a freshly inflated row does the findViewById lookups; a recycled
		// row reuses the holder kept in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.myorders_listitem, null);
			viewHolder.style = (ImageView) convertView
					.findViewById(R.id.myissue_listitem_orders_status);
			viewHolder.headimage = (ImageView) convertView
					.findViewById(R.id.myissue_listitem_headimage);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.myissue_listitem_name);
			viewHolder.creattime = (TextView) convertView
					.findViewById(R.id.myissue_listitem_time);
			viewHolder.money = (TextView) convertView
					.findViewById(R.id.myissue_listitem_money);
			viewHolder.address = (TextView) convertView
					.findViewById(R.id.myissue_listitem_address);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.myissue_listitem_content);
			viewHolder.btn = (Button) convertView
					.findViewById(R.id.myissue_listitem_btn);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		/**
		 * 加载数据
		 */
		// 加载图片
		ImageLoader.getInstance().displayImage(list.get(position).getHeadimg(),
				viewHolder.headimage);// 加载图片

		// Every getter is followed by toString(), so a null field in the item throws here.
		viewHolder.name.setText(list.get(position).getUname().toString());
		viewHolder.creattime.setText(list.get(position).getCreattime()
				.toString()
				+ " 发布");
		// For example, money "50" shows as "￥50" and address "Park St" shows as "[Park St]".
		viewHolder.money.setText("￥" + list.get(position).getMoney().toString());
		viewHolder.address.setText("["
				+ list.get(position).getAddress().toString() + "]");
		viewHolder.title.setText(list.get(position).getTitle().toString());

		/**
		 * 判断状态 0 到 6
		 */
		if (list.get(position).getStyle().toString().trim().equals("0")) {
			viewHolder.style.setBackgroundResource(R.drawable.ic_action_loading);
			viewHolder.btn.setText("未确认接单人");
			viewHolder.btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 跳转detail
					Intent intent = new Intent(context,
							MyReceiveDetailActivity.class);
					intent.putExtra("wid", list.get(position).getWid());
					context.startActivity(intent);
				}
			});
		} else if (list.get(position).getStyle().toString().trim().equals("1")) {
			viewHolder.style
					.setBackgroundResource(R.drawable.ic_action_executing);
			viewHolder.btn.setText("确认订单完成");
			viewHolder.btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(context,
							MyReceiveFinishActivity.class);
					intent.putExtra("wid", list.get(position).getWid());
					// The row index goes out under the extra name "position", the same name the
					// receiver below reads to find which item to advance.
					intent.putExtra("position", position);
					context.startActivity(intent);
				}
			});
		} else if (list.get(position).getStyle().toString().trim().equals("2")) {
			// 订单状态（投标失败）
			viewHolder.style
					.setBackgroundResource(R.drawable.ic_action_finished);
			viewHolder.btn.setText("投标失败");
			// The empty listener replaces whatever listener a recycled row had, so clicking a
			// failed-bid row does nothing.
			viewHolder.btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
		} else if (list.get(position).getStyle().toString().trim().equals("3")) {
			// 订单状态（等待发单人确认）
			viewHolder.style
					.setBackgroundResource(R.drawable.ic_action_executing);
			viewHolder.btn.setText("等待发单人确认");
			viewHolder.btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 跳转detail
					Intent intent = new Intent(context,
							MyReceiveDetailActivity.class);
					intent.putExtra("wid", list.get(position).getWid());
					context.startActivity(intent);
				}
			});
		} else if (list.get(position).getStyle().toString().trim().equals("4")) {
			// 订单状态（等待评价）
			viewHolder.style
					.setBackgroundResource(R.drawable.ic_action_evaluating);
			viewHolder.btn.setText("评价发单人");
			viewHolder.btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							MyReceiveEvaluateActivity.class);
					intent.putExtra("wid", list.get(position).getWid());
					intent.putExtra("uid", list.get(position).getUid());
					// Also passes the poster's uid along with wid and the row index.
					intent.putExtra("position", position);
					context.startActivity(intent);
				}
			});
		} else if (list.get(position).getStyle().toString().trim().equals("5")) {
			// 查看订单
			viewHolder.style
					.setBackgroundResource(R.drawable.ic_action_finished);
			viewHolder.btn.setText("查看订单");
			viewHolder.btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							MyReceiveCheckActivity.class);
					intent.putExtra("wid", list.get(position).getWid());
					intent.putExtra("uid", list.get(position).getUid());
					context.startActivity(intent);
				}
			});

		} else if (list.get(position).getStyle().toString().trim().equals("6")) {
			// 订单状态（发单人取消）
			viewHolder.style
					.setBackgroundResource(R.drawable.ic_action_finished);
			// No activity is opened for a cancelled order; the click only shows a short toast.
			viewHolder.btn.setText("订单作废");
			viewHolder.btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(context, "发单人已取消此订单",
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		return convertView;
	}

	class ViewHolder {
		/**
		 * 订单状态
		 */
		ImageView style;
		/**
		 * 头像
		 */
		ImageView headimage;
		/**
		 * 姓名
		 */
		TextView name;
		/**
		 * 发布时间
		 */
		TextView creattime;
		/**
		 * 悬赏金
		 */
		TextView money;
		/**
		 * 地址
		 */
		TextView address;
		/**
		 * 订单标题
		 */
		TextView title;
		/**
		 * 操作按钮
		 */
		Button btn;
	}

	/**
	 * updateItem maps list indexes to on-screen children through this ListView.
	 */
	public ListView getListView() {
		return listView;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * Created without a Looper argument, this Handler uses the looper of the thread that builds
	 * the adapter, and updateItem runs on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			updateItem(message.arg1, message.arg2);
		}
	};

	public void updateItemData(MyIssueInfo myIssueInfo, int position) {
		// Message.obtain takes a pooled message. arg1 carries the list index found by wid, and
		// arg2 carries the position the caller passed, which the new click listeners put into
		// their intents.
		Message message = Message.obtain();
		int index = -1;
		for (int i = 0; i < list.size(); i++) {
			// The loop does not stop at a match, so if several items share a wid, the last one
			// wins. If none matches, index stays -1 and is passed to list.set.
			if (list.get(i).getWid() == myIssueInfo.getWid()) {
				index = i;
			}
		}
		message.arg1 = index;
		message.arg2 = position;
		list.set(index, myIssueInfo);
		handler.sendMessage(message);
	}

	private void updateItem(final int index, final int pos) {
		if (list != null) {
			// getChildAt counts only attached children. For example, with first visible position
			// 10 and index 12, child 2 is the row. An index that is off screen gives null.
			int visiblePosition = listView.getFirstVisiblePosition();
			View view = listView.getChildAt(index - visiblePosition);
			// 条目不在屏幕上时无需刷新，getView 会重新绑定
			if (view == null) {
				return;
			}
			ImageView image = (ImageView) view
					.findViewById(R.id.myissue_listitem_orders_status);
			Button btn = (Button) view.findViewById(R.id.myissue_listitem_btn);
			// Only styles "1", "3", "4" and "5" are redrawn here. For any other value the row
			// keeps its current icon and button until getView binds it again.
			final MyIssueInfo data = (MyIssueInfo) getItem(index);

			// 加载数据
			if (data.getStyle().toString().trim().equals("1")) {
				image.setBackgroundResource(R.drawable.ic_action_executing);
				btn.setText("确认订单完成");
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(context,
								MyReceiveFinishActivity.class);
						intent.putExtra("wid", data.getWid());
						// Uses the position carried in arg2, not the list index, for the intent
						// extra.
						intent.putExtra("position", pos);
						context.startActivity(intent);
					}
				});
			} else if (data.getStyle().toString().trim().equals("3")) {
				// 订单状态（等待发单人确认）
				image.setBackgroundResource(R.drawable.ic_action_executing);
				btn.setText("等待发单人确认");
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								MyReceiveDetailActivity.class);
						intent.putExtra("wid", data.getWid());
						context.startActivity(intent);
					}
				});
			} else if (data.getStyle().toString().trim().equals("4")) {
				// 订单状态（等待评价）
				image.setBackgroundResource(R.drawable.ic_action_evaluating);
				btn.setText("评价发单人");
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								MyReceiveEvaluateActivity.class);
						intent.putExtra("wid", data.getWid());
						intent.putExtra("uid", data.getUid());
						intent.putExtra("position", pos);
						context.startActivity(intent);
					}
				});
			} else if (data.getStyle().toString().trim().equals("5")) {
				// 查看订单
				image.setBackgroundResource(R.drawable.ic_action_finished);
				btn.setText("查看订单");
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								MyReceiveCheckActivity.class);
						intent.putExtra("wid", data.getWid());
						intent.putExtra("uid", data.getUid());
						context.startActivity(intent);
					}
				});
			}

		}
	}

	/**
	 * 定义广播
	 */
	public BroadcastReceiver receiveBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if ("action_receive".equals(intent.getAction())) {

				// A missing extra defaults to 0, so the first item is advanced. Positions outside
				// the list are ignored.
				int position = intent.getIntExtra("position", 0);
				if (list == null || position < 0 || position >= list.size()) {
					return;
				}

				// The style is parsed without trimming, unlike in getView, so a non-numeric or
				// padded value throws NumberFormatException. "1" jumps to "3", skipping "2"; every
				// other value goes up by one, so "3" becomes "4" and "4" becomes "5".
				if (1 == Integer.parseInt(list
						.get(position).getStyle())) {
					list.get(position).setStyle("3");
				} else {
					list.get(position).setStyle(
							"" + (Integer.parseInt(list.get(position)
									.getStyle()) + 1));
				}
				// The item passed is the one already in the list, so updateItemData finds it again
				// by wid and writes it back at its own index before the handler redraws the row.
				updateItemData(list.get(position), position);
			}
		}
	};

}
