/*
 * Shows the work items of the person whose id is stored under the personid preference.
 * onCreateView finds the list view, then asks Client to run a MyThread request whose reply reaches
 * the Handler. getcontent turns the reply's data array into OrderInfo objects and binds them to a
 * HeadListAdapter. The id is read once, when the view is created, so it must already be in the
 * preferences at that point.
 */
package com.evvolio.sxzb.my.perinfo;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.head.adapter.HeadListAdapter;
import com.evvolio.sxzb.head.model.OrderInfo;
import com.evvolio.sxzb.main.home.Client;
import com.evvolio.sxzb.main.home.MyContext;
import com.evvolio.sxzb.main.home.MyThread;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IssueInfo_F extends Fragment {

    private ListView listView;
    private Handler handler;
    private SharedPreferences sharedPreferences;
    private List<OrderInfo> orderlist;
    private String see="";
    private HeadListAdapter headListAdapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.perinfo_inssue_f,null);
        sharedPreferences= MyContext.getInstance().getSharedPreferences();
        // The handler only acts on what == 1, which carries the response text in obj. Other codes
        // are ignored, and so is a reply that comes after the fragment left its activity.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (!isAdded()) return;
                super.handleMessage(msg);
                switch (msg.what){
                    case 1:
                        getcontent(msg.obj.toString());
                        break;
                }
            }
        };

        initview(view);
        // Runs after initview, so listView is set before any reply can reach getcontent. A missing
        // personid leaves the userId value in the query empty.
        Client.getInstance().getService(new MyThread(getActivity(),handler,"get_personwork?userId="+sharedPreferences.getString("personid",""),1,0));
        return view;
    }


    public void initview(View view){
        listView= (ListView) view.findViewById(R.id.perinfo_issue_listview);
    }


    public void getcontent(String result){
        // A new list is made on every reply. When result is null, or a JSONException is thrown, no
        // adapter is set and the list view keeps whatever it showed before.
        orderlist=new ArrayList<>();
        if(result!=null){
            try {
                // Strips a leading byte-order mark. Without this, the JSON parser rejects the text
                // because it must start with '{'.
                if (result.startsWith("\ufeff")) {
                    result = result.substring(1);
                }
                JSONArray data=new JSONObject(result).getJSONArray("data");//服务器回 {status,data}，同 MyIssue_F
                for(int i=0;i<data.length();i++){
                    JSONObject jsonObject=data.getJSONObject(i);
                    OrderInfo orderInfo=new OrderInfo();
                    // Each getString throws JSONException when its key is missing, which ends the
                    // whole parse, so one bad item drops every item.
                    orderInfo.setOid(jsonObject.getString("wid"));
                    orderInfo.setUid(jsonObject.getString("userid"));
                    orderInfo.setUsername(jsonObject.getString("uname"));
                    orderInfo.setUserimage(jsonObject.getString("headimg"));
                    orderInfo.setIssuetime(jsonObject.getString("creattime"));
                    orderInfo.setCity(jsonObject.getString("address"));
                    orderInfo.setTitle(jsonObject.getString("title"));
                    // Ids are stored as text, so a number such as 12 in the array becomes "12".
                    JSONArray co_peopleid=jsonObject.getJSONArray("co_peopleid");
                    List<String> co=new ArrayList<>();
                    for(int a=0;a<co_peopleid.length();a++){
                        co.add(co_peopleid.get(a).toString());
                    }
                    orderInfo.setCollection(co);
                    JSONArray re_peopleid=jsonObject.getJSONArray("re_peopleid");
                    List<String> re=new ArrayList<>();
                    for(int a=0;a<re_peopleid.length();a++){
                        re.add(re_peopleid.get(a).toString());
                    }
                    orderInfo.setGet(re);
                    orderInfo.setMoney(jsonObject.getString("money"));
                    // lasttime must hold at least two values: index 0 becomes the days left and
                    // index 1 the hours left, so [3,5] gives "3" and "5". A shorter array throws
                    // JSONException and ends the parse.
                    JSONArray lasttime=jsonObject.getJSONArray("lasttime");
                    orderInfo.setLeftday(lasttime.get(0)+"");
                    orderInfo.setLefthour(lasttime.get(1)+"");

                    orderlist.add(orderInfo);
                }
                listView.setDivider(getResources().getDrawable(R.drawable.head_listview_divider));
                headListAdapter=new HeadListAdapter(getActivity(),orderlist);
                listView.setAdapter(headListAdapter);
                // Called after setAdapter, handing the adapter the list view it is bound to.
                headListAdapter.setListView(listView);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
