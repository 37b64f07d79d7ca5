/*
 * Binds a list of MyIssueInfo orders to the rows of a ListView. Each row shows the poster's
 * avatar, name, time, amount, address and title, plus a status icon and an action button whose
 * text and click target depend on the order's admin verification and style. The constructor
 * registers a receiver for "action_issue". That receiver changes an order's style in place, and
 * updateItemData posts a message to updateHandler, which runs updateItem to redraw only the
 * matching visible row. setListView must be called before such a broadcast arrives, since
 * updateItem reads listView. The list is the caller's own object and is mutated here.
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
import com.evvolio.sxzb.my.activity.MyIssueCheckActivity;
import com.evvolio.sxzb.my.activity.MyIssueContactActivity;
import com.evvolio.sxzb.my.activity.MyIssueDetailActivity;
import com.evvolio.sxzb.my.activity.MyIssueEvaluateActivity;
import com.evvolio.sxzb.my.activity.MyIssueFinishActivity;
import com.evvolio.sxzb.my.model.MyIssueInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyIssueListAdapter extends BaseAdapter {

	private static String YOUR_URL = "http://server.example/pingpp/example/app_transfer.php";
	public final static String URL = YOUR_URL;
	
	private Context context;
	/**
	 * Held by reference, so the receiver's style changes and list.set are seen by whoever passed
	 * the list in.
	 */
	private List<MyIssueInfo> list;
	/**
	 * Null until setListView is called; updateItem maps list indexes to child views through it.
	 */
	private ListView listView;
	
	 @SuppressLint("HandlerLeak")
		   
	    private Handler updateHandler = new Handler() {   
	   
	        public void handleMessage(Message msg) {   
	        	updateItem(msg.arg1,msg.arg2);   
	        }   
	    };

	public MyIssueListAdapter(Context context, List<MyIssueInfo> list) {
		super();
		this.context = context;
		this.list = list;
		// Field initializers run before this constructor body, so issueBroadcastReceiver is
		// already set when it is registered here.
		IntentFilter intentFilter = new IntentFilter();  
        intentFilter.addAction("action_issue");  
        context.registerReceiver(issueBroadcastReceiver, intentFilter);  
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
		// The row position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflates and looks up the child views only for a new row. A recycled row reuses the
		// ViewHolder stored in its tag.
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.myorders_listitem,null);
			viewHolder.style = (ImageView)convertView.findViewById(R.id.myissue_listitem_orders_status);
			viewHolder.headimage = (ImageView)convertView.findViewById(R.id.myissue_listitem_headimage);
			viewHolder.name = 		(TextView)convertView.findViewById(R.id.myissue_listitem_name);
			viewHolder.creattime = (TextView)convertView.findViewById(R.id.myissue_listitem_time);
			viewHolder.money		= (TextView)convertView.findViewById(R.id.myissue_listitem_money);
			viewHolder.address	= (TextView)convertView.findViewById(R.id.myissue_listitem_address);
			viewHolder.title		= (TextView)convertView.findViewById(R.id.myissue_listitem_content);
			viewHolder.btn			= (Button)convertView.findViewById(R.id.myissue_listitem_btn);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// Loads the avatar asynchronously, and is called on every bind so a recycled row gets the
		// new row's image URL.
		ImageLoader.getInstance().displayImage(list.get(position).getHeadimg(), viewHolder.headimage);
		// Every one of these getters must return non-null here, since toString is called on each
		// result.
		viewHolder.name.setText(list.get(position).getUname().toString());
		viewHolder.creattime.setText(list.get(position).getCreattime().toString()+" 发布");
		viewHolder.money.setText("￥"+list.get(position).getMoney().toString());
		viewHolder.address.setText("["+list.get(position).getAddress().toString()+"]");
		viewHolder.title.setText(list.get(position).getTitle().toString());
		// Adminverify "1" marks the order as rejected, and only "2" shows the style-driven icon
		// and button; any other value is still under review. Each branch sets the icon, the button
		// text and its listener, since a recycled row still holds the last order's.
		if(list.get(position).getAdminverify().equals("1")){
			viewHolder.style.setBackgroundResource(0);
			viewHolder.btn.setText("未通过审核");
			viewHolder.btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(context, "未通过审核", Toast.LENGTH_SHORT).show();
				}
			});
		}else if(list.get(position).getAdminverify().equals("2")){
		
		// Style is trimmed before comparing, so a value such as " 2 " still selects the "2"
		// branch.
		if(list.get(position).getStyle().toString().trim().equals("0")){
			viewHolder.style.setBackgroundResource(R.drawable.ic_action_loading);
			viewHolder.btn.setText("暂无接单人");
			viewHolder.btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,MyIssueDetailActivity.class);
					// The position parameter is captured by the listener and read when the button
					// is tapped.
					intent.putExtra("wid", list.get(position).getWid());
					context.startActivity(intent);
				}
			});
		}else if(list.get(position).getStyle().toString().trim().equals("1")){
			viewHolder.style.setBackgroundResource(R.drawable.ic_action_executing);
			viewHolder.btn.setText("选择接单人");
			viewHolder.btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,MyIssueContactActivity.class);
					intent.putExtra("wid", list.get(position).getWid());
					// Sends the same "position" key that the receiver reads from an "action_issue"
					// broadcast.
					intent.putExtra("position",position);
					intent.putExtra("from","myissue");
					context.startActivity(intent);
				}
			});
		}else if(list.get(position).getStyle().toString().trim().equals("2")){
			viewHolder.style.setBackgroundResource(R.drawable.ic_action_executing);
			viewHolder.btn.setText("确认订单完成");
			viewHolder.btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,MyIssueFinishActivity.class);
					intent.putExtra("wid", list.get(position).getWid());
					intent.putExtra("position",position);
					context.startActivity(intent);
				}
			});
		}else if(list.get(position).getStyle().toString().trim().equals("3")){
			viewHolder.style.setBackgroundResource(R.drawable.ic_action_evaluating);
			viewHolder.btn.setText("评价接单人");
			viewHolder.btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,MyIssueEvaluateActivity.class);
					intent.putExtra("wid", list.get(position).getWid());
					intent.putExtra("position",position);
					context.startActivity(intent);
				}
			});
		}else if(list.get(position).getStyle().toString().trim().equals("4")){
			viewHolder.style.setBackgroundResource(R.drawable.ic_action_finished);
			viewHolder.btn.setText("查看订单");
			
			viewHolder.btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,MyIssueCheckActivity.class);
					intent.putExtra("wid",list.get(position).getWid());
					context.startActivity(intent);
				} 
			});
		}else if(list.get(position).getStyle().toString().trim().equals("5")){
			viewHolder.style.setBackgroundResource(R.drawable.ic_action_finished);
			viewHolder.btn.setText("订单作废");
			
			viewHolder.btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(context, "你已取消此订单", Toast.LENGTH_SHORT).show();
				} 
			});
		}
		}else{
			// Unverified rows get no status icon, and the listener is cleared so a tap does
			// nothing.
			viewHolder.style.setBackgroundResource(0);
			viewHolder.btn.setText("审核中");
			viewHolder.btn.setOnClickListener(null);
		}
		return convertView;
	}
	
	public ListView getListView() {
	return listView;
}

