/*
 * Lists the current user's own posts in a paged list. onCreateView sends a first request, and its
 * reply reaches getcontent through the handler, which parses it, builds the adapter and attaches
 * the loading footer. Scrolling onto that footer requests the next page after the last item's wid,
 * and loadmore appends it to list. A broadcast that carries a row position removes that row. The
 * list, the adapter and the isloading flag are shared by the handler, the scroll listener and the
 * receiver, all of which run on the main thread.
 */
package com.evvolio.sxzb.my.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.Client;
import com.evvolio.sxzb.main.home.MyContext;
import com.evvolio.sxzb.main.home.MyThread;
import com.evvolio.sxzb.my.adapter.MyIssueListAdapter;
import com.evvolio.sxzb.my.model.MyIssueInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyIssue_F extends Fragment {
	/**
	 * Supplies the stored "uid" that every request sends; if none is stored, an empty id is sent.
	 */
	private SharedPreferences sharedPreferences;
	
	private ListView myorders_myissue_listview;
	
	private MyIssueListAdapter myIssueListAdapter;
	
	private Handler handler;
	
	/**
	 * Null until the first reply arrives; getcontent replaces it, loadmore appends to it, and the
	 * receiver removes from it, with notifyDataSetChanged called after each append or removal.
	 */
	private List<MyIssueInfo> list;
	
	private RelativeLayout load_more;
	/**
	 * Footer row holding load_more, which is shown while a page request is pending and hidden by
	 * every handled reply.
	 */
	private View moreview;
	
	/**
	 * Index of the last visible row, rewritten on every onScroll and read when scrolling stops.
	 */
	private int count;
	
	/**
	 * True from sending a page request until loadmore runs, so another idle stop on the footer
	 * does not request the same page twice.
	 */
	private boolean isloading = false;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.myorders_myissue_f, null);
		
		sharedPreferences = MyContext.getInstance().getSharedPreferences();
		
		// Routes what 1 to getcontent and what 2 to loadmore; the first-page request passes 1 to
		// MyThread and the next-page request passes 2.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Drops replies that arrive after the fragment is detached, when getActivity would
				// return null and getResources would throw.
				if (!isAdded()) return;
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					getcontent(msg.obj.toString());
					break;
				case 2:
					loadmore(msg.obj.toString());
					break;
				}
			}
		};
		
		// The receiver listens on the hosting activity and is unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_myissue");
		getActivity().registerReceiver(myissueBroadcastReceiver, intentFilter);
		
		// Must run before initlistener, which sets the scroll listener on the list view found
		// here.
		initview(view);
		
		Client.getInstance().getService(new MyThread(getActivity(), handler, 
				"get_personwork?userId=" + sharedPreferences.getString("uid", ""), 1, 0));
		
		initlistener();
		
		return view;
	}
	
	public BroadcastReceiver myissueBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if("action_myissue".equals(intent.getAction())){
				// A broadcast without "position" defaults to 0 and so removes the first row;
				// out-of-range positions, and broadcasts before the first page is shown, are
				// ignored.
				int position = intent.getIntExtra("position", 0);
				if(list == null || myIssueListAdapter == null || position < 0 || position >= list.size()){
					return;
				}
				list.remove(position);
				myIssueListAdapter.notifyDataSetChanged();
			}
		}
	};
	
	public void initview(View view){
		myorders_myissue_listview = (ListView)view.findViewById(R.id.myorders_myissue_listview);
		moreview = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_loading, null);
		load_more = (RelativeLayout)moreview.findViewById(R.id.load_more);
	}
	
	public void initlistener(){
		myorders_myissue_listview.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only on the first row past the data, which is the footer at index
				// list.size(), with the list idle and not empty. With 10 items, a first
				// visible row of 4 and 7 visible rows give count 10, so the next page is requested
				// after the last item's wid, unless that page is still on its way.
				if(count == list.size() && scrollState == SCROLL_STATE_IDLE && list.size() != 0 && !isloading){
					isloading = true;
					load_more.setVisibility(View.VISIBLE);
					Client.getInstance().getService(new MyThread(getActivity(), handler, 
							"get_personwork?userId=" + sharedPreferences.getString("uid", "") + "&maxId=" + 
							list.get(list.size()-1).getWid(), 2, 0));
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Subtracting one turns a count of visible rows into the index of the last one,
				// which equals list.size() only when the footer is on screen.
				count = firstVisibleItem + visibleItemCount - 1;
			}
			
		});
	}
	
	public void getcontent(String result){
		// The list is replaced rather than appended to, so this path always starts from an empty
		// page.
		list = new ArrayList<MyIssueInfo>();
		if(!result.equals("")){
			// Drops a leading U+FEFF byte-order mark before the text is handed to JSONObject.
			if(result.startsWith("\uFEFF")){
				result = result.substring(1);
			}
			try {
				JSONObject object = new JSONObject(result);
				// Only "success", "fail" and "network" are handled; any other status changes
				// nothing on screen.
				if(object.getString("status").equals("success")){
					JSONArray array = object.getJSONArray("data");
					for(int i = 0;i < array.length();i++){
						JSONObject object2 = array.getJSONObject(i);
						MyIssueInfo myIssueInfo = new MyIssueInfo();
						// getString throws when a field is missing, which ends the loop and skips
						// the adapter setup below, leaving the earlier items in list with nothing
						// displaying them.
						myIssueInfo.setWid(object2.getString("wid"));
						myIssueInfo.setUid(object2.getString("userid"));
						myIssueInfo.setHeadimg(object2.getString("headimg"));
						myIssueInfo.setUname(object2.getString("uname"));
						myIssueInfo.setCreattime(object2.getString("creattime"));
						myIssueInfo.setMoney(object2.getString("money"));
						myIssueInfo.setAddress(object2.getString("address"));
						myIssueInfo.setTitle(object2.getString("title"));
						myIssueInfo.setStyle(object2.getString("style"));
						myIssueInfo.setAdminverify(object2.getString("admin_verify"));
						list.add(myIssueInfo);
					}
					
					// The footer is added before setAdapter, which ListView requires on older
					// platform versions.
					myorders_myissue_listview.addFooterView(moreview);
					myorders_myissue_listview.setDivider(getResources().getDrawable(R.drawable.head_listview_divider));
					myIssueListAdapter = new MyIssueListAdapter(getActivity(), list);
					myorders_myissue_listview.setAdapter(myIssueListAdapter);
					myIssueListAdapter.setListView(myorders_myissue_listview);
					
					load_more.setVisibility(View.GONE);
				}else if(object.getString("status").equals("fail")){
					Toast.makeText(getActivity(), "暂无内容", Toast.LENGTH_SHORT).show();
					load_more.setVisibility(View.GONE);
				}else if(object.getString("status").equals("network")){
					Toast.makeText(getActivity(), "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
					load_more.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void loadmore(String res){
		// Cleared before parsing, so any reply, even an empty or unparsable one, lets the next
		// idle stop on the footer request again.
		isloading = false;
		if(!res.equals("")){
			if(res.startsWith("\uFEFF")){
				res = res.substring(1);
			}
			try {
				JSONObject object = new JSONObject(res);
				if(object.getString("status").equals("success")){
					JSONArray array = object.getJSONArray("data");
					for(int i = 0;i < array.length();i++){
						JSONObject object2 = array.getJSONObject(i);
						MyIssueInfo myIssueInfo = new MyIssueInfo();
						myIssueInfo.setWid(object2.getString("wid"));
						myIssueInfo.setUid(object2.getString("userid"));
						myIssueInfo.setHeadimg(object2.getString("headimg"));
						myIssueInfo.setUname(object2.getString("uname"));
						myIssueInfo.setCreattime(object2.getString("creattime"));
						myIssueInfo.setMoney(object2.getString("money"));
						myIssueInfo.setAddress(object2.getString("address"));
						myIssueInfo.setTitle(object2.getString("title"));
						myIssueInfo.setStyle(object2.getString("style"));
						myIssueInfo.setAdminverify(object2.getString("admin_verify"));
						// Appended after the existing rows, so the next page request uses the wid
						// of the last item added here.
						list.add(myIssueInfo);
					}
					
					myIssueListAdapter.notifyDataSetChanged();
					
					load_more.setVisibility(View.GONE);
				}else if(object.getString("status").equals("fail")){
					Toast.makeText(getActivity(), "加载到底了...", Toast.LENGTH_SHORT).show();
					load_more.setVisibility(View.GONE);
				}else if(object.getString("status").equals("network")){
					Toast.makeText(getActivity(), "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
					load_more.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Discards queued replies so neither handler path runs after the fragment is destroyed.
		handler.removeCallbacksAndMessages(null);
		try{
			getActivity().unregisterReceiver(myissueBroadcastReceiver);
			// If the first page never succeeded the adapter is null, and the NullPointerException
			// is swallowed after the fragment's own receiver has already been unregistered.
			getActivity().unregisterReceiver(myIssueListAdapter.issueBroadcastReceiver);
		}catch(NullPointerException e){
			
		}
	}
}
