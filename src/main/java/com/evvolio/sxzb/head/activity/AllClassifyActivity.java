/*
 * Shows a list of orders filtered by a category and a time option, both passed in through the
 * launching Intent along with the index of the starting category. onCreate builds a Handler, finds
 * the views, reads the Intent lists, sends the first request, and then wires up the listeners.
 * Each request goes through Client as a MyThread that carries the handler and a reply code.
 * Messages with code 1 replace the rows through getcontent, and messages with code 2 append rows
 * through loadmore. The two header toggles share one popup list. The tags on their triangle images
 * record which toggle is open, and classifyselected and timeselected pick the category and time
 * names that go into every query string.
 */
package com.evvolio.sxzb.head.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.head.adapter.AllClassifyListAdapter;
import com.evvolio.sxzb.head.adapter.PopWinFirListAdapter;
import com.evvolio.sxzb.head.adapter.PopWinSecListAdapter;
import com.evvolio.sxzb.head.model.ClassifyInfo;
import com.evvolio.sxzb.head.model.OrderInfo;
import com.evvolio.sxzb.head.model.TimeInfo;
import com.evvolio.sxzb.main.home.Client;
import com.evvolio.sxzb.main.home.MyApplication;
import com.evvolio.sxzb.main.home.MyContext;
import com.evvolio.sxzb.main.home.MyThread;
import com.evvolio.sxzb.my.activity.MyIssueContactActivity;
import com.evvolio.sxzb.my.activity.MyReceiveDetailActivity;
import com.evvolio.sxzb.util.VerticalSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按分类和时间排序显示订单列表
 */
public class AllClassifyActivity extends Activity implements View.OnTouchListener {
    /**
     * These values are stored as view tags on the two triangle ImageViews, so the click handlers
     * can read back whether a dropdown is closed (DOWN) or open (UP).
     */
    private static final int TRIANGLEDOWN = 0;      //箭头朝下
    private static final int TRIANGLEUP = 1;        //箭头朝上

    private RelativeLayout head_allclassify_load_more;                  //加载更多Relative的布局
    private LinearLayout allclassify_back;                              //返回按钮
    private TextView head_allclassify_classify, head_allclassify_time;  //大分类及其箭头，时间及其箭头
    private ImageView head_allclassify_classifytriangle, head_allclassify_timetriangle;
    private ListView head_allclassify_listview;                         //主listview
    private LinearLayout head_allclassify_classify_layout, head_allclassify_time_layout;//“分类”，“时间排序”的LinearLayout
    private LinearLayout popupwindow_layout;                            //弹出的窗口的布局
    private TextView allclassify_title;                                 //上方标题
    private VerticalSwipeRefreshLayout head_allclassify_refresh_layout;                 //下拉刷新
    private PopWinFirListAdapter popWinFirListAdapter;                  //第一个popwindow的适配器
    private PopWinSecListAdapter popWinSecListAdapter;                  //第二个popwindow的适配器
    private AllClassifyListAdapter allClassifyListAdapter;              //主布局的适配器

    /**
     * Both of these starting empty lists are replaced in initdate by the lists read from the
     * Intent, so they are never shown.
     */
    private List<ClassifyInfo> firpoplist = new ArrayList<ClassifyInfo>();  //第一个popwindow listview的list集合(分类)
    private List<TimeInfo> secondpoplist = new ArrayList<TimeInfo>();       //第二个popwindow listview的list集合(时间)
    /**
     * This stays null until getcontent gets a "success" or "fail" reply. The paging touch listener
     * checks for null before it uses it.
     */
    private List<OrderInfo> orderlist;                                      //list集合
    private ListView popupwindow_listview;                              //弹出的列表

    /**
     * Each index points into firpoplist or secondpoplist. The item at that index is the one marked
     * with setSelected(true), and the popup click handlers move that flag when the index changes.
     */
    private int classifyselected, timeselected;                         //选中的第一个和第二个popwindow的listview所选中的那一行
    private SharedPreferences sharedPreferences;                        //本地数据存储

