/*
 * Builds a home screen fragment with a pull-to-refresh page holding an advert carousel, a category
 * grid and a list of posted work orders, all filled from one work_timeline reply. Requests go
 * through Client with MyThread, and replies come back on handler. The handler sends the full load
 * to getcontent and the paging load to loadmore, which share orderlist and headListAdapter, so
 * loadmore depends on getcontent having succeeded once. headBroadcastReceiver is registered in
 * onCreateView and removed in onDestroy; it reloads or trims the list when login state or issued
 * orders change. Taps open detail, contact or classify screens depending on login state and who
 * posted or applied.
 */
package com.evvolio.sxzb.head.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.head.adapter.CycleViewPager;
import com.evvolio.sxzb.head.adapter.HeadGridAdapter;
import com.evvolio.sxzb.head.adapter.HeadListAdapter;
import com.evvolio.sxzb.head.model.ADInfo;
import com.evvolio.sxzb.head.model.ClassifyInfo;
import com.evvolio.sxzb.head.model.OrderInfo;
import com.evvolio.sxzb.head.model.TimeInfo;
import com.evvolio.sxzb.head.util.ClassifyGridView;
import com.evvolio.sxzb.head.util.ViewFactory;
import com.evvolio.sxzb.main.home.Client;
import com.evvolio.sxzb.main.home.MyContext;
import com.evvolio.sxzb.main.home.MyThread;
import com.evvolio.sxzb.my.activity.MyIssueContactActivity;
import com.evvolio.sxzb.my.activity.MyReceiveDetailActivity;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Head_F extends Fragment{

	private View head_view;
	private RelativeLayout head_load_more;
	private ListView head_listview;
	private ScrollView head_scrollview;
	private ClassifyGridView head_gridview;
	private CycleViewPager cycleViewPager;
	private PtrFrameLayout head_refresh_layout;
	/**
	 * Created in onCreateView: what 1 carries the full timeline text and what 2 the next page.
	 */
	private Handler handler;
	
	private HeadListAdapter headListAdapter;
	private HeadGridAdapter headGridAdapter;
	
	/**
	 * Grid source: the same categories as firpoplist minus the first, so grid position p matches
	 * firpoplist index p+1.
	 */
	private List<ClassifyInfo> clist;
	private List<ClassifyInfo> firpoplist = new ArrayList<ClassifyInfo>();//一级分类数据源
	private List<TimeInfo> secondpoplist = new ArrayList<TimeInfo>();//时间分类数据源
	/**
	 * Orders shown in the list, in reply order; the last item's oid is the paging cursor, and the
	 * list stays null until the first successful load.
	 */
	private List<OrderInfo> orderlist;
	/**
	 * Carousel pages; views holds two wrap-around pages more than infos has adverts.
	 */
	private List<ImageView> views;
	private List<ADInfo> infos;
	
	private SharedPreferences sharedPreferences;
	private boolean isloading = false;//加载更多的请求未回来前不再发
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.head_f, null);
		sharedPreferences = MyContext.getInstance().getSharedPreferences();
		IntentFilter intentFilter = new IntentFilter();
		// login, logout and own-issue broadcasts trigger a full reload, headissue trims one order,
		// and connectivity changes only warn.
		intentFilter.addAction("action_login");
		intentFilter.addAction("action_loginout");
		intentFilter.addAction("action_headissue");
		intentFilter.addAction("action_myissue");
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		getActivity().registerReceiver(headBroadcastReceiver, intentFilter);
		
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Drops replies that arrive after the fragment is detached, since both parsers
				// call getActivity and getResources.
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
		
		// Order matters: initview looks up the views that initdate and initlistener use, and
		// handler must exist before initdate sends its first request.
		initview(view);
		initdate();
		initlistener();
		return view;
	}

	public void initview(View view){
		head_load_more = (RelativeLayout) view.findViewById(R.id.head_load_more);
		// The carousel is a fragment found through the fragment manager, not a view inside this
		// layout.
		cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
		head_gridview = (ClassifyGridView) view.findViewById(R.id.head_gridview);
		head_listview = (ListView) view.findViewById(R.id.head_listview);
		head_scrollview = (ScrollView) view.findViewById(R.id.head_scrollview);
		head_refresh_layout = (PtrFrameLayout) view.findViewById(R.id.head_refresh_layout);
		head_view = (View) view.findViewById(R.id.head_view);
	}
	
	public void initdate(){
	    PtrClassicDefaultHeader ptrHeader = new PtrClassicDefaultHeader(getActivity());
	    head_refresh_layout.setHeaderView(ptrHeader);
	    head_refresh_layout.addPtrUIHandler(ptrHeader);
	    // Shows the refresh header for the first load; the request below closes it through
	    // refreshComplete in getcontent.
	    head_refresh_layout.autoRefresh(false);
	    head_load_more.setVisibility(View.GONE);
	    Client.getInstance().getService(new MyThread(getActivity(), handler,"work_timeline",1,0));
	}
	
	public void initlistener(){
		head_refresh_layout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling only starts a refresh when the content is already scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            	// A pull re-requests the whole timeline, which getcontent rebuilds from scratch.
            	Client.getInstance().getService(new MyThread(getActivity(), handler,"work_timeline",1,0));
            }
        });
		
		head_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), AllClassifyActivity.class);
				// The grid shows clist, which lacks the first category, so grid position 0 selects
				// category index 1 in the copied list.
				intent.putExtra("classifyselect", position+1);
				
				// Copies into ArrayList, the list type putExtra accepts as Serializable.
				ArrayList<ClassifyInfo> classifylist = new ArrayList<ClassifyInfo>(firpoplist);
				ArrayList<TimeInfo> timelist = new ArrayList<TimeInfo>(secondpoplist);
				intent.putExtra("classify", classifylist);
				intent.putExtra("time", timelist);
				startActivity(intent);
			}
		});
		
		head_scrollview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View childView = head_scrollview.getChildAt(0);
                switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Load more fires when the finger lifts at the bottom: content 2000px tall, an
                    // 800px viewport and scrollY 1200 give 2000 <= 2000. isloading blocks repeats
                    // until loadmore clears it, and a null or empty orderlist has no cursor to
                    // page from.
                    if (childView != null && orderlist != null && orderlist.size() != 0 && !isloading && childView.getMeasuredHeight() <= head_scrollview.getScrollY() + head_scrollview.getHeight()) {
                        isloading = true;
                        head_load_more.setVisibility(View.VISIBLE);
                        // Asks for the orders after the last shown oid; the reply is handled as
                        // what 2.
                        Client.getInstance().getService(new MyThread(getActivity(), handler,"maxId?maxId="+orderlist.get(orderlist.size()-1).getOid(),2,0));
                    } else if (head_scrollview.getScrollY() == 0) {

                    }
                    break;
                }
				return false;
			}
		});
		
		head_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Not logged in: every order opens its plain detail page.
				String login = sharedPreferences.getString("islogin", "");
				if (!login.equals("login")) {
					Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("wid", orderlist.get(position).getOid());
					getActivity().startActivity(intent);
				}else{
					
					// The user's own order opens the contact screen, marked as coming from this
					// page.
					if (orderlist.get(position).getUid().equals(sharedPreferences.getString("uid", ""))) {
						Intent intent = new Intent(getActivity(), MyIssueContactActivity.class);
						intent.putExtra("wid", orderlist.get(position).getOid());
						intent.putExtra("position", position);
						intent.putExtra("from", "head");
						getActivity().startActivity(intent);
					}else{
						//先查当前用户是否已申请，再只打开一个界面（同 AllClassifyActivity）
						boolean received = false;
						for (int i = 0; i < orderlist.get(position).getGet().size(); i++) {
							if (orderlist.get(position).getGet().get(i).equals(sharedPreferences.getString("uid", ""))) {
								received = true;
							}
						}
							if (received) {
								Intent intent = new Intent(getActivity(), MyReceiveDetailActivity.class);
								intent.putExtra("wid", orderlist.get(position).getOid());
								getActivity().startActivity(intent);
							}else{
								Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
								intent.putExtra("position", position);
								intent.putExtra("wid", orderlist.get(position).getOid());
								getActivity().startActivity(intent);
							}
					}
				}
			}
		});
	}
	/**
	 * Parses the full timeline reply and rebuilds the list, carousel, category grid and time
	 * filters from it; an empty string is ignored.
	 */
	public void getcontent(String result) {
		if (!result.equals("")) {
			String r = "";
			// Strips a leading byte order mark so JSONObject starts at the object text.
			if (result.startsWith("\ufeff")) {
				r = result.substring(1);
			}else{
				r = result;
			}
        	try {
				JSONObject objectout = new JSONObject(r);
				if (objectout.getString("status").equals("success")) {
					//只在成功时换新数据，失败时列表与适配器仍是同一份旧数据
					clist = new ArrayList<ClassifyInfo>();
					firpoplist = new ArrayList<ClassifyInfo>();
					secondpoplist = new ArrayList<TimeInfo>();
					views = new ArrayList<ImageView>();
					infos = new ArrayList<ADInfo>();
					orderlist = new ArrayList<OrderInfo>();
					JSONObject data = objectout.getJSONObject("data");
							
					JSONArray res = data.getJSONArray("res");
					for (int i = 0; i < res.length(); i++) {
						JSONObject object = res.getJSONObject(i);
						
						OrderInfo orderInfo = new OrderInfo();
						orderInfo.setOid(object.getString("wid"));
						orderInfo.setUid(object.getString("userid"));
						orderInfo.setUsername(object.getString("uname"));
						orderInfo.setUserimage(object.getString("headimg"));
						orderInfo.setIssuetime(object.getString("creattime"));
						orderInfo.setCity(object.getString("address"));
						orderInfo.setTitle(object.getString("title"));
						// Collector and applicant ids are kept as strings; the applicant list
						// becomes getGet, which the list click checks for the current uid.
						JSONArray co_peopleid = object.getJSONArray("co_peopleid");
						List<String> co = new ArrayList<String>();
						for (int j = 0; j < co_peopleid.length(); j++) {
							co.add((co_peopleid.get(j)).toString());
						}
						orderInfo.setCollection(co);
						JSONArray re_peopleid = object.getJSONArray("re_peopleid");
						List<String> re = new ArrayList<String>();
						for (int j = 0; j < re_peopleid.length(); j++) {
							re.add((re_peopleid.get(j)).toString());
						}
						orderInfo.setGet(re);
						orderInfo.setMoney(object.getString("money"));
						// lasttime must hold at least two entries: index 0 becomes the days left
						// and index 1 the hours left.
						JSONArray lasttime = object.getJSONArray("lasttime");
						orderInfo.setLeftday(""+lasttime.get(0));
						orderInfo.setLefthour(""+lasttime.get(1));
						orderlist.add(orderInfo);
					}
					
					head_listview.setDivider(getResources().getDrawable(R.drawable.head_listview_divider));
					headListAdapter = new HeadListAdapter(getActivity(), orderlist);
					head_listview.setAdapter(headListAdapter);
					headListAdapter.setListView(head_listview);
					
					ViewGroup.LayoutParams params = head_listview.getLayoutParams();
					// Sets the list height to 155dp per row so every row is laid out; for example,
					// 4 orders at density 2.0 give 310 * 4 = 1240px.
					params.height = (DptoPx(getActivity(), 155)*orderlist.size());
					head_listview.setLayoutParams(params);
					
					//广告
					JSONArray ret = data.getJSONArray("ret");
					for (int i = 0; i < ret.length(); i++) {
						JSONObject pic = ret.getJSONObject(i);
						ADInfo adInfo = new ADInfo();
						// pic is the image shown, and url is the click target that
						// mAdCycleViewListener parses.
						adInfo.setUrl(pic.getString("pic"));
						adInfo.setContent(pic.getString("url"));
						infos.add(adInfo);
						}
					if (infos.size() != 0) {
						// Pads the pages with a copy of the last advert in front and the first at
						// the end for wrap-around: adverts A, B, C give pages C, A, B, C, A. With
						// no adverts, views stays empty.
						views.add(ViewFactory.getImageView(getActivity(), infos.get(infos.size() - 1).getUrl()));
						for (int i = 0; i < infos.size(); i++) {
						views.add(ViewFactory.getImageView(getActivity(), infos.get(i).getUrl()));
						}
						views.add(ViewFactory.getImageView(getActivity(), infos.get(0).getUrl()));
					}
					cycleViewPager.setCycle(true);
					cycleViewPager.setData(views, infos, mAdCycleViewListener);
					cycleViewPager.setWheel(true);
					cycleViewPager.setTime(8000);
					cycleViewPager.setIndicatorCenter();
					
					//分类模块
					JSONArray type = data.getJSONArray("type");
					for (int i = 0; i < type.length(); i++) {
						JSONObject typeobject = type.getJSONObject(i);
						ClassifyInfo classifyInfo = new ClassifyInfo();
						classifyInfo.setCid(typeobject.getString("tid"));
						classifyInfo.setCname(typeobject.getString("typename"));
						classifyInfo.setCimage(typeobject.getString("pic"));
						classifyInfo.setCnum(typeobject.getString("number"));
						classifyInfo.setSelected(false);
						clist.add(classifyInfo);
						
						// firpoplist keeps every category, including the first one that clist
						// drops below.
						firpoplist.add(classifyInfo);
					}
					if (clist.size() != 0) {
						// The first category is left out of the grid, which is why grid and
						// carousel clicks add 1 to the index.
						clist.remove(0);
					}
					
					head_gridview.setVerticalSpacing(10);
					head_gridview.setHorizontalSpacing(10);
					head_gridview.setNumColumns(3);
					headGridAdapter = new HeadGridAdapter(getActivity(), clist);//绑定数据源适配器
					head_gridview.setAdapter(headGridAdapter);
					
					JSONArray time = data.getJSONArray("time");
					for (int i = 0; i < time.length(); i++) {
						JSONObject timeobject = time.getJSONObject(i);
						TimeInfo timeInfo = new TimeInfo();
						timeInfo.setTid(timeobject.getString("id"));
						timeInfo.setTname(timeobject.getString("tname"));
						timeInfo.setTunm(timeobject.getString("tnum"));
						timeInfo.setSelected(false);
						secondpoplist.add(timeInfo);
					}
					// Closes the refresh header and returns the page to its top with focus on
					// head_view.
					head_refresh_layout.refreshComplete();
					head_scrollview.scrollTo(0, 0);
					head_view.setFocusable(true);
					head_view.setFocusableInTouchMode(true);
					head_view.requestFocus();
				}else if (objectout.getString("status").equals("fail")) {
					Toast.makeText(getActivity(), "请求内容不存在", Toast.LENGTH_SHORT).show();
					head_refresh_layout.refreshComplete();
					head_scrollview.scrollTo(0, 0);
				}else if (objectout.getString("status").equals("network")) {
					Toast.makeText(getActivity(), "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
					head_refresh_layout.refreshComplete();
					head_scrollview.scrollTo(0, 0);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
				head_refresh_layout.refreshComplete();
			}
        }
	}
	
	/**
	 * Appends the next page to orderlist and refreshes the shared adapter; it relies on getcontent
	 * having created both orderlist and headListAdapter.
	 */
	public void loadmore(String result){
		// Cleared before anything else so a later scroll can page again whatever the reply holds.
		isloading = false;
		if (!result.equals("")) {
			String r = "";
			if (result.startsWith("\ufeff")) {
				r = result.substring(1);
			}else{
				r = result;
			}
        	try {
				JSONObject objectout = new JSONObject(r);
				if (objectout.getString("status").equals("success")) {
					JSONObject data = objectout.getJSONObject("data");
					JSONArray res = data.getJSONArray("res");
					for (int i = 0; i < res.length(); i++) {
						JSONObject object = res.getJSONObject(i);
						
						OrderInfo orderInfo = new OrderInfo();
						orderInfo.setOid(object.getString("wid"));
						orderInfo.setUid(object.getString("userid"));
						orderInfo.setUsername(object.getString("uname"));
						orderInfo.setUserimage(object.getString("headimg"));
						orderInfo.setIssuetime(object.getString("creattime"));
						// Unlike getcontent, this also reads type, so a page entry without it
						// throws and ends in the network toast.
						orderInfo.setType(object.getString("type"));
						orderInfo.setCity(object.getString("address"));
						orderInfo.setTitle(object.getString("title"));
						JSONArray co_peopleid = object.getJSONArray("co_peopleid");
						List<String> co = new ArrayList<String>();
						for (int j = 0; j < co_peopleid.length(); j++) {
							co.add((co_peopleid.get(j)).toString());
						}
						orderInfo.setCollection(co);
						JSONArray re_peopleid = object.getJSONArray("re_peopleid");
						List<String> re = new ArrayList<String>();
						for (int j = 0; j < re_peopleid.length(); j++) {
							re.add((re_peopleid.get(j)).toString());
						}
						orderInfo.setGet(re);
						orderInfo.setMoney(object.getString("money"));
						JSONArray lasttime = object.getJSONArray("lasttime");
						orderInfo.setLeftday(""+lasttime.get(0));
						orderInfo.setLefthour(""+lasttime.get(1));
						orderlist.add(orderInfo);
					}
					
					// The adapter holds orderlist itself, so appended orders show after this
					// notify without a new adapter.
					headListAdapter.notifyDataSetChanged();
					ViewGroup.LayoutParams params = head_listview.getLayoutParams();
					params.height = (DptoPx(getActivity(), 155)*orderlist.size());
					head_listview.setLayoutParams(params);
					head_load_more.setVisibility(View.GONE);
				}else if (objectout.getString("status").equals("fail")) {
					// On this request, fail means there are no more orders after the cursor.
					Toast.makeText(getActivity(), "加载到底了...", Toast.LENGTH_SHORT).show();
					head_load_more.setVisibility(View.GONE);
				}else if (objectout.getString("status").equals("network")) {
					Toast.makeText(getActivity(), "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
					head_load_more.setVisibility(View.GONE);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
				head_load_more.setVisibility(View.GONE);
			}
        }
	}
      
    public CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {  
        @Override  
        public void onImageClick(ADInfo info, int position, View imageView) {  
            // Adverts are acted on only while the pager cycles, and an empty target does nothing.
            if (cycleViewPager.isCycle()) {  
                position = position - 1; 
                if (!info.getContent().equals("")) {
					
                	// The target has the form kind_value. url_ opens the value in
                	// AdvertiseActivity, and work_ opens that order with position -1. cate_ opens
                	// that category with the same +1 offset as the grid. Any other kind with two
                	// parts does nothing.
                	String[] type = info.getContent().split("_");
                	if (type.length == 2) {
						if (type[0].equals("url")) {
							Intent intent = new Intent(getActivity(), AdvertiseActivity.class);  
					        intent.putExtra("url", type[1]);  
					        getActivity().startActivity(intent);  
						}else if(type[0].equals("work")){
							Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
							intent.putExtra("position", -1);
							intent.putExtra("wid", type[1]);
							startActivity(intent);
						}else if (type[0].equals("cate")) {
							Intent intent = new Intent(getActivity(), AllClassifyActivity.class);
							intent.putExtra("classifyselect", Integer.parseInt(type[1])+1);
							ArrayList<ClassifyInfo> classifylist = new ArrayList<ClassifyInfo>(firpoplist);
							ArrayList<TimeInfo> timelist = new ArrayList<TimeInfo>(secondpoplist);
							intent.putExtra("classify", classifylist);
							intent.putExtra("time", timelist);
							startActivity(intent);
						}
					}else{
						Intent intent = new Intent(getActivity(), AdvertiseActivity.class);  
				        intent.putExtra("url", info.getContent().substring(4));  
				        getActivity().startActivity(intent);  
					}
				}  
            }  
        }  
    };  
	
	/**
	 * Reloads on login, logout and own-issue changes, trims a deleted order, and warns when no
	 * network is connected.
	 */
	private BroadcastReceiver headBroadcastReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action_login")) {
				Client.getInstance().getService(new MyThread(getActivity(), handler,"work_timeline",1,0));
			}
			if (action.equals("action_loginout")) {
				Client.getInstance().getService(new MyThread(getActivity(), handler,"work_timeline",1,0));
			}
			if (action.equals("action_headissue")) {
				try {
					//获取当前删除的是哪一个item，只删该位置上同一wid的那项
					int position = intent.getIntExtra("position", 0);
					if (position < orderlist.size() && orderlist.get(position).getOid().equals(intent.getStringExtra("wid"))) {
						orderlist.remove(position);
					}
					headListAdapter.notifyDataSetChanged();
					
					// Shrinks the list height to match the new row count, as in getcontent.
					ViewGroup.LayoutParams params = head_listview.getLayoutParams();
					params.height = (DptoPx(getActivity(), 155)*orderlist.size());
					head_listview.setLayoutParams(params);
				} catch (NullPointerException e) {
				}
			}
			if (action .equals("action_myissue")) {
				Client.getInstance().getService(new MyThread(getActivity(), handler,"work_timeline",1,0));
			}
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if ((mobNetInfo == null || !mobNetInfo.isConnected())&&(wifiNetInfo == null || !wifiNetInfo.isConnected())) {//没有该网络的设备上为null，按未连接处理
					Toast.makeText(getActivity(), "网络不可用", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	//dip转px
	public int DptoPx(Context context,float dp)
		{
		    // Rounds to the nearest pixel: 155dp at density 1.5 gives 232.5 + 0.5 = 233.
		    float scale = context.getResources().getDisplayMetrics().density;
		    return  (int) (dp * scale + 0.5f);
		}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// The fragment's own receiver is removed first, so it is unregistered even when
			// headListAdapter is still null and the next line throws.
			getActivity().unregisterReceiver(headBroadcastReceiver);
			getActivity().unregisterReceiver(headListAdapter.headlistBroadcastReceiver);
			
		} catch (NullPointerException e) {
		}
	}
}
