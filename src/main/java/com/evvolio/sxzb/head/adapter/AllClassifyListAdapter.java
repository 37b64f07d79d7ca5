/*
 * Fills head_listitem rows from a list of OrderInfo for a ListView, showing the poster, the time,
 * the city, the title, the amount, the remaining time and a favourite icon. The icon shows
 * collection_down when the logged-in uid is in the row's collection list. Tapping it sends an add
 * or delete request with the row position through Client and MyThread. The adapter's handler
 * passes the reply and msg.arg1 to judgeresult, which toggles the uid locally and calls
 * updateItemData. updateItemData posts to updateHandler, and updateItem then redraws that one icon
 * if the row is on screen. setListView must be called before any refresh reaches updateItem. The
 * constructor also registers a receiver for "action_getorder".
 */
package com.evvolio.sxzb.head.adapter;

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
import android.widget.Button;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * listview的适配器
 * 
 */
public class AllClassifyListAdapter extends BaseAdapter {
	/**
	 * Used for inflating rows, for toasts, for starting activities and for registering the
	 * receiver.
	 */
	private Context context;
	/**
	 * Holds the caller's list reference itself. The adapter edits items' collection lists in place
	 * and replaces entries through updateItemData.
	 */
	private List<OrderInfo> list;
	private SharedPreferences sharedPreferences;
	private Handler handler;
	