/**
 * Must be set before any "action_issue" broadcast is handled, because updateItem calls methods on
 * listView.
 */
public void setListView(ListView listView) {
	this.listView = listView;
}

	
	/**
	 * Caches the row's child views so getView skips repeated findViewById calls.
	 */
	class ViewHolder{
		TextView name;
		TextView creattime;
		TextView money;
		TextView address;
		TextView title;
		ImageView headimage;
		ImageView style;
		Button btn;
	}
	
	/**
	 * Applies status changes sent as "action_issue" broadcasts. A missing position extra defaults
	 * to 0, and a position outside the list is ignored.
	 */
	public BroadcastReceiver issueBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if("action_issue".equals(intent.getAction())){
				int position = intent.getIntExtra("position", 0);
				if(list == null || position < 0 || position >= list.size()){
					return;
				}
				String type = intent.getStringExtra("type");
				if("change".equals(type)){
					// Parses the style and adds one. For example, "1" becomes "2", so the row
					// moves from choosing a taker to confirming completion.
					list.get(position).setStyle(""+(Integer.parseInt(list.get(position).getStyle())+1));
					updateItemData(list.get(position), position);
				}else if("delete".equals(type)){
					// Style "5" is the cancelled state, whatever the previous style was.
					list.get(position).setStyle("5");
					updateItemData(list.get(position), position);
				}
			}
		}
	};
	 /**
	  * Finds the row to redraw by wid rather than trusting position, and hands the redraw to the
	  * handler instead of touching views here.
	  */
	 public void updateItemData(MyIssueInfo item,int position){
	        
		   Message msg = Message.obtain();     //消息对象   
	        int index=-1;

	        // The loop does not stop early, so when wids repeat the last matching index wins.
	        for(int i=0;i<list.size();i++){
	        	if(list.get(i).getWid()==item.getWid()){
	        		index=i;
	        	}
	        }
	        msg.arg1=index;   
	        msg.arg2=position;   
	        // From the receiver, item is already the element at position, so this stores the same
	        // object at the matched index.
	        list.set(index, item);   
	        updateHandler.sendMessage(msg);   
	      
	    }
	 
	    /**
	     * Redraws only the row that is on screen. Only styles 2 to 5 are drawn here; any other
	     * style leaves the row unchanged until getView binds it again.
	     */
	    private void updateItem (int index,int pos) {   
	    	if(list!=null){
	        // Child views are indexed from the first visible row. For example, if the first
	        // visible position is 5 and index is 7, the child is at 2.
	        int visibleFirstPosi = listView.getFirstVisiblePosition();   
	             //得到要更新的item的view   
	            View view = listView.getChildAt(index - visibleFirstPosi);   
	            // the item is not on screen; getView shows the new state when it scrolls back
	            if(view==null){
	            	return;
	            }
	            ImageView image=(ImageView)view.findViewById(R.id.myissue_listitem_orders_status);
	            Button btn=(Button)view.findViewById(R.id.myissue_listitem_btn);
	            // Reads the order by the wid-matched index, while the listeners below pass pos,
	            // the broadcast's position.
	            final MyIssueInfo data=(MyIssueInfo) getItem(index);
	            // These branches set the same icon, text and target as the matching getView
	            // branches, so an in-place redraw and a later full bind agree.
	            if(data.getStyle().toString().trim().equals("2")){
	    			image.setBackgroundResource(R.drawable.ic_action_executing);
	    			btn.setText("确认订单完成");
	    			
	    			btn.setOnClickListener(new View.OnClickListener() {
	    				
	    				@Override
	    				public void onClick(View v) {
	    					Intent intent = new Intent(context,MyIssueFinishActivity.class);
	    					intent.putExtra("wid", data.getWid());
	    					intent.putExtra("position",pos);
	    					context.startActivity(intent);
	    				}
	    			});
	    		}else if(data.getStyle().toString().trim().equals("3")){
	    			image.setBackgroundResource(R.drawable.ic_action_evaluating);
	    			btn.setText("评价接单人");
	    			btn.setOnClickListener(new View.OnClickListener() {
	    				
	    				@Override
	    				public void onClick(View v) {
	    					Intent intent = new Intent(context,MyIssueEvaluateActivity.class);
	    					intent.putExtra("wid", data.getWid());
	    					intent.putExtra("position",pos);
	    					context.startActivity(intent);
	    				}
	    			});
	    		}else if(data.getStyle().toString().trim().equals("4")){
	    			image.setBackgroundResource(R.drawable.ic_action_finished);
	    			btn.setText("查看订单");
	    			
	    			btn.setOnClickListener(new View.OnClickListener() {
	    				
	    				@Override
	    				public void onClick(View v) {
	    					Intent intent = new Intent(context,MyIssueCheckActivity.class);
	    					intent.putExtra("wid",data.getWid());
	    					context.startActivity(intent);
	    				} 
	    			});
	    		}else if(data.getStyle().toString().trim().equals("5")){
	    			// The cancelled state reuses the finished icon, but its button only shows a
	    			// toast.
	    			image.setBackgroundResource(R.drawable.ic_action_finished);
	    			
	    			btn.setText("订单作废");
	    			
	    			btn.setOnClickListener(new View.OnClickListener() {
	    				
	    				@Override
	    				public void onClick(View v) {
	    					Toast.makeText(context, "你已取消此订单", Toast.LENGTH_SHORT).show();
	    				} 
	    			});
	    		}
	    	}
	    }   
}
