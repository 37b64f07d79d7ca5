/*
 * Shows one task, picked by the "wid" intent extra, with its publisher's details, pictures and the
 * receiver's reply, and lets the user call or chat with the receiver and confirm completion.
 * onCreate builds a main-thread Handler. initdate and pull-to-refresh send a "receivemessage"
 * request tagged 1, and the handler routes message 1 to getcontent. The confirm button sends a
 * "finish" request tagged 2, and message 2 goes to judgeresult. getcontent fills uid, mobile and
 * style, which the click listeners then read. On a successful finish the page opens the evaluation
 * screen, broadcasts a change for the list position and closes.
 */
package com.evvolio.sxzb.my.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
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
import com.evvolio.sxzb.util.LoadingPopWin;
import com.evvolio.sxzb.util.VerticalSwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every network reply comes back through handler, so view updates and field writes all happen on
 * the main thread.
 */
public class MyIssueFinishActivity extends Activity {
    private LinearLayout myissue_finish_include,myissue_finish_back,myissue_finish_contactlayout,myissue_finish_dialoglayout,myissue_finish_surelayout;
    private VerticalSwipeRefreshLayout myissue_finish_refresh_layout;
    private ImageView myissue_finish_headimage,myissue_finish_receive_image;
    private TextView myissue_finish_name,myissue_finish_time,myissue_finish_money,myissue_finish_lefttime,myissue_finish_finishtime,myissue_finish_code
    ,myissue_finish_title,myissue_finish_discription,myissue_finish_contactname,myissue_finish_contactphone,
    myissue_finish_contactplace,myissue_finish_contactaddress,myissue_finish_receive_time,myissue_finish_receive_money,myissue_finish_receive_name,myissue_finish_message;
    private GridView myissue_finish_gtidview;
    private ImageGridViewAdapter imageGridViewAdapter;
    private View myissue_finish_view;

    /**
     * Built in onCreate with no looper argument, so it binds to the main thread's looper and
     * handleMessage may touch views directly.
     */
    private Handler handler;
    /**
     * Created only when the finish request is sent. judgeresult dismisses it on a success, fail or
     * network reply, and on a parse error.
     */
    private LoadingPopWin loadingPopWin;
    private SharedPreferences sharedPreferences;
    /**
     * Publisher user id, taken from the last "res" entry. It stays "" until content loads, and a
     * head-image tap before then sends "" to PersonalInfoActivity.
     */
    private String uid="";
    /**
     * Receiver's mobile number, taken from the last reply entry. An empty value makes both contact
     * buttons show a toast instead of calling or chatting. A non-empty value is also used as the
     * RongIM chat target id.
     */
    private String mobile="";
    /**
     * Receiver's receive_style. "" means content has not loaded, and "1" means the receiver has
     * not confirmed, which blocks the finish request.
     */
    private String style="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myissue_finish);
        MyApplication.getInstance().addActivity(this);
        sharedPreferences=MyContext.getInstance().getSharedPreferences();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // msg.obj must be non-null here, since toString is called on it before
                        // getcontent can check for an empty reply.
                        getcontent(msg.obj.toString());
                        break;