	public AllClassifyListAdapter(Context context, List<OrderInfo> list) {
		this.context = context;
		this.list = list;
		sharedPreferences = MyContext.getInstance().getSharedPreferences();
		// Handler() binds to the looper of the thread that builds the adapter. Message 1 carries
		// the server reply in obj and the row index in arg1.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					judgeresult(msg.obj.toString(),msg.arg1);
					break;
				default:
					break;
				}
			}
		};
		
		IntentFilter intentFilter = new IntentFilter();  
        intentFilter.addAction("action_getorder");  
        // Field initializers run before the constructor body, so allclassifylistBroadcastReceiver
        // is already set here even though it is declared further down.
        context.registerReceiver(allclassifylistBroadcastReceiver, intentFilter); 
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
		// The row id is just its position, so ids change whenever the list is reordered.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows are recycled: a new view stores its ViewHolder as the tag, and a reused view gets
		// it back, which avoids repeated findViewById calls.
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.head_listitem, null);
			viewHolder.headimage=(ImageView) convertView.findViewById(R.id.head_listitem_headimage);//用户头像
			viewHolder.username=(TextView) convertView.findViewById(R.id.head_listitem_username);//用户名字
			viewHolder.issuetime=(TextView) convertView.findViewById(R.id.head_listitem_issuetime);//发布时间
			viewHolder.collection=(ImageView) convertView.findViewById(R.id.head_listitem_collection);//收藏图片
			viewHolder.city=(TextView) convertView.findViewById(R.id.head_listitem_city);//设置城市
			viewHolder.title=(TextView) convertView.findViewById(R.id.head_listitem_company);//设置标题
			viewHolder.money=(TextView) convertView.findViewById(R.id.head_listitem_money);//设置金额
			viewHolder.lefftday=(TextView) convertView.findViewById(R.id.head_listitem_leftday);//剩余时间中天
			viewHolder.lefthour=(TextView) convertView.findViewById(R.id.head_listitem_lefthour);//剩余时间中时分
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(list.get(position).getUserimage(), viewHolder.headimage);//用户头像
		viewHolder.username.setText(list.get(position).getUsername());//用户名字
		viewHolder.issuetime.setText(list.get(position).getIssuetime()+"发布");//发布时间
		// The icon is reset to "not collected" first, because a recycled view may still show
		// collection_down from the row it showed before.
		viewHolder.collection.setBackgroundResource(R.drawable.collection_up);//收藏图片
		// A row whose getCollection() is null throws NullPointerException in the loop; the empty
		// catch leaves the icon at collection_up.
		try {
			if(sharedPreferences.getString("islogin", "").equals("login")){
				for (int i = 0; i < list.get(position).getCollection().size(); i++) {
					//收藏集合中如果含有当前的uid，则设置为已收藏图标
					if(list.get(position).getCollection().get(i).equals(sharedPreferences.getString("uid", ""))){
						viewHolder.collection.setBackgroundResource(R.drawable.collection_down);
					}
				}
			}else{
				Toast.makeText(context, "你还未登陆", Toast.LENGTH_SHORT);
			}
			
		} catch (NullPointerException e) {
			
		}
		// The city is shown in square brackets, for example "[X]".
		viewHolder.city.setText("["+list.get(position).getCity()+"]");//设置城市
		viewHolder.title.setText(list.get(position).getTitle());//设置标题
		viewHolder.money.setText("￥"+list.get(position).getMoney());//设置金额
		viewHolder.lefftday.setText(list.get(position).getLeftday());//剩余时间中天
		viewHolder.lefthour.setText(list.get(position).getLefthour());//剩余时间中时分
		
		//用户头像点击事件
		viewHolder.headimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, PersonalInfoActivity.class);
				intent.putExtra("uid", list.get(position).getUid());
				context.startActivity(intent);
			}
		});
		//用户昵称点击事件
		viewHolder.username.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, PersonalInfoActivity.class);
				intent.putExtra("uid", list.get(position).getUid());
				context.startActivity(intent);
			}
		});
		//收藏图片点击事件
		viewHolder.collection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
				if(sharedPreferences.getString("islogin", "").equals("login")){
					// A null collection becomes an empty list, so the loop finds no match and the
					// add request goes out.
					if(list.get(position).getCollection()==null){//没有收藏集合按无人收藏处理，照常发请求
						list.get(position).setCollection(new ArrayList<String>());
					}
					boolean judge=false;
					// Each entry equal to the uid sends its own delete request, so a uid listed
					// twice sends two.
					for (int i = 0; i < list.get(position).getCollection().size(); i++) {
						if(list.get(position).getCollection().get(i).equals(sharedPreferences.getString("uid", ""))){
							//在收藏集合中，取消收藏
							Client.getInstance().getService(new MyThread(context,handler,
									"deletecollection?uid="+sharedPreferences.getString("uid", "")
									+"&wid="+list.get(position).getOid(), 1, 0, position));
							judge=true;
						}
					}
					// Both requests carry the row position, so judgeresult can find the row again
					// when the reply arrives.
					if(!judge){//判断是否在收藏集合中，如有不在收藏集合中，添加信息
						//添加收藏
						Client.getInstance().getService(new MyThread(context, handler,
								"addcollection?uid="+sharedPreferences.getString("uid", "")
								+ "&wid=" + list.get(position).getOid(), 1, 0, position));
					}
					}else{
						//未登陆,跳转到登陆页面
						Intent intent=new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}
				} catch (NullPointerException e) {
					Toast.makeText(context, "你还未登陆", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return convertView;
	}

	/**
	 * Read by updateItem to find the visible child; it stays null until setListView is called.
	 */
	private ListView listView;
	
	/**
	 * Adds the user's uid to the item's get list. A missing "position" extra means 0; out-of-range
	 * positions and a row of another work than the "wid" extra are ignored.
	 */
	public BroadcastReceiver allclassifylistBroadcastReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            if("action_getorder".equals(intent.getAction())){
            	int position = intent.getIntExtra("position", 0);
            	if (position >= 0 && position < list.size() && list.get(position).getOid().equals(intent.getStringExtra("wid"))) {
            		// A missing "uid" preference appends "".
            		list.get(position).getGet().add(sharedPreferences.getString("uid", ""));
            	}
            }  
		}  
    }; 
	
	public ListView getListView() {
		return listView;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}
	
	/**
	 * Created in a field initializer, so it also binds to the constructing thread's looper. Only
	 * arg1 is used, as the row index for updateItem.
	 */
	@SuppressLint("HandlerLeak")
	private Handler updateHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			updateItem(msg.arg1);
		}
	};
	
	/**
	 * 修改数据
	 */
	public void updateItemData(OrderInfo item) {
        // The loop keeps the last position whose oid matches the item's oid. If none matches,
        // index stays -1 and list.set throws IndexOutOfBoundsException.
        Message msg = Message.obtain();
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getOid() == item.getOid()) {
            	index = i;
            }
        }
        msg.arg1 = index;
        list.set(index, item);
        updateHandler.sendMessage(msg);
    }

	/**
	 * 动态刷新
	 */
    private void updateItem(int index) {
        // The child index is relative to the first visible row: with index 7 and first visible 5,
        // child 2 is used. getChildAt returns null when that offset is outside the visible
        // children.
        if (list != null) {
            // 第一个可见条目的位置
            int start = listView.getFirstVisiblePosition();
            View view = listView.getChildAt(index - start);
            // 条目已滑出屏幕时无需刷新
            if (view == null) {
                return;
            }
            ImageView image = (ImageView) view.findViewById(R.id.head_listitem_collection);

            OrderInfo data = (OrderInfo) getItem(index);
            // The flag records whether the uid was found, and the icon falls back to collection_up
            // when it was not.
            boolean judge=false;
 	       for (int i = 0; i < data.getCollection().size(); i++) {
 	    	   //在收藏集合中，重新设置收藏图片
   	    	if(data.getCollection().get(i).equals(sharedPreferences.getString("uid", ""))){
   	    		image.setBackgroundResource(R.drawable.collection_down);
   	    		judge=true;
   			}
           }
 	        if(!judge){
 	        	//收藏集合中不存在，设置成未收藏图片
 	        	image.setBackgroundResource(R.drawable.collection_up);
 	        }
        }
    }
    
    /**
     * This toggle mirrors the choice onClick made: the uid is removed if present and added if
     * absent. The reply is not checked for which request it answers. "fail" and "network" only
     * toast, and a missing "status" key throws JSONException, which is printed.
     */
    public void judgeresult(String str,int pos){
		if(!str.equals("")){
			try {
				if (str.startsWith("\ufeff")) {
					str = str.substring(1);
				}
				JSONObject jsonObject=new JSONObject(str);
				if(jsonObject.getString("status").equals("success")){
					boolean judge=false;
					//判断收藏是添加还是取消
					for (int i = 0; i < list.get(pos).getCollection().size(); i++) {
						if(list.get(pos).getCollection().get(i).equals(sharedPreferences.getString("uid", ""))){
							list.get(pos).getCollection().remove(i);
							judge=true;
						}
					}
					if(!judge){
						list.get(pos).getCollection().add(sharedPreferences.getString("uid", ""));
					}
					// Passing the row's own object means updateItemData finds this row by oid,
					// puts it back, and queues the icon refresh.
					updateItemData(list.get(pos));
				}else if(jsonObject.getString("status").equals("fail")){
					Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
				}else if(jsonObject.getString("status").equals("network")){
					Toast.makeText(context, "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Caches the child views of one inflated row, stored as that row's tag.
	 */
	class ViewHolder{
		ImageView headimage;
		TextView username;
		TextView issuetime;
		ImageView collection;
		TextView city;
		TextView title;
		TextView money;
		TextView lefftday;
		TextView lefthour;
		Button get;
	}
}
