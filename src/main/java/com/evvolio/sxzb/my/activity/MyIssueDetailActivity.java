/*
 * Shows the detail of one published work item, identified by the "wid" string extra on the
 * launching intent. On create the screen binds its views, asks Client to run a MyThread request
 * for "work_one?wid=..." with the handler, and wires the back button, avatar tap and
 * pull-to-refresh. The handler sends messages whose what is 1 to getcontent, which parses the JSON
 * reply, fills the text views and image grid, and always stops the refresh spinner.
 * Pull-to-refresh sends the same request again, so a refresh goes through the same parse path as
 * the first load.
 */
package com.evvolio.sxzb.my.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.Client;
import com.evvolio.sxzb.main.home.MyApplication;
import com.evvolio.sxzb.main.home.MyContext;
import com.evvolio.sxzb.main.home.MyThread;
import com.evvolio.sxzb.my.adapter.ImageGridViewAdapter;
import com.evvolio.sxzb.my.perinfo.PersonalInfoActivity;
import com.evvolio.sxzb.my.setting.model.ImageItem;
import com.evvolio.sxzb.my.setting.showbigpicture.ShowbigpicActivity;
import com.evvolio.sxzb.util.VerticalSwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyIssueDetailActivity extends Activity {
    private LinearLayout myissue_detail_include;
    private VerticalSwipeRefreshLayout myissue_detail_refresh_layout;
    private ImageView myissue_finish_headimage;
    private TextView myissue_finish_name;
    private TextView myissue_finish_time;
    private TextView myissue_finish_money;
    private TextView myissue_finish_lefttime;
    private TextView myissue_finish_finishtime;
    private TextView myissue_finish_code;
    private TextView myissue_finish_title;
    private TextView myissue_finish_discription;
    private TextView myissue_finish_contactname;
    private TextView myissue_finish_contactphone;
    private TextView myissue_finish_contactplace;
    private TextView myissue_finish_contactaddress;
    private GridView myissue_finish_gtidview;
    private LinearLayout myissue_detail_back;

    private SharedPreferences sharedPreferences;
    /**
     * Created in onCreate before initdate runs, because the request built there needs it to
     * deliver the reply back to getcontent.
     */
    private Handler handler;
    /**
     * Poster id taken from the "userid" of the last parsed item; it stays null until a reply
     * parses, so an early avatar tap passes a null "uid" extra.
     */
    private String uid;
    /**
     * Replaced with a new adapter on every parsed item, including on each refresh.
     */
    private ImageGridViewAdapter imageGridViewAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myissue_detail);
        // Registers this screen with the application object; onDestroy removes it again, so the
        // two calls must stay paired.
        MyApplication.getInstance().addActivity(this);
        sharedPreferences = MyContext.getInstance().getSharedPreferences();


        // Only a what value of 1 is acted on; msg.obj is turned into a string and handed to
        // getcontent, and any other code is ignored.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        getcontent(msg.obj.toString());
                        break;
                    default:
                        break;
                }
            }

        };

        // initview must come first because both initdate and initlistener use the views it looks
        // up.
        initview();
        initdate();
        initlistener();
    }

    public void initview() {
        myissue_detail_include = (LinearLayout) findViewById(R.id.myissue_detail_include);
        myissue_detail_refresh_layout = (VerticalSwipeRefreshLayout) findViewById(R.id.myissue_detail_refresh_layout);
        myissue_detail_back = (LinearLayout) findViewById(R.id.myissue_detail_back);

        // These views sit inside the included layout, so they are looked up on
        // myissue_detail_include rather than on the activity.
        myissue_finish_headimage = (ImageView) myissue_detail_include.findViewById(R.id.myissue_finish_headimage);
        myissue_finish_name = (TextView) myissue_detail_include.findViewById(R.id.myissue_finish_name);
        myissue_finish_time = (TextView) myissue_detail_include.findViewById(R.id.myissue_finish_time);
        myissue_finish_money = (TextView) myissue_detail_include.findViewById(R.id.myissue_finish_money);
        myissue_finish_lefttime = (TextView) myissue_detail_include.findViewById(R.id.myissue_finish_lefttime);
        myissue_finish_finishtime = (TextView) myissue_detail_include.findViewById(R.id.myissue_finish_finishtime);
        myissue_finish_code = (TextView) myissue_detail_include.findViewById(R.id.myissue_finish_code);
        myissue_finish_title = (TextView) myissue_detail_include.findViewById(R.id.myissue_finish_title);
        myissue_finish_discription = (TextView) myissue_detail_include.findViewById(R.id.myissue_finish_discription);
        myissue_finish_contactname = (TextView) myissue_detail_include.findViewById(R.id.myissue_finish_contactname);
        myissue_finish_contactphone = (TextView) myissue_detail_include.findViewById(R.id.myissue_finish_contactphone);
        myissue_finish_contactplace = (TextView) myissue_detail_include.findViewById(R.id.myissue_finish_contactplace);
        myissue_finish_contactaddress = (TextView) myissue_detail_include.findViewById(R.id.myissue_finish_contactaddress);
        myissue_finish_gtidview = (GridView) myissue_detail_include.findViewById(R.id.myissue_finish_gtidview);
    }

    public void initdate() {


                // If the intent has no "wid" extra, getStringExtra gives null and Java string
                // concatenation puts the literal text "null" into the request path.
                Client.getInstance().getService(new MyThread(MyIssueDetailActivity.this, handler, "work_one?wid="+getIntent().getStringExtra("wid"), 1, 0));

    }

    public void initlistener() {


        myissue_detail_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens the poster's profile with whatever uid the last parsed reply set.
        myissue_finish_headimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyIssueDetailActivity.this, PersonalInfoActivity.class);
                intent.putExtra("uid",uid);
                startActivity(intent);
            }
        });
        myissue_detail_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Sends the same request as initdate; getcontent later clears the refreshing state
                // on every branch.
                Client.getInstance().getService(new MyThread(MyIssueDetailActivity.this, handler, "work_one?wid="+getIntent().getStringExtra("wid"), 1, 0));

            }
        });
    }

    /**
     * Fills the screen from one reply string. Empty input, a parse error and each status value all
     * end by calling setRefreshing(false), so the spinner never stays on after a reply arrives.
     */
    public void getcontent(String result) {
        JSONObject object;
        String tempjs;
        // An empty result only stops the refresh indicator.
        if (!result.equals("")) {
            // strip a leading byte order mark before parsing
            if (result.startsWith("\ufeff")) {
                tempjs = result.substring(1);
            } else {
                tempjs = result;
            }
            try {
                JSONObject objectout = new JSONObject(tempjs);
                // getString throws JSONException when "status" is missing, which lands in the
                // catch block below.
                if (objectout.getString("status").equals("success")) {
                    JSONArray jsonArray = objectout.getJSONArray("data");

                    // Each element of "data" writes to the same single set of views, so when the
                    // array holds several items the last one is what stays on screen.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        object = jsonArray.getJSONObject(i);
                        uid=object.getString("userid");
                        ImageLoader.getInstance().displayImage(object.getString("headimg"),myissue_finish_headimage);
                        myissue_finish_name.setText(object.getString("uname"));
                        myissue_finish_time.setText(object.getString("creattime") + " 发布");
                        myissue_finish_money.setText("￥ " + object.getString("money"));

                        // "lasttime" must hold at least two entries; for example [3, 5] is shown
                        // as "3 天5 小时", that is 3 days and 5 hours. A shorter array throws
                        // JSONException.
                        JSONArray jsonlasttime = object.getJSONArray("lasttime");
                        myissue_finish_lefttime.setText(jsonlasttime.get(0) + " 天" + jsonlasttime.get(1) + " 小时");
                        myissue_finish_finishtime.setText(object.getString("endtime"));
                        myissue_finish_code.setText(object.getString("wid"));
                        myissue_finish_title.setText(object.getString("title"));
                        myissue_finish_discription.setText(object.getString("content"));
                        myissue_finish_contactname.setText(object.getString("cname"));
                        myissue_finish_contactphone.setText(object.getString("phone"));
                        myissue_finish_contactplace.setText(object.getString("address"));
                        myissue_finish_contactaddress.setText(object.getString("place"));


                        // Declared final because the grid's click listener below holds on to this
                        // list.
                        final List<ImageItem> imagelist = new ArrayList<ImageItem>();

                        JSONArray jsonArraypic = object.getJSONArray("pics");
                        // Every picture is marked "network" and keeps its "pic" value as
                        // sourcePath; an empty "pics" array leaves the grid empty.
                        for (int j = 0; j < jsonArraypic.length(); j++) {
                            JSONObject picobject = jsonArraypic.getJSONObject(j);
                            ImageItem imageItem = new ImageItem();
                            imageItem.sourcePath = picobject.getString("pic");
                            imageItem.type = "network";
                            imagelist.add(imageItem);
                        }
                        imageGridViewAdapter = new ImageGridViewAdapter(this,imagelist);
                        myissue_finish_gtidview.setAdapter(imageGridViewAdapter);

                        // The tapped position and the whole list are passed on, so the
                        // large-picture screen can start at the tapped image.
                        myissue_finish_gtidview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                Intent intent = new Intent(MyIssueDetailActivity.this, ShowbigpicActivity.class);
                                intent.putExtra("position", position);
                                // The cast works for the list itself because it is an ArrayList;
                                // sending it in the intent also needs ImageItem to be
                                // serializable.
                                intent.putExtra("showlist", (Serializable) imagelist);
                                startActivity(intent);
                            }

                        });





                    }

                } else if (objectout.getString("status").equals("fail")) {
                    // The "fail" status shows a toast meaning there is no content yet and leaves
                    // the earlier view contents as they were.
                    Toast.makeText(this, "暂无内容", Toast.LENGTH_SHORT).show();
                } else if (objectout.getString("status").equals("network")) {
                    // The "network" status shows a toast asking the user to check the network; any
                    // other status value shows nothing.
                    Toast.makeText(this, "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
                }
                myissue_detail_refresh_layout.setRefreshing(false);
            } catch (JSONException e) {
                // Also reached when any expected key is missing, so a partly filled screen is
                // possible if the exception comes midway through an item.
                e.printStackTrace();
                Toast.makeText(this, "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
                myissue_detail_refresh_layout.setRefreshing(false);
            }
        } else {
            // An empty reply changes nothing on screen and only ends the refresh.
            myissue_detail_refresh_layout.setRefreshing(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the addActivity call in onCreate.
        MyApplication.getInstance().removeActivity(this);
    }


}