                    case 2:
                        judgeresult(msg.obj.toString());
                        break;
                }
            }
        };
        // Order matters: initview must fill the view fields before initdate and initlistener use
        // them. handler is already built, so initdate can hand it to the first request.
        initview();
        initdate();
        initlistener();
    }
    public void initview(){
        myissue_finish_include=(LinearLayout)findViewById(R.id.myissue_finish_include);
        myissue_finish_refresh_layout=(VerticalSwipeRefreshLayout)findViewById(R.id.myissue_finish_refresh_layout);
        myissue_finish_back=(LinearLayout)findViewById(R.id.myissue_finish_back);
        myissue_finish_contactlayout=(LinearLayout)findViewById(R.id.myissue_finish_contactlayout);
        myissue_finish_dialoglayout=(LinearLayout)findViewById(R.id.myissue_finish_dialoglayout);
        myissue_finish_surelayout=(LinearLayout)findViewById(R.id.myissue_finish_surelayout);
        myissue_finish_receive_image=(ImageView)findViewById(R.id.myissue_finish_receive_image);
        myissue_finish_receive_time=(TextView)findViewById(R.id.myissue_finish_receive_time);
        myissue_finish_receive_money=(TextView)findViewById(R.id.myissue_finish_receive_money);
        myissue_finish_receive_name=(TextView)findViewById(R.id.myissue_finish_receive_name);
        myissue_finish_message=(TextView)findViewById(R.id.myissue_finish_message);
        myissue_finish_view=(View)findViewById(R.id.myissue_finish_view);

        // These fields are looked up inside the included layout rather than the whole content
        // view.
        myissue_finish_headimage=(ImageView)myissue_finish_include.findViewById(R.id.myissue_finish_headimage);
        myissue_finish_name=(TextView) myissue_finish_include.findViewById(R.id.myissue_finish_name);
        myissue_finish_time=(TextView) myissue_finish_include.findViewById(R.id.myissue_finish_time);
        myissue_finish_money=(TextView) myissue_finish_include.findViewById(R.id.myissue_finish_money);
        myissue_finish_lefttime=(TextView) myissue_finish_include.findViewById(R.id.myissue_finish_lefttime);
        myissue_finish_finishtime=(TextView) myissue_finish_include.findViewById(R.id.myissue_finish_finishtime);
        myissue_finish_code=(TextView) myissue_finish_include.findViewById(R.id.myissue_finish_code);
        myissue_finish_title=(TextView) myissue_finish_include.findViewById(R.id.myissue_finish_title);
        myissue_finish_discription=(TextView) myissue_finish_include.findViewById(R.id.myissue_finish_discription);
        myissue_finish_contactname=(TextView) myissue_finish_include.findViewById(R.id.myissue_finish_contactname);
        myissue_finish_contactphone=(TextView) myissue_finish_include.findViewById(R.id.myissue_finish_contactphone);
        myissue_finish_contactplace=(TextView) myissue_finish_include.findViewById(R.id.myissue_finish_contactplace);
        myissue_finish_contactaddress=(TextView) myissue_finish_include.findViewById(R.id.myissue_finish_contactaddress);
        myissue_finish_gtidview=(GridView)myissue_finish_include.findViewById(R.id.myissue_finish_gtidview);
    }
    public void initdate(){
        // The wid extra is joined straight into the query. If the extra is missing, Java string
        // concatenation produces "wid=null".
        Client.getInstance().getService(new MyThread(this, handler, "receivemessage?wid=" +getIntent().getStringExtra("wid"), 1, 0));
        myissue_finish_view.setFocusable(true);
        myissue_finish_view.setFocusableInTouchMode(true);
        myissue_finish_view.requestFocus();
    }
    public void initlistener(){
        myissue_finish_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyIssueFinishActivity.this.finish();
            }
        });
        myissue_finish_headimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(MyIssueFinishActivity.this, PersonalInfoActivity.class);
                intent.putExtra("uid",uid);
                startActivity(intent);
            }
        });
        myissue_finish_contactlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mobile is only non-empty after getcontent has read a reply entry, so tapping
                // before loading, or when there is no reply, only shows the toast.
                if(mobile.equals("")){
                    Toast.makeText(MyIssueFinishActivity.this,"暂时无法联系",Toast.LENGTH_SHORT).show();
                }else {
                    dialog();
                }
            }
        });
        myissue_finish_dialoglayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chat is opened only when the RongIM instance exists. The receiver's shown name,
                // trimmed, is passed as the chat title.
                if (RongIM.getInstance() != null) {
                    if(mobile.equals("")){
                        Toast.makeText(MyIssueFinishActivity.this,"暂时无法联系",Toast.LENGTH_SHORT).show();
                    }else {
                        RongIM.getInstance().startPrivateChat(MyIssueFinishActivity.this, mobile,  myissue_finish_receive_name.getText().toString().trim());
                    }
                }
            }
        });
        myissue_finish_surelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // style stays "" until content loads; a tap before then does nothing, so the
                // unconfirmed-receiver check below is not skipped.
                if(style.equals("")){
                    return;
                }
                if(style.equals("1")){
                    Toast.makeText(MyIssueFinishActivity.this,"接单人未确认",Toast.LENGTH_SHORT).show();
                }else {
                    // The popup is created after the request is posted. The reply is a message on
                    // the same main thread, so it cannot be handled before this click returns and
                    // loadingPopWin is set.
                    Client.getInstance().getService(new MyThread(MyIssueFinishActivity.this, handler, "finish?wid=" +getIntent().getStringExtra("wid"), 2, 0));
                    loadingPopWin=new LoadingPopWin(MyIssueFinishActivity.this,myissue_finish_back);
                }
            }
        });
        myissue_finish_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Repeats the initial load. getcontent clears the spinner on every path, including
                // an empty reply, a parse error or an unknown status.
                Client.getInstance().getService(new MyThread(MyIssueFinishActivity.this, handler, "receivemessage?wid=" +getIntent().getStringExtra("wid"), 1, 0));
            }
        });
    }
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定联系?");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // ACTION_CALL dials at once rather than opening the dialer. Without the CALL_PHONE
                // grant the tap closes the dialog and does nothing else, since no permission is
                // requested here.
                Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + mobile));
                if (ActivityCompat.checkSelfPermission(MyIssueFinishActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED){
                    startActivity(intent);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    /**
     * Fills the page from a "receivemessage" reply. An empty reply only stops the refresh
     * spinner.
     */
    public void getcontent(String result){
        if(!result.equals("")) {
            String json = result;
            // A leading byte-order mark is removed so the parser starts at the opening brace. The
            // same step is repeated in judgeresult.
            if (json.startsWith("\uFEFF")) {
                json = json.substring(1);
            }
            try {
                JSONObject jsonObject=new JSONObject(json);
                if(jsonObject.getString("status").equals("success")){
                    JSONObject data=jsonObject.getJSONObject("data");
                    JSONArray res=data.getJSONArray("res");
                    // Every entry writes into the same views, so with several entries the last one
                    // wins. An empty array leaves the publisher views and uid unchanged.
                    for(int i=0;i<res.length();i++){
                        JSONObject jsonObject1=res.getJSONObject(i);
                        uid=jsonObject1.getString("userid");
                        ImageLoader.getInstance().displayImage(jsonObject1.getString("headimg"),myissue_finish_headimage);
                        myissue_finish_name.setText(jsonObject1.getString("uname"));
                        myissue_finish_time.setText(jsonObject1.getString("creattime")+" 发布");
                        myissue_finish_money.setText("￥ "+jsonObject1.getString("money"));
                        JSONArray lasttime=jsonObject1.getJSONArray("lasttime");
                        // Index 0 is shown as days and index 1 as hours. For example, [2,5] gives
                        // "2 天5 小时". An array shorter than two throws JSONException, which ends in
                        // the catch toast.
                        myissue_finish_lefttime.setText(lasttime.get(0)+" 天"+lasttime.get(1)+" 小时");
                        myissue_finish_finishtime.setText(jsonObject1.getString("endtime"));
                        myissue_finish_code.setText(jsonObject1.getString("wid"));
                        myissue_finish_title.setText(jsonObject1.getString("title"));
                        myissue_finish_discription.setText(jsonObject1.getString("content"));
                        myissue_finish_contactname.setText(jsonObject1.getString("cname"));
                        myissue_finish_contactphone.setText(jsonObject1.getString("phone"));
                        myissue_finish_contactplace.setText(jsonObject1.getString("address"));
                        myissue_finish_contactaddress.setText(jsonObject1.getString("place"));

                        // A new list is built for each entry and kept final so the item listener
                        // below can capture it. The adapter is replaced rather than updated.
                        final List<ImageItem> imagelist = new ArrayList<>();
                        JSONArray pics=jsonObject1.getJSONArray("pics");
                        for (int j=0;j<pics.length();j++) {
                            JSONObject pic = pics.getJSONObject(j);
                            ImageItem imageItem=new ImageItem();
                            imageItem.sourcePath=pic.getString("pic");
                            imageItem.type="network";
                            imagelist.add(imageItem);
                        }
                        imageGridViewAdapter=new ImageGridViewAdapter(this,imagelist);
                        myissue_finish_gtidview.setAdapter(imageGridViewAdapter);
                        myissue_finish_gtidview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                Intent intent=new Intent(MyIssueFinishActivity.this,ShowbigpicActivity.class);
                                intent.putExtra("position",i);
                                // The viewer receives the tapped index and the whole list. The
                                // cast works because ArrayList is Serializable.
                                intent.putExtra("showlist",(Serializable)imagelist);
                                startActivity(intent);
                            }
                        });
                    }
                    // The nested "data" array holds the receiver's reply, and again the last entry
                    // wins. This is the only place mobile and style are set, so an empty array
                    // keeps their earlier values, "" on first load.
                    JSONArray info=data.getJSONArray("data");
                    for(int i=0;i<info.length();i++){
                        JSONObject jsonObject1=info.getJSONObject(i);
                        ImageLoader.getInstance().displayImage(jsonObject1.getString("headimg"),myissue_finish_receive_image);
                        myissue_finish_receive_name.setText(jsonObject1.getString("uname"));
                        myissue_finish_receive_time.setText(jsonObject1.getString("createtime")+" 发布");
                        myissue_finish_receive_money.setText(jsonObject1.getString("money"));
                        myissue_finish_message.setText( jsonObject1.getString("text"));
                        mobile=jsonObject1.getString("mobile");
                        // Once style is non-empty the confirm button acts: "1" shows a toast, and
                        // any other value sends the finish request.
                        style=jsonObject1.getString("receive_style");
                    }
                }
                else if(jsonObject.getString("status").equals("fail")){
                    Toast.makeText(this,"暂无内容",Toast.LENGTH_SHORT).show();
                }else if(jsonObject.getString("status").equals("network")){
                    Toast.makeText(this,"网络加载慢，请检查网络",Toast.LENGTH_SHORT).show();
                }
                // Reached for every status, including ones not matched above, so the spinner never
                // stays on after a parsed reply. Fields set before a missing key throws keep their
                // new values.
                myissue_finish_refresh_layout.setRefreshing(false);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this,"网络加载慢，请检查网络",Toast.LENGTH_SHORT).show();
                myissue_finish_refresh_layout.setRefreshing(false);
            }
        } else {
            myissue_finish_refresh_layout.setRefreshing(false);
        }
    }

    /**
     * Handles the finish reply. loadingPopWin was set by the sure button before this can run. An
     * empty reply or an unknown status leaves the popup showing.
     */
    public void judgeresult(String result){
        // An empty reply does nothing here, so the loading popup stays on screen.
        if(!result.equals("")) {
            String json = result;
            if (json.startsWith("\uFEFF")) {
                json = json.substring(1);
            }
            try {
                JSONObject jsonObject=new JSONObject(json);
                // Order on success: open evaluation, broadcast the change, dismiss the popup, then
                // close this page. The popup is dismissed before finish so it does not outlive the
                // page.
                if(jsonObject.getString("status").equals("success")){
                    Toast.makeText(this,"确认成功",Toast.LENGTH_SHORT).show();
                    Intent intent=new Intent(this,MyIssueEvaluateActivity.class);
                    intent.putExtra("wid",getIntent().getStringExtra("wid"));
                    // The evaluation advances the row at this position when it is sent.
                    intent.putExtra("position",getIntent().getIntExtra("position",0));
                    startActivity(intent);
                    Intent broadcast=new Intent();
                    broadcast.setAction("action_issue");
                    broadcast.putExtra("position",getIntent().getIntExtra("position",0));
                    // Listeners for "action_issue" receive the list position with type "change".
                    // Both use the same default of 0 as the evaluation intent.
                    broadcast.putExtra("type","change");
                    sendBroadcast(broadcast);
                    loadingPopWin.dismiss();
                    finish();
                }
                else if(jsonObject.getString("status").equals("fail")){
                    Toast.makeText(this,"确认失败",Toast.LENGTH_SHORT).show();
                    loadingPopWin.dismiss();
                }else if(jsonObject.getString("status").equals("network")){
                    Toast.makeText(this,"网络加载慢，请检查网络",Toast.LENGTH_SHORT).show();
                    loadingPopWin.dismiss();
                }
            } catch (JSONException e) {
                // A reply that cannot be parsed is reported as a failed confirmation rather than a
                // network problem, unlike getcontent.
                e.printStackTrace();
                Toast.makeText(this,"确认失败",Toast.LENGTH_SHORT).show();
                loadingPopWin.dismiss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry that onCreate added to MyApplication, so each add is paired with one
        // remove.
        MyApplication.getInstance().removeActivity(this);
    }
}
