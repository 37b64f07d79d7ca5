/*
 * Shows one published task with its list of receivers, and lets the publisher edit or cancel the
 * task and page in more receivers. onCreate builds a Handler whose message codes route each
 * network reply: 1 to getcontent, 2 to judgeresult and 3 to loadmore. Requests go out through
 * Client.getService wrapped in MyThread, carrying a path and the matching code. initdate and
 * pull-to-refresh send "check", a scroll to the bottom sends "checklist", and the popup's delete
 * button sends "delete_work". The replies fill the shared fields list, orderInfo and uid, while
 * isloading and popselect track an outstanding page request and an open popup.
 */
package com.evvolio.sxzb.my.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.head.model.OrderInfo;
import com.evvolio.sxzb.issue.activity.ReleaseTaskAty;
import com.evvolio.sxzb.main.home.Client;
import com.evvolio.sxzb.main.home.MyApplication;
import com.evvolio.sxzb.main.home.MyContext;
import com.evvolio.sxzb.main.home.MyThread;
import com.evvolio.sxzb.my.adapter.ImageGridViewAdapter;
import com.evvolio.sxzb.my.adapter.MyIssueContactListAdapter;
import com.evvolio.sxzb.my.model.ReceiverInfo;
import com.evvolio.sxzb.my.perinfo.PersonalInfoActivity;
import com.evvolio.sxzb.my.setting.model.ImageItem;
import com.evvolio.sxzb.my.setting.showbigpicture.ShowbigpicActivity;
import com.evvolio.sxzb.util.LoadingPopWin;
import com.evvolio.sxzb.util.VerticalSwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyIssueContactActivity extends Activity {
	/**
	 * Assigned the newest instance in onCreate, so it refers to the latest created screen of this
	 * type.
	 */
	public static Activity myissuecontactActivity = null;
	private LinearLayout myissue_contact_include, myissue_contact_back, myissue_contact_edit;
	private VerticalSwipeRefreshLayout myissue_contact_refresh_layout;
	private ListView myissue_contact_listview;
	private RelativeLayout myissue_contact_load_more;
	private ScrollView myissue_contact_scrollview;
	private ImageView myissue_finish_headimage;
	private TextView myissue_finish_name, myissue_finish_time, myissue_finish_money, myissue_finish_title,
			myissue_finish_lefttime, myissue_finish_finishtime, myissue_finish_code, myissue_finish_discription,
			myissue_finish_contactname, myissue_finish_contactphone, myissue_finish_contactplace,
			myissue_finish_contactaddress, myissue_contact_num;
	private GridView myissue_finish_gtidview;
	private ImageGridViewAdapter imageGridViewAdapter;

	private Handler handler;
	/**
	 * Null until the first successful "check" reply; loadmore appends to it, and paging reads its
	 * last element's id as maxId.
	 */
	private List<ReceiverInfo> list;
	private MyIssueContactListAdapter myIssueContactListAdapter;
	/**
	 * userid from the "work" entries, passed to PersonalInfoActivity when the head image is
	 * tapped; null before any detail arrives.
	 */
	private String uid;
	/**
	 * Created by the popup's delete button and dismissed by judgeresult in each status branch.
	 */
	private LoadingPopWin loadingPopWin;
	/**
	 * Null until getcontent succeeds. The edit button checks it, and the popup's edit and delete
	 * buttons and paging read its oid.
	 */
	private OrderInfo orderInfo;
	private MyissueWindows myissueWindows;
	private View myissue_contact_view;
	/**
	 * 1 while the MyissueWindows popup is open and 0 otherwise; onKeyDown uses it to decide
	 * whether back closes the popup or the screen.
	 */
	private int popselect = 0;
	private SharedPreferences sharedPreferences;
	/**
	 * Set true when a page request leaves and cleared at the start of loadmore whatever the reply,
	 * so at most one page request is pending.
	 */
	private boolean isloading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myissue_contact);
		myissuecontactActivity = this;
		MyApplication.getInstance().addActivity(this);
		sharedPreferences = MyContext.getInstance().getSharedPreferences();
		// Created with no looper in onCreate, so it binds to the main thread and the three
		// handlers may touch views. The cases line up with the codes given to MyThread: 1 for
		// check, 2 for delete_work, 3 for checklist.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					getcontent(msg.obj.toString());
					break;
				case 2:
					judgeresult(msg.obj.toString());
					break;
				case 3:
					loadmore(msg.obj.toString());
					break;
				default:
					break;
				}
			}
		};
		// initview must come first: initdate and initlistener both use the view fields it fills.
		initview();
		initdate();
		initlistener();
	}

	public void initview() {
		myissue_contact_include = (LinearLayout) findViewById(R.id.myissue_contact_include);
		myissue_contact_refresh_layout = (VerticalSwipeRefreshLayout) findViewById(R.id.myissue_contact_refresh_layout);
		myissue_contact_back = (LinearLayout) findViewById(R.id.myissue_contact_back);
		myissue_contact_listview = (ListView) findViewById(R.id.myissue_contact_listview);
		myissue_contact_num = (TextView) findViewById(R.id.myissue_contact_num);
		myissue_contact_scrollview = (ScrollView) findViewById(R.id.myissue_contact_scrollview);
		myissue_contact_load_more = (RelativeLayout) findViewById(R.id.myissue_contact_load_more);
		myissue_contact_view = (View) findViewById(R.id.myissue_contact_view);
		myissue_contact_edit = (LinearLayout) findViewById(R.id.myissue_contact_edit);

		// The header fields live in the included layout, so they are looked up inside
		// myissue_contact_include rather than on the whole window.
		myissue_finish_headimage = (ImageView) myissue_contact_include.findViewById(R.id.myissue_finish_headimage);
		myissue_finish_name = (TextView) myissue_contact_include.findViewById(R.id.myissue_finish_name);
		myissue_finish_time = (TextView) myissue_contact_include.findViewById(R.id.myissue_finish_time);
		myissue_finish_money = (TextView) myissue_contact_include.findViewById(R.id.myissue_finish_money);
		myissue_finish_lefttime = (TextView) myissue_contact_include.findViewById(R.id.myissue_finish_lefttime);
		myissue_finish_finishtime = (TextView) myissue_contact_include.findViewById(R.id.myissue_finish_finishtime);
		myissue_finish_code = (TextView) myissue_contact_include.findViewById(R.id.myissue_finish_code);
		myissue_finish_title = (TextView) myissue_contact_include.findViewById(R.id.myissue_finish_title);
		myissue_finish_discription = (TextView) myissue_contact_include
				.findViewById(R.id.myissue_finish_discription);
		myissue_finish_contactname = (TextView) myissue_contact_include.findViewById(R.id.myissue_finish_contactname);
		myissue_finish_contactphone = (TextView) myissue_contact_include.findViewById(R.id.myissue_finish_contactphone);
		myissue_finish_contactplace = (TextView) myissue_contact_include.findViewById(R.id.myissue_finish_contactplace);
		myissue_finish_contactaddress = (TextView) myissue_contact_include
				.findViewById(R.id.myissue_finish_contactaddress);
		myissue_finish_gtidview = (GridView) myissue_contact_include.findViewById(R.id.myissue_finish_gtidview);
	}

	public void initdate() {
		// Sends the detail request for the task whose id came in the "wid" extra; the reply
		// reaches getcontent through code 1.
		Client.getInstance().getService(
				new MyThread(MyIssueContactActivity.this, handler,
						"check?wid=" + getIntent().getStringExtra("wid"), 1, 0));
		myissue_contact_load_more.setVisibility(View.GONE);
		myissue_contact_view.setFocusable(true);
		myissue_contact_view.setFocusableInTouchMode(true);
		myissue_contact_view.requestFocus();
	}

	public void initlistener() {
		myissue_contact_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		myissue_contact_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing to edit or cancel until the detail has arrived.
				if (orderInfo == null) {
					return;
				}
				// The popup shows itself from its constructor, so popselect is set right after it
				// appears.
				myissueWindows = new MyissueWindows(MyIssueContactActivity.this, myissue_contact_edit);
				popselect = 1;
			}
		});

		// uid is null until getcontent has run, so a tap before then passes a null "uid" extra.
		myissue_finish_headimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyIssueContactActivity.this, PersonalInfoActivity.class);
				intent.putExtra("uid", uid);
				startActivity(intent);
			}
		});

		// Re-sends the same "check" request as initdate, so getcontent rebuilds the whole page and
		// stops the spinner.
		myissue_contact_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Client.getInstance().getService(
						new MyThread(MyIssueContactActivity.this, handler,
								"check?wid=" + getIntent().getStringExtra("wid"), 1, 0));
			}
		});

		// Load the next page of receivers when the finger is lifted at the bottom of the scroll view
		myissue_contact_scrollview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The bottom is reached when the content height fits within scrollY plus the
				// visible height. For example, content 2000px, view 800px and scrollY 1200 gives
				// 2000 <= 2000.
				View childView = myissue_contact_scrollview.getChildAt(0);
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					if (childView != null
							&& childView.getMeasuredHeight() <= myissue_contact_scrollview.getScrollY()
									+ myissue_contact_scrollview.getHeight()) {
						// Paging needs the last receiver's id as maxId, so nothing is requested
						// while the list is empty or not loaded yet, nor while a page is on its way.
						if (list != null && list.size() != 0 && !isloading) {
							isloading = true;
							myissue_contact_load_more.setVisibility(View.VISIBLE);
							// The request pairs orderInfo's oid with the last receiver's id, e.g.
							// wid=W1&maxId=57 when the last row has id 57. The reply goes to
							// loadmore through code 3.
							Client.getInstance().getService(
									new MyThread(MyIssueContactActivity.this, handler,
											"checklist?wid=" + orderInfo.getOid() + "&maxId="
													+ list.get(list.size() - 1).getId(),
											3, 0));
						}
					} else if (myissue_contact_scrollview.getScrollY() == 0) {
					}
					break;
				}
				// Returning false leaves the touch to the ScrollView, so scrolling itself is
				// unaffected.
				return false;
			}
		});
	}

	/**
	 * Rebuilds the page from a "check" response. list and orderInfo are replaced on success, so
	 * a pull-to-refresh drops any pages added by loadmore; any other result keeps them.
	 */
	public void getcontent(String result) {
		// An empty reply only stops the refresh spinner and keeps what is shown.
		if (!result.equals("")) {
			// A leading U+FEFF byte-order mark would make JSONObject reject the text, so it is
			// stripped first.
			if (result.startsWith("\ufeff")) {
				result = result.substring(1);
			}
			try {
				JSONObject itemObj = new JSONObject(result);
				if (itemObj.getString("status").equals("success")) {
					list = new ArrayList<ReceiverInfo>();
					orderInfo = new OrderInfo();
					JSONObject data = itemObj.getJSONObject("data");
					JSONArray work = data.getJSONArray("work");
					// Each entry writes to the same header views, uid and orderInfo, so if there
					// are several, the last one's values remain.
					for (int i = 0; i < work.length(); i++) {
						JSONObject jsonObject = work.getJSONObject(i);
						uid = jsonObject.getString("userid");
						ImageLoader.getInstance().displayImage(jsonObject.getString("headimg"), myissue_finish_headimage);
						myissue_finish_name.setText(jsonObject.getString("uname"));
						myissue_finish_time.setText(jsonObject.getString("creattime") + " 发布");
						myissue_finish_money.setText("￥ " + jsonObject.getString("money"));
						// lasttime holds days then hours. For example, [3, 5] shows "3 天5 小时";
						// fewer than two elements throws JSONException.
						JSONArray lasttime = jsonObject.getJSONArray("lasttime");
						myissue_finish_lefttime
								.setText(lasttime.get(0).toString() + " 天" + lasttime.get(1).toString() + " 小时");
						myissue_finish_finishtime.setText(jsonObject.getString("endtime"));
						myissue_finish_code.setText(jsonObject.getString("wid"));
						myissue_finish_title.setText(jsonObject.getString("title"));
						myissue_finish_discription.setText(jsonObject.getString("content"));
						myissue_finish_contactname.setText(jsonObject.getString("cname"));
						myissue_finish_contactphone.setText(jsonObject.getString("phone"));
						myissue_finish_contactplace.setText(jsonObject.getString("address"));
						myissue_finish_contactaddress.setText(jsonObject.getString("place"));
						myissue_contact_num.setText("接单人(" + jsonObject.getString("pernum") + "):");
						// Each pic becomes a network ImageItem. The same list feeds the grid, goes
						// to ShowbigpicActivity with the tapped position, and is stored in
						// orderInfo for editing.
						final List<ImageItem> imagelist = new ArrayList<ImageItem>();
						JSONArray jsonImagelist = jsonObject.getJSONArray("pics");
						for (int j = 0; j < jsonImagelist.length(); j++) {
							JSONObject pic = jsonImagelist.getJSONObject(j);
							ImageItem imageItem = new ImageItem();
							imageItem.sourcePath = pic.getString("pic");
							imageItem.type = "network";
							imagelist.add(imageItem);
						}
						imageGridViewAdapter = new ImageGridViewAdapter(MyIssueContactActivity.this, imagelist);
						myissue_finish_gtidview.setAdapter(imageGridViewAdapter);
						myissue_finish_gtidview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Intent intent = new Intent(MyIssueContactActivity.this, ShowbigpicActivity.class);
								intent.putExtra("position", position);
								intent.putExtra("showlist", (Serializable) imagelist);
								startActivity(intent);
							}
						});
						orderInfo.setOid(jsonObject.getString("wid"));
						orderInfo.setUid(jsonObject.getString("userid"));
						orderInfo.setType(jsonObject.getString("type"));
						orderInfo.setTitle(jsonObject.getString("title"));
						orderInfo.setDescription(jsonObject.getString("content"));
						orderInfo.setMoney(jsonObject.getString("money"));
						orderInfo.setFinishtime(jsonObject.getString("endtime"));
						// Keeps the date part (yyyy-MM-dd) of "deadline" for the edit screen.
						orderInfo.setDeadtime(jsonObject.getString("deadline").substring(0, 10));
						orderInfo.setContactname(jsonObject.getString("cname"));
						orderInfo.setContactmobile(jsonObject.getString("phone"));
						orderInfo.setContactplace(jsonObject.getString("address"));
						orderInfo.setContctaddress(jsonObject.getString("place"));
						orderInfo.setList(imagelist);
					}
					// Each receiver also carries this screen's "position" and "from" extras, so a
					// row can report which task entry it belongs to.
					JSONArray person = data.getJSONArray("person");
					for (int i = 0; i < person.length(); i++) {
						JSONObject jsonitem = person.getJSONObject(i);
						ReceiverInfo receiverInfo = new ReceiverInfo();
						receiverInfo.setId(jsonitem.getString("id"));
						receiverInfo.setWid(jsonitem.getString("wid"));
						receiverInfo.setRid(jsonitem.getString("rid"));
						receiverInfo.setHeandimage(jsonitem.getString("headimg"));
						receiverInfo.setName(jsonitem.getString("uname"));
						receiverInfo.setCreattime(jsonitem.getString("createtime"));
						receiverInfo.setMoney(jsonitem.getString("money"));
						receiverInfo.setMobile(jsonitem.getString("mobile"));
						receiverInfo.setText(jsonitem.getString("text"));
						receiverInfo.setPosition(getIntent().getIntExtra("position", 0));
						receiverInfo.setFrom(getIntent().getStringExtra("from"));
						list.add(receiverInfo);
					}
					myissue_contact_listview.setDivider(getResources().getDrawable(R.drawable.head_listview_divider));
					myIssueContactListAdapter = new MyIssueContactListAdapter(MyIssueContactActivity.this, list);
					myissue_contact_listview.setAdapter(myIssueContactListAdapter);
					// Sets the list height to 175dp per row so every row is laid out at full
					// length. For example, 4 receivers at density 2.0 give 350px each, 1400px in
					// all.
					ViewGroup.LayoutParams layoutParams = myissue_contact_listview.getLayoutParams();
					layoutParams.height = DptoPx(MyIssueContactActivity.this, 175) * list.size();
					myissue_contact_listview.setLayoutParams(layoutParams);
					myissue_contact_load_more.setVisibility(View.GONE);
				} else if (itemObj.getString("status").equals("fail")) {
					Toast.makeText(MyIssueContactActivity.this, "暂无内容", Toast.LENGTH_SHORT).show();
					myissue_contact_load_more.setVisibility(View.GONE);
				} else if (itemObj.getString("status").equals("network")) {
					Toast.makeText(MyIssueContactActivity.this, "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
					myissue_contact_load_more.setVisibility(View.GONE);
				}
				myissue_contact_refresh_layout.setRefreshing(false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			myissue_contact_refresh_layout.setRefreshing(false);
		}
	}

	/**
	 * Handles the reply to "delete_work" (code 2). Success shows a toast, broadcasts the removal,
	 * closes the loading window and finishes; other statuses leave the screen open.
	 */
	public void judgeresult(String result) {
		if (!result.equals("")) {
			if (result.startsWith("\ufeff")) {
				result = result.substring(1);
			}
			try {
				JSONObject itemObj = new JSONObject(result);
				if (itemObj.getString("status").equals("success")) {
					Toast.makeText(MyIssueContactActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
					// The broadcast depends on where this screen was opened from. "myissue" gets
					// action_issue with the position and type "delete"; "head" gets
					// action_headissue with the position and wid. For any other value, nothing is
					// sent, but the screen still finishes.
					if (getIntent().getStringExtra("from").equals("myissue")) {
						Intent intent = new Intent();
						intent.setAction("action_issue");
						intent.putExtra("position", getIntent().getIntExtra("position", 0));
						intent.putExtra("type", "delete");
						sendBroadcast(intent);
					} else if (getIntent().getStringExtra("from").equals("head")) {
						Intent intent = new Intent();
						intent.setAction("action_headissue");
						intent.putExtra("position", getIntent().getIntExtra("position", 0));
						intent.putExtra("wid", getIntent().getStringExtra("wid"));
						sendBroadcast(intent);
					}
					loadingPopWin.dismiss();
					finish();
				} else if (itemObj.getString("status").equals("fail")) {
					Toast.makeText(MyIssueContactActivity.this, "取消失败", Toast.LENGTH_SHORT).show();
					loadingPopWin.dismiss();
				} else if (itemObj.getString("status").equals("network")) {
					Toast.makeText(MyIssueContactActivity.this, "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
					loadingPopWin.dismiss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles a "checklist" page (code 3). isloading is cleared first so a later scroll can ask
	 * again even when this reply is empty or cannot be parsed.
	 */
	public void loadmore(String result) {
		isloading = false;
		if (!result.equals("")) {
			if (result.startsWith("\ufeff")) {
				result = result.substring(1);
			}
			try {
				JSONObject itemObj = new JSONObject(result);
				if (itemObj.getString("status").equals("success")) {
					// Here "data" is the array of receivers itself, unlike the "check" reply,
					// where receivers sit under data.person.
					JSONArray array = itemObj.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonitem = array.getJSONObject(i);
						ReceiverInfo receiverInfo = new ReceiverInfo();
						receiverInfo.setId(jsonitem.getString("id"));
						receiverInfo.setWid(jsonitem.getString("wid"));
						receiverInfo.setRid(jsonitem.getString("rid"));
						receiverInfo.setHeandimage(jsonitem.getString("headimg"));
						receiverInfo.setName(jsonitem.getString("uname"));
						receiverInfo.setCreattime(jsonitem.getString("createtime"));
						receiverInfo.setMoney(jsonitem.getString("money"));
						receiverInfo.setMobile(jsonitem.getString("mobile"));
						receiverInfo.setText(jsonitem.getString("text"));
						receiverInfo.setPosition(getIntent().getIntExtra("position", 0));
						receiverInfo.setFrom(getIntent().getStringExtra("from"));
						list.add(receiverInfo);
					}
					// The adapter holds the same list object, so appending and notifying is
					// enough; the height is then recomputed for the new row count.
					myIssueContactListAdapter.notifyDataSetChanged();
					ViewGroup.LayoutParams layoutParams = myissue_contact_listview.getLayoutParams();
					layoutParams.height = DptoPx(MyIssueContactActivity.this, 175) * list.size();
					myissue_contact_listview.setLayoutParams(layoutParams);
					myissue_contact_load_more.setVisibility(View.GONE);
				} else if (itemObj.getString("status").equals("fail")) {
					// "fail" on a page request means there are no more receivers; the list is left
					// as it is.
					Toast.makeText(MyIssueContactActivity.this, "加载到底了...", Toast.LENGTH_SHORT).show();
					myissue_contact_load_more.setVisibility(View.GONE);
				} else if (itemObj.getString("status").equals("network")) {
					Toast.makeText(MyIssueContactActivity.this, "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
					myissue_contact_load_more.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A full-screen popup anchored at the bottom of the given view, with edit, delete and cancel
	 * buttons. Each button resets popselect to 0 and dismisses it.
	 */
	public class MyissueWindows extends PopupWindow {
		public MyissueWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.myissuecontact_popwin, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// Not focusable, so the back key still reaches the activity's onKeyDown, which closes
			// the popup using popselect.
			setFocusable(false);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			Button myissuecontact_popwin_edit = (Button) view.findViewById(R.id.myissuecontact_popwin_edit);
			Button myissuecontact_popwin_delete = (Button) view.findViewById(R.id.myissuecontact_popwin_delete);
			Button myissuecontact_popwin_cancel = (Button) view.findViewById(R.id.myissuecontact_popwin_cancel);
			myissuecontact_popwin_edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the edit screen with the parsed orderInfo and this screen's position,
					// then finishes this screen.
					Intent intent = new Intent(MyIssueContactActivity.this, ReleaseTaskAty.class);
					intent.putExtra("orderinfo", orderInfo);
					intent.putExtra("position", getIntent().getIntExtra("position", 0));
					startActivity(intent);
					popselect=0;
					dismiss();
					finish();
				}
			});
			myissuecontact_popwin_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends the cancel request for orderInfo's oid with code 2 and covers the
					// screen with a loading window anchored on the back button until judgeresult
					// answers.
					Client.getInstance().getService(
							new MyThread(MyIssueContactActivity.this, handler,
									"delete_work?wid=" + orderInfo.getOid(), 2, 0));
					loadingPopWin = new LoadingPopWin(MyIssueContactActivity.this, myissue_contact_back);
					popselect=0;
					dismiss();
				}
			});
			myissuecontact_popwin_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popselect=0;
					dismiss();
				}
			});
		}
	}

	/**
	 * Converts dp to pixels by screen density, adding 0.5 so the truncating cast rounds to
	 * nearest. For example, 175dp at density 1.5 gives 262.5 + 0.5, which becomes 263.
	 */
	public int DptoPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this screen from the application's activity registry it joined in onCreate.
		MyApplication.getInstance().removeActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (popselect != 0) {
				myissueWindows.dismiss();
				popselect = 0;
			} else {
				finish();
			}
			flag = true;
		}
		return flag;
	}
}