    private Handler handler;                                            //将请求到的数据传到主线程更新UI
    /**
     * Set by the touch listener before a load-more request is sent, and cleared on the first line
     * of loadmore. Any reply, even an empty or unparsable one, therefore lets the next page be
     * requested.
     */
    private boolean isloading = false;                                  //加载更多的请求未回来前不再发

    /**
     * The lint warning is suppressed because the anonymous Handler subclass keeps a reference to
     * this activity.
     */
    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.head_allclassify);
        MyApplication.getInstance().addActivity(this);
        sharedPreferences = MyContext.getInstance().getSharedPreferences();
        // The handler must exist before initdate runs, because initdate already passes it into the
        // first request.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // These codes match the fourth argument given to MyThread: 1 for the first load, a
                // pull refresh or a filter change, and 2 for a load-more page.
                switch (msg.what) {
                    case 1:
                        //获取服务器经处理后的内容
                        getcontent(msg.obj.toString());
                        break;
                    case 2:
                        loadmore(msg.obj.toString());
                        break;
                    default:
                        break;
                }
            }
        };
        // The order matters. initdate uses the views found by initview, and the listeners read the
        // lists and indices that initdate sets.
        initview();
        initdate();
        initlistener();
    }

    /**
     * Only looks up views. No listeners or data are set here.
     */
    public void initview() {
        //下拉刷新
        head_allclassify_refresh_layout = (VerticalSwipeRefreshLayout) findViewById(R.id.head_allclassify_refresh_layout);
        //加载更多
        head_allclassify_load_more = (RelativeLayout) findViewById(R.id.head_allclassify_load_more);
        //返回按钮
        allclassify_back = (LinearLayout) findViewById(R.id.allclassify_back);
        //分类大标题，及其箭头
        head_allclassify_classify = (TextView) findViewById(R.id.head_allclassify_classify);
        head_allclassify_classifytriangle = (ImageView) findViewById(R.id.head_allclassify_classifytriangle);
        //时间排序标题，及其箭头
        head_allclassify_time = (TextView) findViewById(R.id.head_allclassify_time);
        head_allclassify_timetriangle = (ImageView) findViewById(R.id.head_allclassify_timetriangle);
        //中间主列表
        head_allclassify_listview = (ListView) findViewById(R.id.head_allclassify_listview);
        //分类listview
        popupwindow_listview = (ListView) findViewById(R.id.popupwindow_listview);
        //下拉列表的整体布局
        popupwindow_layout = (LinearLayout) findViewById(R.id.popupwindow_layout);
        //分类layout
        head_allclassify_classify_layout = (LinearLayout) findViewById(R.id.head_allclassify_classify_layout);
        //时间排序layout
        head_allclassify_time_layout = (LinearLayout) findViewById(R.id.head_allclassify_time_layout);
        //上方标题
        allclassify_title = (TextView) findViewById(R.id.allclassify_title);
    }

    /**
     * Reads the filter lists from the Intent, marks the starting choices, labels the header and
     * sends the first list request with reply code 1. Both Intent lists must be present and
     * non-empty, and "classifyselect" must be a valid index into the category list, or the get
     * calls throw.
     */
    public void initdate() {
        head_allclassify_refresh_layout.setColorSchemeResources(R.color.background);
        // Both arrows start in the DOWN state, meaning no dropdown is open. The header click
        // handlers compare against these tags.
        head_allclassify_classifytriangle.setTag(TRIANGLEDOWN);
        head_allclassify_timetriangle.setTag(TRIANGLEDOWN);
        // The paging footer stays hidden until the touch listener starts a load-more. loadmore
        // hides it again when a reply is handled.
        head_allclassify_load_more.setVisibility(View.GONE);

        //获取传入的分类和时间list，以及选中的分类
        firpoplist = (List<ClassifyInfo>) getIntent().getSerializableExtra("classify");
        secondpoplist = (List<TimeInfo>) getIntent().getSerializableExtra("time");
        // Defaults to the first category when the extra is absent.
        classifyselected = getIntent().getIntExtra("classifyselect", 0);
        // Time always starts at the first option, whatever the caller chose before.
        timeselected = 0;
        // Marks the current row in each list. The popup click handlers later clear this flag on
        // the old index and set it on the new one, so one item per list stays marked.
        firpoplist.get(classifyselected).setSelected(true);
        secondpoplist.get(0).setSelected(true);

        //更改标题
        allclassify_title.setText(firpoplist.get(classifyselected).getCname());
        head_allclassify_classify.setText(firpoplist.get(classifyselected).getCname());
        head_allclassify_time.setText(secondpoplist.get(timeselected).getTname());

        // The shared popup starts hidden, and only the header toggles show it.
        popupwindow_layout.setVisibility(View.GONE);

        // The query joins the raw category and time names. For example, a category named A and a
        // time named B give work_timeline_two?type=A&time=B. Code 1 routes the reply to
        // getcontent, which replaces the rows.
        Client.getInstance().getService(
                new MyThread(AllClassifyActivity.this, handler, "work_timeline_two?type=" +
                        firpoplist.get(classifyselected).getCname() +
                        "&time=" + secondpoplist.get(timeselected).getTname(), 1, 0)
        );
    }


    /**
     * Sets up the back button, both header toggles, the row clicks, load-more on touch, the
     * refresh enable rule and pull-to-refresh.
     */
    public void initlistener() {
        //返回按钮
        allclassify_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //分类
        head_allclassify_classify_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast holds because initdate and these handlers only ever store TRIANGLEDOWN
                // or TRIANGLEUP as the tag.
                int tag = (int) head_allclassify_classifytriangle.getTag();
                // DOWN means the category list is closed, so this branch opens it. It also forces
                // the time header back to closed, because both headers share one popup.
                if (tag == TRIANGLEDOWN) {
                    //1,更改textview颜色
                    head_allclassify_classify.setTextColor(getResources().getColor(R.color.background));
                    //2，更改箭头方向
                    head_allclassify_classifytriangle.setBackgroundResource(R.drawable.inverted_triangle);
                    head_allclassify_classifytriangle.setTag(TRIANGLEUP);
                    //3，使得另一个textview和箭头变成灰色
                    head_allclassify_time.setTextColor(getResources().getColor(R.color.half_black));
                    head_allclassify_timetriangle.setBackgroundResource(R.drawable.positive_triangle);
                    head_allclassify_timetriangle.setTag(TRIANGLEDOWN);
                    //4，下拉分类列表
                    initclassifywindow();
                } else {
                    // A second tap on the open header closes the popup and turns this header grey
                    // again without changing the filter.
                    head_allclassify_classify.setTextColor(getResources().getColor(R.color.half_black));
                    head_allclassify_classifytriangle.setBackgroundResource(R.drawable.positive_triangle);
                    head_allclassify_classifytriangle.setTag(TRIANGLEDOWN);
                    popupwindow_layout.setVisibility(View.GONE);
                }
            }
        });
        //时间排序
        head_allclassify_time_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = (int) head_allclassify_timetriangle.getTag();
                // This mirrors the category toggle. Opening the time list resets the category
                // header to closed so only one arrow points up.
                if (tag == TRIANGLEDOWN) {
                    //1,更改textview颜色
                    head_allclassify_time.setTextColor(getResources().getColor(R.color.background));
                    //2，更改箭头方向
                    head_allclassify_timetriangle.setBackgroundResource(R.drawable.inverted_triangle);
                    head_allclassify_timetriangle.setTag(TRIANGLEUP);
                    //3，使得另一个textview和箭头变成灰色
                    head_allclassify_classify.setTextColor(getResources().getColor(R.color.half_black));
                    head_allclassify_classifytriangle.setBackgroundResource(R.drawable.positive_triangle);
                    head_allclassify_classifytriangle.setTag(TRIANGLEDOWN);
                    //4，下拉时间列表
                    inittimewindow();
                } else {
                    // Closing through the header leaves timeselected and the loaded rows
                    // unchanged.
                    head_allclassify_time.setTextColor(getResources().getColor(R.color.half_black));
                    head_allclassify_timetriangle.setBackgroundResource(R.drawable.positive_triangle);
                    head_allclassify_timetriangle.setTag(TRIANGLEDOWN);
                    popupwindow_layout.setVisibility(View.GONE);
                }
            }
        });

        // Picks a target screen for the tapped row. A user who is logged in (islogin equal to
        // "login") and owns the order goes to MyIssueContactActivity. A logged-in user whose uid
        // appears in the order's getGet list goes to MyReceiveDetailActivity. Everyone else goes
        // to OrderDetailActivity. In each case the order's oid is passed as "wid", and the
        // position is the row's index in orderlist.
        head_allclassify_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (sharedPreferences.getString("islogin", "").equals("login")) {
                    // Ownership is decided by comparing the order's uid with the "uid" stored in
                    // SharedPreferences. The stored value defaults to an empty string.
                    if (orderlist.get(position).getUid().equals(sharedPreferences.getString("uid", ""))) {
                        Intent intent = new Intent(AllClassifyActivity.this, MyIssueContactActivity.class);
                        intent.putExtra("wid", orderlist.get(position).getOid());
                        intent.putExtra("position", position);
                        // Only the owner's screen gets "from" set to "head".
                        intent.putExtra("from", "head");
                        startActivity(intent);
                    } else {
                        //当前用户是否已接单
                        boolean received = false;
                        // Scans the ids taken from re_peopleid in the reply (stored with setGet)
                        // for the current uid, and stops at the first match.
                        for (int i = 0; i < orderlist.get(position).getGet().size(); i++) {
                            if (orderlist.get(position).getGet().get(i).equals(sharedPreferences.getString("uid", ""))) {
                                received = true;
                                break;
                            }
                        }
                        if (received) {
                            Intent intent = new Intent(AllClassifyActivity.this, MyReceiveDetailActivity.class);
                            intent.putExtra("wid", orderlist.get(position).getOid());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(AllClassifyActivity.this, OrderDetailActivity.class);
                            intent.putExtra("position", position);
                            intent.putExtra("wid", orderlist.get(position).getOid());
                            startActivity(intent);
                        }
                    }
                } else {
                    // Users who are not logged in always get the plain detail screen, whatever the
                    // order's uid.
                    Intent intent = new Intent(AllClassifyActivity.this, OrderDetailActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("wid", orderlist.get(position).getOid());
                    startActivity(intent);
                }
            }
        });

        // Paging starts when the finger lifts, not on scroll. It needs the last visible row to be
        // the adapter's last item, a non-empty list, and no page already pending. For example,
        // with 10 rows, a last visible position of 9 equals getCount() - 1 = 9, so a request is
        // sent with maxId set to row 9's oid.
        head_allclassify_listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (allClassifyListAdapter != null && orderlist != null
                                && head_allclassify_listview.getLastVisiblePosition() ==
                                allClassifyListAdapter.getCount() - 1 && orderlist.size() != 0 && !isloading) {
                            // The flag is set before the request so that repeated lifts while the
                            // reply is pending send nothing more.
                            isloading = true;
                            head_allclassify_load_more.setVisibility(View.VISIBLE);

                            // maxId carries the oid of the current last row, and code 2 routes the
                            // reply to loadmore, which appends after it. The category and time are
                            // the current selections, so the page matches the rows on screen.
                            Client.getInstance().getService(
                                    new MyThread(AllClassifyActivity.this, handler, "work_timeline_two?type="
                                            + firpoplist.get(classifyselected).getCname() + "&time="
                                            + secondpoplist.get(timeselected).getTname() + "&maxId="
                                            + orderlist.get(orderlist.size() - 1).getOid(), 2, 0)
                            );
                        }
                        break;
                }
                // Returning false leaves the event to the ListView, so scrolling and row clicks
                // still work.
                return false;
            }
        });

        // Pull-to-refresh is enabled only while the first visible row is row 0, so a downward
        // swipe in the middle of the list scrolls instead of refreshing. The check runs only when
        // the scroll state changes.
        head_allclassify_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (head_allclassify_listview.getFirstVisiblePosition() != 0) {
                    head_allclassify_refresh_layout.setEnabled(false);
                } else {
                    head_allclassify_refresh_layout.setEnabled(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // A refresh sends the current filter query again with code 1. getcontent then replaces the
        // rows and stops the spinner.
        head_allclassify_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Client.getInstance().getService(
                        new MyThread(AllClassifyActivity.this, handler, "work_timeline_two?type=" +
                                firpoplist.get(classifyselected).getCname() + "&time=" +
                                secondpoplist.get(timeselected).getTname(), 1, 0)
                );
            }
        });
    }

    //获取服务器经处理后的内容,刷新数据
    public void getcontent(String result) {
        // A new list is made on every non-empty reply, so a refresh replaces the rows instead of
        // adding to them. It becomes orderlist only where the adapter is rebuilt (success or
        // fail), so the rows shown and orderlist stay the same list otherwise.
        List<OrderInfo> list = new ArrayList<OrderInfo>();
        // An empty reply is ignored: no toast, no list change and no call to setRefreshing(false).
        if (!result.equals("")) {
            // Drops a leading byte order mark so that JSONObject sees the opening brace first.
            if (result.startsWith("\ufeff")) {
                result = result.substring(1);
            }
            // Any JSONException skips every step that follows, including the adapter update; the
            // catch stops the refresh indicator.
            try {
                JSONObject objectout = new JSONObject(result);
                // On success the expected shape is a "status" string plus data.res, an array of
                // order objects.
                if (objectout.getString("status").equals("success")) {
                    JSONObject data = objectout.getJSONObject("data");
                    JSONArray res = data.getJSONArray("res");
                    // Every field is read with getString or getJSONArray, which throw
                    // JSONException when a key is missing. One bad row therefore sends the whole
                    // reply to the catch, and no rows are kept.
                    for (int i = 0; i < res.length(); i++) {
                        JSONObject object = res.getJSONObject(i);
                        OrderInfo orderInfo = new OrderInfo();
                        orderInfo.setOid(object.getString("wid"));
                        orderInfo.setUid(object.getString("userid"));
                        orderInfo.setUsername(object.getString("uname"));
                        orderInfo.setUserimage(object.getString("headimg"));
                        orderInfo.setType(object.getString("type"));
                        orderInfo.setIssuetime(object.getString("creattime"));
                        orderInfo.setCity(object.getString("address"));
                        orderInfo.setTitle(object.getString("title"));
                        // The co_peopleid entries are stored through setCollection. Each element
                        // is turned into a string, so numeric ids become their decimal text.
                        JSONArray co_peopleid = object.getJSONArray("co_peopleid");
                        List<String> co = new ArrayList<String>();
                        for (int j = 0; j < co_peopleid.length(); j++) {
                            co.add(co_peopleid.get(j).toString());
                        }
                        orderInfo.setCollection(co);
                        JSONArray re_peopleid = object.getJSONArray("re_peopleid");
                        List<String> re = new ArrayList<String>();
                        for (int j = 0; j < re_peopleid.length(); j++) {
                            re.add(re_peopleid.get(j).toString());
                        }
                        orderInfo.setGet(re);
                        orderInfo.setMoney(object.getString("money"));
                        JSONArray lasttime = object.getJSONArray("lasttime");
                        // lasttime is read as a two-element array, with index 0 stored as the days
                        // left and index 1 as the hours left, each turned to text by string
                        // concatenation. If it has fewer than two elements, get throws
                        // JSONException.
                        orderInfo.setLeftday(lasttime.get(0) + "");
                        orderInfo.setLefthour(lasttime.get(1) + "");
                        list.add(orderInfo);
                    }

                    orderlist = list;
                    // A new adapter is built instead of notifying the old one, because orderlist
                    // now refers to a new list object.
                    head_allclassify_listview.setDivider(getResources().getDrawable(R.drawable.head_listview_divider));
                    allClassifyListAdapter = new AllClassifyListAdapter(AllClassifyActivity.this, orderlist);
                    allClassifyListAdapter.setListView(head_allclassify_listview);
                    head_allclassify_listview.setAdapter(allClassifyListAdapter);
                    head_allclassify_refresh_layout.setRefreshing(false);
                } else if (objectout.getString("status").equals("fail")) {
                    // On fail, the new list is empty, so the new adapter shows no rows.
                    Toast.makeText(AllClassifyActivity.this, "暂无内容", Toast.LENGTH_SHORT).show();
                    orderlist = list;
                    head_allclassify_listview.setDivider(getResources().getDrawable(R.drawable.head_listview_divider));
                    allClassifyListAdapter = new AllClassifyListAdapter(AllClassifyActivity.this, orderlist);
                    allClassifyListAdapter.setListView(head_allclassify_listview);
                    head_allclassify_listview.setAdapter(allClassifyListAdapter);
                    head_allclassify_refresh_layout.setRefreshing(false);
                } else if (objectout.getString("status").equals("network")) {
                    Toast.makeText(AllClassifyActivity.this, "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
                    head_allclassify_refresh_layout.setRefreshing(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(AllClassifyActivity.this, "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
                head_allclassify_refresh_layout.setRefreshing(false);
            }
        }
    }

    //获取服务器经处理后的内容,加载更多
    public void loadmore(String result) {
        // Cleared before anything else, so even an empty reply or a parse failure allows the next
        // page request.
        isloading = false;
        if (!result.equals("")) {
            // Strips the leading byte order mark, the same as in getcontent.
            if (result.startsWith("\ufeff")) {
                result = result.substring(1);
            }
            try {
                JSONObject objectout = new JSONObject(result);
                // Parsing matches getcontent field for field, and any missing key throws, sending
                // the whole page to the catch with nothing appended.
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
                        orderInfo.setType(object.getString("type"));
                        orderInfo.setIssuetime(object.getString("creattime"));
                        orderInfo.setCity(object.getString("address"));
                        orderInfo.setTitle(object.getString("title"));
                        JSONArray co_peopleid = object.getJSONArray("co_peopleid");
                        List<String> co = new ArrayList<String>();
                        for (int j = 0; j < co_peopleid.length(); j++) {
                            co.add(co_peopleid.get(j).toString());
                        }
                        orderInfo.setCollection(co);
                        JSONArray re_peopleid = object.getJSONArray("re_peopleid");
                        List<String> re = new ArrayList<String>();
                        for (int j = 0; j < re_peopleid.length(); j++) {
                            re.add(re_peopleid.get(j).toString());
                        }
                        orderInfo.setGet(re);
                        orderInfo.setMoney(object.getString("money"));
                        JSONArray lasttime = object.getJSONArray("lasttime");
                        orderInfo.setLeftday(lasttime.get(0) + "");
                        orderInfo.setLefthour(lasttime.get(1) + "");
                        // Rows are appended to orderlist in reply order, after the last row whose
                        // oid was sent as maxId. The existing adapter is not replaced.
                        orderlist.add(orderInfo);
                    }

                    // Notifies the current adapter instead of building a new one, so the list is
                    // not reset to a new adapter.
                    allClassifyListAdapter.notifyDataSetChanged();
                    head_allclassify_load_more.setVisibility(View.GONE);
                } else if (objectout.getString("status").equals("fail")) {
                    Toast.makeText(AllClassifyActivity.this, "加载到底了...", Toast.LENGTH_SHORT).show();
                    head_allclassify_load_more.setVisibility(View.GONE);
                } else if (objectout.getString("status").equals("network")) {
                    Toast.makeText(AllClassifyActivity.this, "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
                    head_allclassify_load_more.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(AllClassifyActivity.this, "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
                head_allclassify_load_more.setVisibility(View.GONE);
            }
        }
    }


    //显示分类下拉列表
    public void initclassifywindow() {
        // The popup has one list view for both toggles. Each call sets a fresh adapter over
        // firpoplist and replaces the item click listener, so the listener always matches the list
        // being shown.
        popupwindow_layout.setVisibility(View.VISIBLE);
        // Zero divider height and zero scroll bar size are set each time, because the same list
        // view is also configured by inittimewindow.
        popupwindow_listview.setDividerHeight(0);
        popupwindow_listview.setScrollBarSize(0);
        popWinFirListAdapter = new PopWinFirListAdapter(AllClassifyActivity.this, firpoplist);
        popupwindow_listview.setAdapter(popWinFirListAdapter);

        popupwindow_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Any pick closes the category header, whether or not the choice changed.
                head_allclassify_classify.setTextColor(getResources().getColor(R.color.half_black));
                head_allclassify_classifytriangle.setBackgroundResource(R.drawable.positive_triangle);
                head_allclassify_classifytriangle.setTag(TRIANGLEDOWN);
                // Picking the current category only closes the popup. A different pick moves the
                // selected flag, updates the title and header, and reloads with code 1 while
                // keeping the current time index.
                if (classifyselected != position) {
                    firpoplist.get(classifyselected).setSelected(false);
                    firpoplist.get(position).setSelected(true);
                    classifyselected = position;
                    allclassify_title.setText(firpoplist.get(classifyselected).getCname());
                    head_allclassify_classify.setText(firpoplist.get(classifyselected).getCname());
                    // The reload replaces the rows through getcontent. Load-more requests after
                    // this use the new category name.
                    Client.getInstance().getService(
                            new MyThread(AllClassifyActivity.this, handler, "work_timeline_two?type=" +
                                    firpoplist.get(classifyselected).getCname() + "&time=" +
                                    secondpoplist.get(timeselected).getTname(), 1, 0)
                    );
                    popupwindow_layout.setVisibility(View.GONE);
                } else {
                    popupwindow_layout.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Shows the shared popup with the time options, in the same way as initclassifywindow, but
     * over secondpoplist.
     */
    public void inittimewindow() {
        popupwindow_layout.setVisibility(View.VISIBLE);
        popupwindow_listview.setDividerHeight(0);
        popupwindow_listview.setScrollBarSize(0);
        popWinSecListAdapter = new PopWinSecListAdapter(AllClassifyActivity.this, secondpoplist);
        popupwindow_listview.setAdapter(popWinSecListAdapter);

        popupwindow_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Any pick closes the time header and resets its arrow tag to DOWN.
                head_allclassify_time.setTextColor(getResources().getColor(R.color.half_black));
                head_allclassify_timetriangle.setBackgroundResource(R.drawable.positive_triangle);
                head_allclassify_timetriangle.setTag(TRIANGLEDOWN);
                // Choosing the current time option only closes the popup. A new choice moves the
                // selected flag, relabels the header and reloads with code 1 under the current
                // category.
                if (timeselected != position) {
                    secondpoplist.get(timeselected).setSelected(false);
                    secondpoplist.get(position).setSelected(true);
                    timeselected = position;
                    head_allclassify_time.setText(secondpoplist.get(timeselected).getTname());

                    Client.getInstance().getService(
                            new MyThread(AllClassifyActivity.this, handler, "work_timeline_two?type=" +
                                    firpoplist.get(classifyselected).getCname() +
                                    "&time=" + secondpoplist.get(timeselected).getTname(), 1, 0)
                    );

                    // Sets a new adapter over the updated flags before hiding the popup. The next
                    // time the popup opens, inittimewindow builds another adapter anyway.
                    popWinSecListAdapter = new PopWinSecListAdapter(AllClassifyActivity.this, secondpoplist);
                    popupwindow_listview.setAdapter(popWinSecListAdapter);
                    popupwindow_layout.setVisibility(View.GONE);
                } else {
                    popupwindow_layout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The activity is also removed from the list held by MyApplication, after being added in
        // onCreate.
        super.onDestroy();
        MyApplication.getInstance().removeActivity(this);
        try {
            // Unregisters the receiver held by the list adapter. If no reply has created the
            // adapter yet, allClassifyListAdapter is null, and the catch lets onDestroy finish.
            unregisterReceiver(allClassifyListAdapter.allclassifylistBroadcastReceiver);
        } catch (NullPointerException e) {
            //适配器尚未创建时忽略
        }
    }

    /**
     * Hides the shared popup and returns true, so the touched view gets no further handling of the
     * event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        popupwindow_layout.setVisibility(View.GONE);
        return true;
    }
}
