/*
 * Shows the signed-in user's collected orders as a paged list, where each page arrives as a JSON
 * string through a Handler. onCreateView requests the first page, and getcontent turns that reply
 * into OrderInfo objects and builds the adapter. It also adds a footer row that holds a loading
 * spinner. When the footer scrolls into view and the list comes to rest, the scroll listener asks
 * for the next page using the last order's id, and loadmore appends that reply to the same list. A
 * tap on a row opens one of three detail screens, chosen by who published the order and whether
 * the current user is among its receivers.
 */
package com.evvolio.sxzb.my.activity;

import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.head.activity.OrderDetailActivity;
import com.evvolio.sxzb.head.model.OrderInfo;
import com.evvolio.sxzb.main.home.Client;
import com.evvolio.sxzb.main.home.MyContext;
import com.evvolio.sxzb.main.home.MyThread;
import com.evvolio.sxzb.my.adapter.CollectionListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏
 */
public class MyCollection_F extends Fragment {

    /**
     * Footer row, inflated once in initview and attached after the first page arrives; load_more
     * is the spinner inside it, shown only while a page request is pending.
     */
    private View moreview;
    private RelativeLayout load_more;
    private ListView myorders_mycollection_listview;
    private Handler handler;
    private SharedPreferences sharedPreferences;
    private CollectionListAdapter collectionListAdapter;
    /**
     * Index of the last visible row, rewritten on every scroll; when it equals list.size() the
     * footer is on screen.
     */
    private int count;
    /**
     * Built fresh by getcontent and extended by loadmore; row position N maps to list index N, and
     * the footer sits at position list.size().
     */
    private List<OrderInfo> list;
    private boolean isloading = false; // a paging request is waiting for its reply

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.myorders_mycollection_f, null);
        sharedPreferences = MyContext.getInstance().getSharedPreferences();
        // Created on the main thread in onCreateView, so the parsing and view updates in
        // handleMessage run on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Replies that arrive after the fragment is detached are dropped, because
                // getActivity() and getResources() would no longer be usable.
                if (!isAdded()) return;
                super.handleMessage(msg);
                // The 1 or 2 passed to MyThread with each request selects the case here: 1 is the
                // first page, 2 is a following page.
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
        initview(view);
        // The first page is requested with the user id only and no maxId.
        Client.getInstance().getService(new MyThread(getActivity(), handler, "get_collection?uid=" + sharedPreferences.getString("uid", ""), 1, 0));
        // Listeners are attached after initview, because they use the ListView and spinner found
        // there.
        initlistener();
        return view;
    }

    public void initview(View view) {
        myorders_mycollection_listview = (ListView) view.findViewById(R.id.myorders_mycollection_listview);
        moreview = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_loading, null);
        load_more = (RelativeLayout) moreview.findViewById(R.id.load_more);
    }

    public void initlistener() {
        myorders_mycollection_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without this check, list.get(position) would be out of range for the footer row.
                if (position == list.size()) { // the loading footer
                    return;
                }
                // A logged-in publisher of the order goes to MyIssueContactActivity. A logged-in
                // receiver goes to MyReceiveDetailActivity. Everyone else goes to
                // OrderDetailActivity.
                if (sharedPreferences.getString("islogin", "").equals("login")) {
                    if (list.get(position).getUid().equals(sharedPreferences.getString("uid", ""))) {
                        Intent intent = new Intent(getActivity(), MyIssueContactActivity.class);
                        intent.putExtra("wid", list.get(position).getOid());
                        intent.putExtra("position", position);
                        intent.putExtra("from", "head");
                        getActivity().startActivity(intent);
                    } else {
                        // Scans the order's receiver ids (re_peopleid) for the current uid and
                        // stops at the first match.
                        boolean received = false;
                        for (int i = 0; i < list.get(position).getGet().size(); i++) {
                            if (list.get(position).getGet().get(i).equals(sharedPreferences.getString("uid", ""))) {
                                received = true;
                                break;
                            }
                        }
                        if (received) {
                            Intent intent = new Intent(getActivity(), MyReceiveDetailActivity.class);
                            intent.putExtra("wid", list.get(position).getOid());
                            getActivity().startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                            intent.putExtra("position", position);
                            intent.putExtra("wid", list.get(position).getOid());
                            getActivity().startActivity(intent);
                        }
                    }

                } else {
                    Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("wid", list.get(position).getOid());
                    getActivity().startActivity(intent);
                }
            }
        });

        myorders_mycollection_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Example: with 10 orders the footer is position 10; if firstVisibleItem is 5 and
                // 6 rows are visible, count is 10, so an idle stop fetches more. The isloading
                // flag blocks a second request until loadmore runs.
                if (count == list.size() && scrollState == SCROLL_STATE_IDLE && list.size() != 0 && !isloading) {
                    load_more.setVisibility(View.VISIBLE);
                    isloading = true;
                    // Paging is keyed by the oid of the last loaded order, sent as maxId. The
                    // request code 2 sends the reply to loadmore.
                    Client.getInstance().getService(new MyThread(getActivity(), handler, "get_collection?uid=" + sharedPreferences.getString("uid", "") + "&maxId=" + list.get(list.size() - 1).getOid(), 2, 0));
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible row 3 with 4 rows visible gives count 6, the index of the
                // bottom visible row.
                count = (firstVisibleItem + visibleItemCount) - 1;
            }
        });
    }


    public void getcontent(String result) {
        // Replaces any earlier list. A reply that is empty, not a success, or malformed leaves it
        // empty.
        list = new ArrayList<>();
        if (!result.equals("")) {
            String json = result;
            // Strips a leading byte-order mark, which would otherwise make the JSONObject parse
            // fail.
            if (json.startsWith("\ufeff")) {
                json = json.substring(1);
            }
            try {
                JSONObject jsonobject = new JSONObject(json);
                // The status field picks the branch: "success" builds the list, "fail" shows a
                // loaded-to-the-end toast, and "network" shows a slow-network toast. Any other
                // value does nothing.
                if (jsonobject.getString("status").equals("success")) {
                    JSONArray dataArrays = jsonobject.getJSONArray("data");
                    // "data" is an array of arrays, and both loops flatten it into one list in
                    // order.
                    for (int i = 0; i < dataArrays.length(); i++) {
                        JSONArray data = dataArrays.getJSONArray(i);
                        for (int j = 0; j < data.length(); j++) {
                            JSONObject item = data.getJSONObject(j);
                            OrderInfo orderinfo = new OrderInfo();
                            orderinfo.setOid(item.getString("wid"));
                            orderinfo.setUid(item.getString("userid"));
                            orderinfo.setUsername(item.getString("uname"));
                            orderinfo.setUserimage(item.getString("headimg"));
                            orderinfo.setIssuetime(item.getString("creattime"));
                            orderinfo.setCity(item.getString("address"));
                            orderinfo.setTitle(item.getString("title"));
                            JSONArray co_peopleidarr = item.getJSONArray("co_peopleid");
                            List<String> co_peopleid = new ArrayList<>();
                            for (int k = 0; k < co_peopleidarr.length(); k++) {
                                co_peopleid.add(co_peopleidarr.get(k).toString());
                            }
                            orderinfo.setCollection(co_peopleid);
                            JSONArray re_peopleidarr = item.getJSONArray("re_peopleid");
                            List<String> re_peopleid = new ArrayList<>();
                            for (int k = 0; k < re_peopleidarr.length(); k++) {
                                re_peopleid.add(re_peopleidarr.get(k).toString());
                            }
                            orderinfo.setGet(re_peopleid);
                            orderinfo.setMoney(item.getString("money"));
                            JSONArray lasttimearr = item.getJSONArray("lasttime");
                            // lasttime is read as a two-element array: index 0 fills the days left
                            // and index 1 fills the hours left.
                            orderinfo.setLeftday(lasttimearr.get(0) + "");
                            orderinfo.setLefthour(lasttimearr.get(1) + "");
                            list.add(orderinfo);
                        }
                    }
                    // The footer is added before setAdapter, which older ListView versions
                    // require. Its position then equals list.size().
                    myorders_mycollection_listview.addFooterView(moreview);
                    myorders_mycollection_listview.setDivider(getResources().getDrawable(R.drawable.head_listview_divider));
                    collectionListAdapter = new CollectionListAdapter(getActivity(), list);
                    myorders_mycollection_listview.setAdapter(collectionListAdapter);
                    collectionListAdapter.setListView(myorders_mycollection_listview);
                    // The spinner stays hidden until the scroll listener shows it for a page
                    // request.
                    load_more.setVisibility(View.GONE);
                } else if (jsonobject.getString("status").equals("fail")) {
                    Toast.makeText(getActivity(), "加载到底了...", Toast.LENGTH_SHORT).show();
                    load_more.setVisibility(View.GONE);
                } else if (jsonobject.getString("status").equals("network")) {
                    Toast.makeText(getActivity(), "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
                    load_more.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void loadmore(String result) {
        // Cleared first, so even an empty, failed or malformed reply lets the next idle scroll try
        // again.
        isloading = false;
        if (!result.equals("")) {
            String json = result;
            if (json.startsWith("\ufeff")) {
                json = json.substring(1);
            }
            try {
                JSONObject jsonobject = new JSONObject(json);
                // Parses each order with the same field mapping as getcontent, but appends to the
                // existing list instead of replacing it.
                if (jsonobject.getString("status").equals("success")) {
                    JSONArray dataArrays = jsonobject.getJSONArray("data");
                    for (int i = 0; i < dataArrays.length(); i++) {
                        JSONArray data = dataArrays.getJSONArray(i);
                        for (int j = 0; j < data.length(); j++) {
                            JSONObject item = data.getJSONObject(j);
                            OrderInfo orderinfo = new OrderInfo();
                            orderinfo.setOid(item.getString("wid"));
                            orderinfo.setUid(item.getString("userid"));
                            orderinfo.setUsername(item.getString("uname"));
                            orderinfo.setUserimage(item.getString("headimg"));
                            orderinfo.setIssuetime(item.getString("creattime"));
                            orderinfo.setCity(item.getString("address"));
                            orderinfo.setTitle(item.getString("title"));
                            JSONArray co_peopleidarr = item.getJSONArray("co_peopleid");
                            List<String> co_peopleid = new ArrayList<>();
                            for (int k = 0; k < co_peopleidarr.length(); k++) {
                                co_peopleid.add(co_peopleidarr.get(k).toString());
                            }
                            orderinfo.setCollection(co_peopleid);

                            JSONArray re_peopleidarr = item.getJSONArray("re_peopleid");
                            List<String> re_peopleid = new ArrayList<>();
                            for (int k = 0; k < re_peopleidarr.length(); k++) {
                                re_peopleid.add(re_peopleidarr.get(k).toString());
                            }
                            orderinfo.setGet(re_peopleid);
                            orderinfo.setMoney(item.getString("money"));
                            JSONArray lasttimearr = item.getJSONArray("lasttime");
                            orderinfo.setLeftday(lasttimearr.get(0) + "");
                            orderinfo.setLefthour(lasttimearr.get(1) + "");
                            list.add(orderinfo);
                        }

                    }
                    // Notifies the adapter so the rows just appended to list are drawn below the
                    // earlier ones.
                    collectionListAdapter.notifyDataSetChanged();
                    load_more.setVisibility(View.GONE);
                } else if (jsonobject.getString("status").equals("fail")) {
                    Toast.makeText(getActivity(), "加载到底了...", Toast.LENGTH_SHORT).show();
                    load_more.setVisibility(View.GONE);
                } else if (jsonobject.getString("status").equals("network")) {
                    Toast.makeText(getActivity(), "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
                    load_more.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any queued replies so handleMessage does not run after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        try {
            // The receiver belongs to the adapter; when no first page was ever parsed,
            // collectionListAdapter is null and the resulting exception is swallowed.
            getActivity().unregisterReceiver(collectionListAdapter.collectionlistBroadcastReceiver);
        } catch (NullPointerException e) {
            // adapter was never created
        }
    }
}
