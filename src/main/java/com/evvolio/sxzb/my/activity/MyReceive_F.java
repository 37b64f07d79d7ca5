/*
 * Lists the tasks the current user has taken on, and loads further pages when the list is scrolled
 * to its end. onCreateView sends the first receive_people request, and getcontent (message 1)
 * builds the list, the footer and the adapter from the reply. Each later page uses the last item's
 * id as maxId, and loadmore (message 2) appends it. The scroll position kept in count and the
 * isloading flag together make sure only one page request is outstanding at a time. The adapter's
 * broadcast receiver is unregistered both when the view is rebuilt and when the fragment is
 * destroyed.
 */
package com.evvolio.sxzb.my.activity;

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
import com.evvolio.sxzb.my.adapter.MyReceiveListAdapter;
import com.evvolio.sxzb.my.model.MyIssueInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReceive_F extends Fragment {
    private Handler handler;
    private SharedPreferences sharedPreferences;
    private ListView myorders_myreceive_listview;
    /**
     * A footer row inflated once. Its load_more child is shown while a page request is in flight
     * and hidden when a reply is parsed.
     */
    private View moreview;
    private RelativeLayout load_more;//加载更多
    private int count;//最后一个可见项的位置
    /**
     * Created fresh in getcontent and appended to by loadmore. It is null until the first reply is
     * handled.
     */
    private List<MyIssueInfo> list;
    private MyReceiveListAdapter myReceiveListAdapter;
    private boolean isloading = false;//翻页请求未返回

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.myorders_myreceive_f, null);
        sharedPreferences = MyContext.getInstance().getSharedPreferences();

        handler = new Handler() {
            public void handleMessage(Message msg) {
                // Replies that arrive after the fragment is detached are dropped, because
                // getcontent and loadmore call getActivity and getResources.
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

        try {
            // When the view is rebuilt, the previous adapter's receiver is unregistered before a
            // new adapter is made. On first creation the adapter field is null, and the resulting
            // NullPointerException is caught and ignored.
            if (myReceiveListAdapter.receiveBroadcastReceiver != null) {
                getActivity().unregisterReceiver(myReceiveListAdapter.receiveBroadcastReceiver);
            }
        } catch (NullPointerException e) {
        }

        initview(view);
        // The first page is requested without maxId; tag 1 routes the reply to getcontent.
        Client.getInstance().getService(new MyThread(getActivity(), handler, "receive_people?uid=" + sharedPreferences.getString("uid", ""), 1, 0));
        initlistener();

        return view;
    }

    public void initview(View view) {
        myorders_myreceive_listview = (ListView) view.findViewById(R.id.myorders_myreceive_listview);

        moreview = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_loading, null);
        load_more = (RelativeLayout) moreview.findViewById(R.id.load_more);
    }

    public void initlistener() {
        myorders_myreceive_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // count equals list.size() only when the footer is the last visible row; for
                // example, with 10 rows the footer sits at index 10. An empty list never pages.
                if (count == list.size() && scrollState == SCROLL_STATE_IDLE && list.size() != 0 && !isloading) {
                    load_more.setVisibility(View.VISIBLE);
                    isloading = true;
                    // The next page is keyed by the id of the last loaded item. isloading stays
                    // true until loadmore runs, which blocks repeat requests while this one is in
                    // flight.
                    Client.getInstance().getService(new MyThread(getActivity(), handler, "receive_people?uid=" + sharedPreferences.getString("uid", "") + "&maxId=" + list.get(list.size() - 1).getId(), 2, 0));
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Index of the last visible row, counting the footer. For example, first 3 and
                // visible 8 give 10.
                count = firstVisibleItem + visibleItemCount - 1;
            }
        });
    }


    /**
     * Replaces list with a new empty one before parsing, so after an empty or failed reply the
     * scroll check sees size 0 and never pages.
     */
    public void getcontent(String result) {
        list = new ArrayList<>();
        if (!result.equals("")) {
            String resultString = result;
            //要单独处理含有BOM头的这类字符串
            if (resultString.startsWith("\uFEFF")) {
                resultString = resultString.substring(1);
            }
            try {
                JSONObject jobj = new JSONObject(resultString);
                if (jobj.getString("status").equals("success")) {
                    JSONArray jsonArray = jobj.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        MyIssueInfo myIssueInfo = new MyIssueInfo();
                        myIssueInfo.setId(jsonObject.getString("id"));
                        myIssueInfo.setWid(jsonObject.getString("wid"));
                        myIssueInfo.setUid(jsonObject.getString("userid"));
                        myIssueInfo.setHeadimg(jsonObject.getString("headimg"));
                        myIssueInfo.setUname(jsonObject.getString("uname"));
                        myIssueInfo.setCreattime(jsonObject.getString("creattime"));
                        myIssueInfo.setMoney(jsonObject.getString("money"));
                        myIssueInfo.setAddress(jsonObject.getString("address"));
                        myIssueInfo.setTitle(jsonObject.getString("title"));
                        myIssueInfo.setStyle(jsonObject.getString("receive_style"));

                        list.add(myIssueInfo);
                    }

                    // The footer is added before setAdapter, the order that older ListView
                    // versions require for footers.
                    myorders_myreceive_listview.addFooterView(moreview);
                    myorders_myreceive_listview.setDivider(getResources().getDrawable(R.drawable.head_listview_divider));
                    myReceiveListAdapter = new MyReceiveListAdapter(getActivity(), list);
                    myorders_myreceive_listview.setAdapter(myReceiveListAdapter);
                    // The adapter is handed the list view after setAdapter, so it receives a view
                    // that is already showing its rows.
                    myReceiveListAdapter.setListView(myorders_myreceive_listview);

                    load_more.setVisibility(View.GONE);
                } else if (jobj.getString("status").equals("fail")) {
                    Toast.makeText(getActivity(), "加载到底了...", Toast.LENGTH_SHORT).show();
                    load_more.setVisibility(View.GONE);
                } else if (jobj.getString("status").equals("network")) {
                    Toast.makeText(getActivity(), "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
                    load_more.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void loadmore(String result) {
        // isloading is cleared before anything else, so any reply, even an empty or unparsable
        // one, allows the next page request.
        isloading = false;
        if (!result.equals("")) {
            String resultString = result;
            //要单独处理含有BOM头的这类字符串
            if (resultString.startsWith("\uFEFF")) {
                resultString = resultString.substring(1);
            }
            try {
                JSONObject jobj = new JSONObject(resultString);
                if (jobj.getString("status").equals("success")) {
                    JSONArray jsonArray = jobj.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        MyIssueInfo myIssueInfo = new MyIssueInfo();
                        myIssueInfo.setId(jsonObject.getString("id"));
                        myIssueInfo.setWid(jsonObject.getString("wid"));
                        myIssueInfo.setUid(jsonObject.getString("userid"));
                        myIssueInfo.setHeadimg(jsonObject.getString("headimg"));
                        myIssueInfo.setUname(jsonObject.getString("uname"));
                        myIssueInfo.setCreattime(jsonObject.getString("creattime"));
                        myIssueInfo.setMoney(jsonObject.getString("money"));
                        myIssueInfo.setAddress(jsonObject.getString("address"));
                        myIssueInfo.setTitle(jsonObject.getString("title"));
                        myIssueInfo.setStyle(jsonObject.getString("receive_style"));

                        // Appends to the same list object the adapter was built with, so
                        // notifyDataSetChanged below is enough to show the new rows.
                        list.add(myIssueInfo);
                    }

                    myReceiveListAdapter.notifyDataSetChanged();

                    load_more.setVisibility(View.GONE);
                } else if (jobj.getString("status").equals("fail")) {
                    // A fail status shows a toast and hides the loading row, and list keeps its
                    // current items.
                    Toast.makeText(getActivity(), "加载到底了...", Toast.LENGTH_SHORT).show();
                    load_more.setVisibility(View.GONE);
                } else if (jobj.getString("status").equals("network")) {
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
        try {
            // Unregisters the adapter's receiver when the fragment is destroyed. If no list was
            // ever built, the adapter is null and the NullPointerException is caught and ignored.
            getActivity().unregisterReceiver(myReceiveListAdapter.receiveBroadcastReceiver);
        } catch (NullPointerException e) {
        }
    }
}
