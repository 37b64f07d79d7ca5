/*
 * Shows the signed-in user's payment records in a paged list. onCreate builds a Handler for server
 * replies, then initdata asks for the first page and initlistener wires the back, item and scroll
 * listeners. The first reply goes to getcontent, which builds the list, adds the loading footer
 * and sets the adapter. Later pages are requested when scrolling stops on the footer, and their
 * replies go to loadmore, which appends to the same list. The fields list, page and isloading are
 * shared by these steps, so getcontent must have built list before the scroll-state and item-click
 * listeners read it.
 */
package com.evvolio.sxzb.my.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.Client;
import com.evvolio.sxzb.main.home.MyApplication;
import com.evvolio.sxzb.main.home.MyContext;
import com.evvolio.sxzb.main.home.MyThread;
import com.evvolio.sxzb.my.adapter.TransrecordListAdapter;
import com.evvolio.sxzb.my.model.TransRecordInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactRecordActivity extends Activity {

    private LinearLayout transactrecord_back;
    private ListView transactrecord_listview;

    private Handler handler;
    private SharedPreferences sharedPreferences;

    /**
     * Rows shown by the adapter. getcontent replaces it with a new list and loadmore appends to
     * it; the item-click and scroll listeners compare positions against its size.
     */
    private List<TransRecordInfo> list;

    /**
     * Index of the last visible row, kept up to date by onScroll for the load-more check.
     */
    private int count;
    /**
     * Page number sent with the next load-more request. It starts at 1 and grows only after a
     * successful loadmore, so a fail or network reply makes the next scroll ask for the same page
     * again.
     */
    private int page=1;
    private boolean isloading = false; // a further page is on its way
    /**
     * Footer view, inflated once in initview. load_more inside it is shown while a page loads and
     * hidden once a reply is handled.
     */
    private RelativeLayout load_more;
    private View moreview;

    private TransrecordListAdapter transrecordListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactrecord);
        MyApplication.getInstance().addActivity(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        sharedPreferences=MyContext.getInstance().getSharedPreferences();
        // Replies are routed by msg.what: initdata's request passes 1 and the load-more request
        // passes 2, so case 1 builds the list and case 2 appends to it.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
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

        // initview must run first, because initlistener sets listeners on the views it finds.
        // initdata only queues the request; its reply is handled later through handler.
        initview();
        initdata();
        initlistener();
    }

    public void initview() {
        transactrecord_back = (LinearLayout) findViewById(R.id.transactrecord_back);

        transactrecord_listview = (ListView) findViewById(R.id.transactrecord_listview);

        moreview = LayoutInflater.from(this).inflate(R.layout.dialog_loading, null);
        load_more = (RelativeLayout) moreview.findViewById(R.id.load_more);
    }

    public void initdata() {
        // uid comes from shared preferences and defaults to an empty string. No page parameter is
        // sent with this first request.
        Client.getInstance().getService(new MyThread(this, handler, "payrecord?id="+sharedPreferences.getString("uid",""),1,0));
    }

    public void initlistener() {
        transactrecord_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        transactrecord_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == list.size()) { // the loading footer
                    return;
                }
                Intent intent = new Intent(TransactRecordActivity.this,TransRecordDetailActivity.class);
                Bundle bundle=new Bundle();
                // The tapped record goes to the detail screen as a Serializable extra under
                // "content". The footer sits after all record rows, which is why its position
                // equals list.size().
                bundle.putSerializable("content", (Serializable) list.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        transactrecord_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // count equals list.size() only when the footer row is the last visible row, and
                // the scroll state is idle. So a request goes out when scrolling stops with
                // the footer in view, unless the one before is still on its way.
                if (count == list.size() && scrollState == SCROLL_STATE_IDLE && !isloading) {
                    load_more.setVisibility(View.VISIBLE);
                    // isloading is set before the request goes out, so idle events that arrive
                    // while the reply is pending send nothing more. loadmore clears the flag on
                    // any reply.
                    isloading = true;
                    // Same endpoint as initdata plus the page number, with what 2 so the reply
                    // reaches loadmore.
                    Client.getInstance().getService(new MyThread(TransactRecordActivity.this, handler, "payrecord?id="+sharedPreferences.getString("uid","")+"&page="+page, 2, 0));
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Example: firstVisibleItem 10 and visibleItemCount 6 give count 15, the index of
                // the last visible row. With 15 records, that row is the footer.
                count = firstVisibleItem + visibleItemCount - 1;
            }
        });
    }

    public void getcontent(String result){
        // A fresh list is made on every call; the adapter built below holds it, and loadmore later
        // appends to this same instance. An empty result leaves it empty and sets no adapter.
        list=new ArrayList<TransRecordInfo>();
        if (!result.equals("")){
            String json=result;
            // A leading byte order mark is dropped so that parsing starts at the first JSON
            // character.
            if (json.startsWith("\uFEFF")){
                json=json.substring(1);
            }
            try {
                JSONObject jsonObject1=new JSONObject(json);
                // Only success, fail and network are handled; any other status does nothing and
                // leaves the footer as it is.
                if (jsonObject1.getString("status").equals("success")){
                    JSONArray data=jsonObject1.getJSONArray("data");
                    // Each data entry becomes one TransRecordInfo, with the amount and createtime
                    // keys filling money and time. getString throws on a missing key, which ends
                    // the whole parse in the catch below with no adapter set.
                    for (int i=0;i<data.length();i++) {
                        JSONObject object = data.getJSONObject(i);
                        TransRecordInfo transRecordInfo = new TransRecordInfo();
                        transRecordInfo.setPid(object.getString("pid"));
                        transRecordInfo.setWid(object.getString("wid"));
                        transRecordInfo.setMoney(object.getString("amount"));
                        transRecordInfo.setOrder_no(object.getString("order_no"));
                        transRecordInfo.setChannel(object.getString("channel"));
                        transRecordInfo.setTime(object.getString("createtime"));
                        transRecordInfo.setType(object.getString("type"));

                        JSONArray person = object.getJSONArray("person");
                        // Each person entry overwrites the name and head image, so with several
                        // entries the last one's values are kept. With none, they stay unset.
                        for (int j = 0; j < person.length(); j++) {
                            JSONObject person1 = person.getJSONObject(j);
                            transRecordInfo.setName(person1.getString("uname"));
                            transRecordInfo.setHeadimage(person1.getString("headimg"));
                            transRecordInfo.setTid(object.getString("uid"));
                        }


                        list.add(transRecordInfo);
                    }
                    // The footer is added before setAdapter, so the ListView places it after the
                    // records. load_more is then hidden until a load-more request shows it.
                    transactrecord_listview.addFooterView(moreview);
                    transrecordListAdapter=new TransrecordListAdapter(this,list);
                    transactrecord_listview.setAdapter(transrecordListAdapter);
                    load_more.setVisibility(View.GONE);


                }else if (jsonObject1.getString("status").equals("fail")){
                    Toast.makeText(this,"暂无内容",Toast.LENGTH_SHORT).show();
                    load_more.setVisibility(View.GONE);
                }else if (jsonObject1.getString("status").equals("network")){
                    Toast.makeText(this,"网络加载慢，请检查网络",Toast.LENGTH_SHORT).show();
                    load_more.setVisibility(View.GONE);
                }

            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    public void loadmore(String result){
        // Cleared before any parsing, so an empty or unparsable reply still lets the next idle
        // scroll try again.
        isloading = false;
        if (!result.equals("")){
            String json=result;
            if (json.startsWith("\uFEFF")){
                json=json.substring(1);
            }
            try {
                JSONObject jsonObject1=new JSONObject(json);
                if (jsonObject1.getString("status").equals("success")){
                    JSONArray data=jsonObject1.getJSONArray("data");
                    for (int i=0;i<data.length();i++) {
                        JSONObject object = data.getJSONObject(i);
                        TransRecordInfo transRecordInfo = new TransRecordInfo();
                        transRecordInfo.setPid(object.getString("pid"));
                        transRecordInfo.setWid(object.getString("wid"));
                        transRecordInfo.setMoney(object.getString("amount"));
                        transRecordInfo.setOrder_no(object.getString("order_no"));
                        transRecordInfo.setChannel(object.getString("channel"));
                        transRecordInfo.setTime(object.getString("createtime"));
                        transRecordInfo.setType(object.getString("type"));

                        JSONArray person = object.getJSONArray("person");
                        for (int j = 0; j < person.length(); j++) {
                            JSONObject person1 = person.getJSONObject(j);
                            transRecordInfo.setName(person1.getString("uname"));
                            transRecordInfo.setHeadimage(person1.getString("headimg"));
                            transRecordInfo.setTid(object.getString("uid"));
                        }


                        // Records are appended to the list the adapter already holds, so
                        // notifyDataSetChanged below is enough to show them.
                        list.add(transRecordInfo);
                    }
                    transrecordListAdapter.notifyDataSetChanged();
                    load_more.setVisibility(View.GONE);
                    // Incremented only here. If parsing throws partway, the records added so far
                    // stay in list, but the view is not notified and page is not advanced.
                    page++;

                }else if (jsonObject1.getString("status").equals("fail")){
                    // On a later page, a fail status is shown as having reached the end of the
                    // records.
                    Toast.makeText(this,"加载到底了...",Toast.LENGTH_SHORT).show();
                    load_more.setVisibility(View.GONE);
                }else if (jsonObject1.getString("status").equals("network")){
                    Toast.makeText(this,"网络加载慢，请检查网络",Toast.LENGTH_SHORT).show();
                    load_more.setVisibility(View.GONE);
                }

            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Takes this activity out of the app-wide registry that onCreate added it to.
        MyApplication.getInstance().removeActivity(this);
    }
}
