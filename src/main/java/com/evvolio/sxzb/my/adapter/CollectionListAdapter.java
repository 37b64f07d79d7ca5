/*
 * Binds a list of orders to rows that show the poster, city, title, amount and time left, plus a
 * collection icon that is down when the stored uid is in the order's collection list. Tapping the
 * icon sends an add or delete request tagged with the row position. judgeresult handles the reply
 * on the adapter's handler, toggles the uid in that order's list and calls updateItemData, which
 * redraws only that row through updateHandler and updateItem. updateItem reads listView, so
 * setListView must be called before a toggle succeeds. The constructor also registers a receiver
 * for action_getorder, which adds the uid to an order's get list.
 */
package com.evvolio.sxzb.my.adapter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.head.model.OrderInfo;
import com.evvolio.sxzb.main.home.Client;
import com.evvolio.sxzb.main.home.MyContext;
import com.evvolio.sxzb.main.home.MyThread;
import com.evvolio.sxzb.main.login.LoginActivity;
import com.evvolio.sxzb.my.perinfo.PersonalInfoActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionListAdapter extends BaseAdapter {
	private Context context;
	private Handler handler; // 接收线程完成状态
	private SharedPreferences sharedPreferences;

	private List<OrderInfo> list;
	
	private ListView listView;
	
	/**
	 * Keeps the caller's list instance, so the toggles and broadcasts below change the caller's
	 * data as well.
	 */
	public CollectionListAdapter(Context context, List<OrderInfo> list) {
		super();
		this.context = context;
		this.list = list;

		sharedPreferences = MyContext.getInstance().getSharedPreferences();

		// Created in the constructor, so replies are handled on the thread that built the adapter.
		// arg1 is used as the row position, which matches the position passed as the last MyThread
		// argument.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					judgeresult(msg.obj.toString(),msg.arg1);
					break;
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_getorder");
		context.registerReceiver(collectionlistBroadcastReceiver, intentFilter);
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
		// Row ids are positions, not order ids.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are looked up once per inflated row and cached in its tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.head_listitem, null);
			viewHolder.headimage = (ImageView) convertView.findViewById(R.id.head_listitem_headimage);
			viewHolder.username = (TextView) convertView.findViewById(R.id.head_listitem_username);
			viewHolder.issuetime = (TextView) convertView.findViewById(R.id.head_listitem_issuetime);
			viewHolder.collection = (ImageView) convertView.findViewById(R.id.head_listitem_collection);
			viewHolder.city = (TextView) convertView.findViewById(R.id.head_listitem_city);
			viewHolder.title = (TextView) convertView.findViewById(R.id.head_listitem_company);
			viewHolder.money = (TextView) convertView.findViewById(R.id.head_listitem_money);
			viewHolder.lefftday = (TextView) convertView.findViewById(R.id.head_listitem_leftday);
			viewHolder.lefthour = (TextView) convertView.findViewById(R.id.head_listitem_lefthour);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(list.get(position).getUserimage(), viewHolder.headimage);
		viewHolder.username.setText(list.get(position).getUsername());
		viewHolder.issuetime.setText(list.get(position).getIssuetime() + "发布");

		// Reset to the up icon first, because a recycled row may still show another order's down
		// icon. It switches to down only when the stored uid is in this order's collection list.
		viewHolder.collection.setBackgroundResource(R.drawable.collection_up);
		// A NullPointerException, such as one from a null collection list, is swallowed and leaves
		// the up icon.
		try {
			if (sharedPreferences.getString("islogin", "").equals("login")) {
				// 表示已登陆
				for (int i = 0; i < list.get(position).getCollection().size(); i++) {
					if (list.get(position).getCollection().get(i).equals(sharedPreferences.getString("uid", ""))) {
						viewHolder.collection.setBackgroundResource(R.drawable.collection_down);
					}
				}
			} else {
				Toast.makeText(context, "你还未登陆", Toast.LENGTH_SHORT);
			}
		} catch (NullPointerException e) {
		}
		viewHolder.city.setText("[" + list.get(position).getCity() + "]");
		viewHolder.title.setText(list.get(position).getTitle());
		viewHolder.money.setText("￥" + list.get(position).getMoney());
		viewHolder.lefftday.setText(list.get(position).getLeftday());
		viewHolder.lefthour.setText(list.get(position).getLefthour());

		// position is final and captured, so each listener acts on the order the row showed when
		// it was bound.
		viewHolder.headimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PersonalInfoActivity.class);
				intent.putExtra("uid", list.get(position).getUid());
				context.startActivity(intent);
			}
		});

		viewHolder.username.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PersonalInfoActivity.class);
				intent.putExtra("uid", list.get(position).getUid());
				context.startActivity(intent);
			}
		});

		viewHolder.collection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (sharedPreferences.getString("islogin", "").equals("login")) {
						// 表示已登陆
						boolean judge = false;
						// judge records whether any entry equals the uid. Each match sends a
						// delete request, and an add request is sent only when none matched. The
						// row position travels with the request so judgeresult can find the order
						// again.
						for (int i = 0; i < list.get(position).getCollection().size(); i++) {
							if (list.get(position).getCollection().get(i).equals(sharedPreferences.getString("uid", ""))) {
								Client.getInstance().getService(new MyThread(context, handler, "deletecollection?uid=" + sharedPreferences.getString("uid", "") + "&wid=" + list.get(position).getOid(), 1, 0,position));
								judge = true;
							}
						}
						if (!judge) {
							Client.getInstance().getService(new MyThread(context, handler, "addcollection?uid=" + sharedPreferences.getString("uid", "") + "&wid=" + list.get(position).getOid(), 1, 0,position));
						}
					} else {
						// When not logged in, the login screen opens and no request is sent.
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}
				} catch (NullPointerException e) {
					Toast.makeText(context, "你还未登陆", Toast.LENGTH_SHORT).show();
				}
			}
		});

		return convertView;
	}

	class ViewHolder {
		ImageView headimage;
		TextView username;
		TextView issuetime;

		TextView city;
		TextView title;
		TextView money;
		TextView lefftday;
		TextView lefthour;

		ImageView collection;
	}

	public ListView getListView() {
		return listView;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * Replaces the matching order and asks updateHandler to redraw only that row. When several
	 * orders match, the last index wins.
	 */
	public void updateItemData(OrderInfo item) {
		Message msg = Message.obtain();
		
		int index = -1;
		for (int i = 0; i < list.size(); i++) {
			// Compared by reference. judgeresult passes list.get(pos) itself, so the order's own
			// entry is the one found.
			if (list.get(i).getOid() == item.getOid()) {
				index = i;
			}
		}
		msg.arg1 = index;
		
		this.list.set(index, item);
		// The redraw is sent as a message rather than called directly, so it runs on
		// updateHandler's thread after this method returns.
		updateHandler.sendMessage(msg);
	}

	@SuppressLint("HandlerLeak")
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			updateItem(msg.arg1);
		};
	};

	/**
	 * 只刷新ListView中某一个position所在Item的收藏图标
	 */
	private void updateItem(int index) {
		if (this.list != null) {
			// Child views exist only for visible rows, so a row's child index is its position
			// minus the first visible position. For example, index 5 with first visible 3 gives
			// child 2; a row that is off screen gives null.
			int visiblePosition = listView.getFirstVisiblePosition();
			View child = listView.getChildAt(index - visiblePosition);
			// 该Item当前不可见时无需刷新
			if (child == null) {
				return;
			}
			ImageView image = (ImageView) child.findViewById(R.id.head_listitem_collection);
			OrderInfo data = (OrderInfo) getItem(index);
			// Same rule as in getView: down if the uid is in the collection list, up otherwise.
			boolean judge = false;
			for (int i = 0; i < data.getCollection().size(); i++) {
				if (data.getCollection().get(i).equals(sharedPreferences.getString("uid", ""))) {
					image.setBackgroundResource(R.drawable.collection_down);
					judge = true;
				}
			}
			if (!judge) {
				image.setBackgroundResource(R.drawable.collection_up);
			}
		}
	}

	public BroadcastReceiver collectionlistBroadcastReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The position extra defaults to 0. Positions outside the list, or a row of another work
			// than the "wid" extra, are ignored so a stale broadcast cannot index past it.
			if (intent.getAction().equals("action_getorder")) {
				int current=intent.getIntExtra("position",0);
				if (current < 0 || current >= list.size() || !list.get(current).getOid().equals(intent.getStringExtra("wid"))) {
					return;
				}
				// Only this order's get list changes; no redraw is requested here.
				List<String> userlist=list.get(current).getGet();
				userlist.add(sharedPreferences.getString("uid",""));

			}
			
		}
	};
	
	public void judgeresult(String result,int pos){
		if (!result.equals("")){

			if (result.startsWith("\uFEFF")){
				result=result.substring(1);
			}

			try {

				JSONObject jsonObject=new JSONObject(result);
				// On success the uid is toggled: removed where it is in the collection list, added
				// when it is absent. Example: collection ["7"] with uid "7" becomes empty and the
				// icon goes up, while an empty collection gains "7" and the icon goes down.
				if (jsonObject.getString("status").equals("success")){
					boolean judge=false;
					for (int i=0;i<list.get(pos).getCollection().size();i++){
						if (list.get(pos).getCollection().get(i).equals(sharedPreferences.getString("uid", ""))) {
							list.get(pos).getCollection().remove(i);
							judge=true;
						}
					}
					if (!judge) {
						list.get(pos).getCollection().add(sharedPreferences.getString("uid", ""));
					}
					// The changed order is written back and only its row is redrawn, without
					// rebuilding the list.
					updateItemData(list.get(pos));
				}else if (jsonObject.getString("status").equals("fail")){
					// A fail or network status leaves the collection list and the icon unchanged.
					Toast.makeText(context,"提交失败",Toast.LENGTH_SHORT).show();
				}else if (jsonObject.getString("status").equals("network")){
					Toast.makeText(context,"网络加载慢，请检查网络",Toast.LENGTH_SHORT).show();
				}

			}catch (JSONException e){
				e.printStackTrace();
			}
		}
	}
}
