/*
 * Shows one posted work item fetched from the server by the "wid" intent extra, and lets the user
 * chat with the poster, phone the contact, report the item, or submit a quote for it. onCreate
 * builds a main-thread Handler, then initview binds the views, initdate sends the work_one request
 * and initlistener wires the buttons. Server replies come back through the Handler: what 1 goes to
 * getcontent, which fills the screen and the fields posteruid, name, phone and contactphone, and
 * what 2 goes to judgeresult, which handles the quote reply. The contact, chat and quote actions
 * first check the "islogin" and "power" entries in the shared preferences.
 */
package com.evvolio.sxzb.head.activity;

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
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.MyApplication;
import com.evvolio.sxzb.main.home.MyContext;
import com.evvolio.sxzb.main.login.LoginActivity;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each network call is handed to Client with this activity's handler and a number that matches one
 * of the handler's switch cases, so every reply is handled on the main thread.
 */
public class OrderDetailActivity extends Activity {

    private LinearLayout orderdetail_back;
    private VerticalSwipeRefreshLayout orderdetail_refresh_layout;
    private LinearLayout orderdetail_contactlayout;
    private LinearLayout orderdetail_dialoglayout;
    private LinearLayout orderdetail_surelayout;
    private ImageView orderdetail_headimage;
    private TextView orderdetail_report;
    private TextView orderdetail_name;
    private TextView orderdetail_time;
    private TextView orderdetail_money;
    private TextView orderdetail_lefttime;
    private TextView orderdetail_finishtime;
    private TextView orderdetail_code;
    private TextView orderdetail_title;
    private TextView orderdetail_discription;
    private TextView orderdetail_contactname;
    private TextView orderdetail_contactphone;
    private TextView orderdetail_contactplace;
    private TextView orderdetail_contactaddress;
    private EditText orderdetail_inputmoney;
    private EditText orderdetail_inputsay;
    private View orderdetail_view;
    private GridView orderdetail_gtidview;
    private LoadingPopWin loadingPopWin;
    private Handler handler;
    /**
     * Set from "userid" in getcontent and passed on to the report and profile screens.
     */
    private String posteruid="";
    private String uid="";
    /**
     * The poster's "mobile" value, used as the target id of the RongIM private chat; name is used
     * as the chat title.
     */
    private String phone = "";
    private String name = "";
    /**
     * The full, unmasked "phone" value from the last load, dialed by dialog() even when the screen
     * shows a masked copy.
     */
    private String contactphone = "";
    private SharedPreferences sharedPreferences;
    private ImageGridViewAdapter imageGridViewAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.head_orderdetail);
        // Registers with the application-wide activity list; onDestroy removes the same entry.
        MyApplication.getInstance().addActivity(this);
        sharedPreferences=MyContext.getInstance().getSharedPreferences();
        // Created before initdate runs because initdate passes this handler to the first request.
        // A no-argument Handler binds to the creating thread's looper, here the main thread, so
        // both result methods may touch views.
        handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        getcontent(msg.obj.toString());
                        break;
                    case 2:
                        judgeresult(msg.obj.toString());
                        break;
                }
            }
        };
        // The order matters: initdate needs orderdetail_view from initview, and the listeners need
        // the views bound.
        initview();
        initdate();
        initlistener();
    }

    public void initview() {
        orderdetail_refresh_layout = (VerticalSwipeRefreshLayout) findViewById(R.id.orderdetail_refresh_layout);
        orderdetail_back = (LinearLayout) findViewById(R.id.orderdetail_back);
        orderdetail_contactlayout = (LinearLayout) findViewById(R.id.orderdetail_contactlayout);
        orderdetail_dialoglayout = (LinearLayout) findViewById(R.id.orderdetail_dialoglayout);
        orderdetail_surelayout = (LinearLayout) findViewById(R.id.orderdetail_surelayout);
        orderdetail_headimage = (ImageView) findViewById(R.id.orderdetail_headimage);
        orderdetail_report = (TextView) findViewById(R.id.orderdetail_report);
        orderdetail_name = (TextView) findViewById(R.id.orderdetail_name);
        orderdetail_time = (TextView) findViewById(R.id.orderdetail_time);
        orderdetail_money = (TextView) findViewById(R.id.orderdetail_money);
        orderdetail_lefttime = (TextView) findViewById(R.id.orderdetail_lefttime);
        orderdetail_finishtime = (TextView) findViewById(R.id.orderdetail_finishtime);
        orderdetail_code = (TextView) findViewById(R.id.orderdetail_code);
        orderdetail_title = (TextView) findViewById(R.id.orderdetail_title);
        orderdetail_discription = (TextView) findViewById(R.id.orderdetail_discription);
        orderdetail_contactname = (TextView) findViewById(R.id.orderdetail_contactname);
        orderdetail_contactphone = (TextView) findViewById(R.id.orderdetail_contactphone);
        orderdetail_contactplace = (TextView) findViewById(R.id.orderdetail_contactplace);
        orderdetail_contactaddress = (TextView) findViewById(R.id.orderdetail_contactaddress);
        orderdetail_inputmoney = (EditText) findViewById(R.id.orderdetail_inputmoney);
        orderdetail_inputsay = (EditText) findViewById(R.id.orderdetail_inputsay);
        orderdetail_view = (View) findViewById(R.id.orderdetail_view);
        orderdetail_gtidview = (GridView) findViewById(R.id.orderdetail_gtidview);
    }

    public void initdate() {
        // The work id comes only from the launching intent; the number 1 matches the handler case
        // that calls getcontent. The same request is rebuilt on pull-to-refresh.
        com.evvolio.sxzb.main.home.Client.getInstance().getService(new com.evvolio.sxzb.main.home.MyThread(this, handler, "work_one?wid="+getIntent().getStringExtra("wid"), 1, 0));
        // Moving focus to this plain view keeps it away from the two input fields when the screen
        // opens.
        orderdetail_view.setFocusable(true);
        orderdetail_view.setFocusableInTouchMode(true);
        orderdetail_view.requestFocus();
    }

    public void initlistener() {
        // Back simply closes the screen without any result or broadcast.
        orderdetail_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        orderdetail_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderDetailActivity.this, ReportActivity.class);
                // posteruid holds the "userid" of the last loaded entry and stays empty until a load
                // succeeds.
                intent.putExtra("oid",posteruid);
                intent.putExtra("wid",getIntent().getStringExtra("wid"));
                startActivity(intent);
            }
        });
        orderdetail_headimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderDetailActivity.this, PersonalInfoActivity.class);
                // The same posteruid is passed here under the key "uid".
                intent.putExtra("uid",posteruid);
                startActivity(intent);
            }
        });
        orderdetail_contactlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three action buttons share one gate: a user not logged in is sent to
                // LoginActivity, "power" "1" gets a toast, "power" "2" may proceed, and any other
                // value gets a different toast.
                if (sharedPreferences.getString("islogin", "").equals("login")) {
                    if (sharedPreferences.getString("power", "").equals("1")) {
                        Toast.makeText(OrderDetailActivity.this, "认证中...", Toast.LENGTH_SHORT).show();
                    } else if (sharedPreferences.getString("power", "").equals("2")) {
                        dialog();
                    } else {
                        Toast.makeText(OrderDetailActivity.this, "未认证", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent intent = new Intent(OrderDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        orderdetail_dialoglayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When RongIM has no instance the click does nothing at all, not even the login
                // redirect.
                if (RongIM.getInstance() != null) {
                    if (sharedPreferences.getString("islogin", "").equals("login")) {
                        if (sharedPreferences.getString("power", "").equals("1")) {
                            Toast.makeText(OrderDetailActivity.this, "认证中...", Toast.LENGTH_SHORT).show();
                        } else if (sharedPreferences.getString("power", "").equals("2")) {
                            // An empty contact phone text means no load has succeeded yet, so
                            // phone and name would still be empty and the chat is not opened.
                            if (orderdetail_contactphone.getText().toString().trim().equals("")) {
                                Toast.makeText(OrderDetailActivity.this, "暂时无法联系", Toast.LENGTH_SHORT).show();
                            } else {

                                RongIM.getInstance().startPrivateChat(OrderDetailActivity.this, phone, name);
                            }
                        } else {
                            Toast.makeText(OrderDetailActivity.this, "未认证", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Intent intent = new Intent(OrderDetailActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        orderdetail_surelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPreferences.getString("islogin", "").equals("login")) {
                    if (sharedPreferences.getString("power", "").equals("1")) {
                        Toast.makeText(OrderDetailActivity.this, "认证中...", Toast.LENGTH_SHORT).show();
                    } else if (sharedPreferences.getString("power", "").equals("2")) {
                        // An empty quote is rejected, and the parsed value must be greater than 0;
                        // text that is no number (such as a lone ".") counts as 0.
                        // The money field is sent as the trimmed text, not the parsed number.
                        double quote = 0;
                        try {
                            quote = Double.parseDouble(orderdetail_inputmoney.getText().toString().trim());
                        } catch (NumberFormatException e) {
                        }
                        if (orderdetail_inputmoney.getText().toString().trim().equals("")) {
                            Toast.makeText(OrderDetailActivity.this, "报价不能为空", Toast.LENGTH_SHORT).show();
                        } else if (quote>0) {
                           // LinkedHashMap keeps the parameters in insertion order: uid, wid,
                           // money, text.
                           Map<String, String> params = new LinkedHashMap<String, String>();
                            params.put("uid", sharedPreferences.getString("uid", ""));
                            params.put("wid", getIntent().getStringExtra("wid"));
                            params.put("money",orderdetail_inputmoney.getText().toString().trim());
                            params.put("text",orderdetail_inputsay.getText().toString().trim());
                            // The number 2 routes the reply to judgeresult.
                            com.evvolio.sxzb.main.home.Client.getInstance().getService(new com.evvolio.sxzb.main.home.MyThread(OrderDetailActivity.this, handler, "receive_work", params, 2, 1));
                            // The loading popup is assigned after the request is handed off, but
                            // the reply is a Handler message processed only after this click
                            // handler returns, so judgeresult sees it set. It is anchored on the
                            // back button view.
                            loadingPopWin= new LoadingPopWin(OrderDetailActivity.this,orderdetail_back);
                        } else {
                            Toast.makeText(OrderDetailActivity.this, "报价错误", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(OrderDetailActivity.this, "未认证", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent intent = new Intent(OrderDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                    // Unlike the contact and chat buttons, this path also closes the detail
                    // screen, so returning from login does not come back here.
                    finish();
                }
            }
        });
        orderdetail_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Repeats the initial work_one request; the spinner is stopped only by the status
                // cases and the JSONException path in getcontent.
                com.evvolio.sxzb.main.home.Client.getInstance().getService(new com.evvolio.sxzb.main.home.MyThread(OrderDetailActivity.this, handler, "work_one?wid=" + getIntent().getStringExtra("wid"), 1, 0));
            }
        });
    }

    /**
     * Asks for confirmation before dialing contactphone.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定联系?");
        builder.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Builds a direct-call intent; with an empty contactphone, as before any
                        // successful load, the URI is just "tel:".
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+contactphone));
                        // The call starts only if CALL_PHONE is already granted. Otherwise
                        // confirming silently does nothing, because no permission request is made
                        // here.
                        if (ActivityCompat.checkSelfPermission(OrderDetailActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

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
     * This parses the work_one reply. An empty string is ignored. A leading U+FEFF byte-order mark
     * is stripped because JSONObject would reject it. Only "success", "fail", "network" and a
     * JSONException stop the refresh spinner. Any other status leaves the screen as it was.
     */
    public void getcontent(String result) {
        if (!result.equals("")) {
            if (result.startsWith("\ufeff")) {
                result = result.substring(1);
            }
            JSONObject data;
            JSONObject objectout;
            try {
                objectout = new JSONObject(result);
                if (objectout.getString("status").equals("success")) {
                    JSONArray dataarray = objectout.getJSONArray("data");
                    // Each array entry overwrites the same views and fields, so with several
                    // entries the last one wins.
                    for (int i = 0; i < dataarray.length(); i++) {
                        data = dataarray.getJSONObject(i);
                        // The fields name, phone and contactphone are filled in this loop for
                        // later button clicks.
                        posteruid=data.getString("userid");
                        ImageLoader.getInstance().displayImage(data.getString("headimg"), orderdetail_headimage);
                        orderdetail_name.setText(data.getString("uname"));
                        name=data.getString("uname");
                        phone = data.getString("mobile");
                        orderdetail_time.setText(data.getString("creattime") + " 发布");
                        orderdetail_money.setText("￥ " + data.getString("money"));
                        JSONArray time = data.getJSONArray("lasttime");
                        // The "lasttime" array is read as days then hours, for example [3, 5]
                        // gives "3 天5 小时".
                        orderdetail_lefttime.setText(time.get(0) + " 天" + time.get(1) + " 小时");
                        orderdetail_finishtime.setText(data.getString("endtime"));
                        orderdetail_code.setText(data.getString("wid"));
                        orderdetail_title.setText(data.getString("title"));
                        orderdetail_discription.setText(data.getString("content"));
                        orderdetail_contactname.setText(data.getString("cname"));
                        // Only a logged-in user with "power" "2" sees the full number; everyone
                        // else gets the masked form.
                        if (sharedPreferences.getString("islogin", "").equals("login")) {
                            if (sharedPreferences.getString("power", "").equals("2")) {
                                orderdetail_contactphone.setText(data.getString("phone"));
                            } else {
                                // Masking keeps characters 0 to 2 and 7 to 9, so "13812345678"
                                // shows as "138****567". It needs a phone string of at least 10
                                // characters.
                                orderdetail_contactphone.setText(data.getString("phone").substring(0, 3) + "****" + data.getString("phone").substring(7, 10));
                            }
                        } else {
                            orderdetail_contactphone.setText(data.getString("phone").substring(0, 3) + "****" + data.getString("phone").substring(7, 10));
                        }
                        // The unmasked number is stored regardless of what the view shows, for
                        // dialog() to dial.
                        contactphone =data.getString("phone");
                        orderdetail_contactplace.setText(data.getString("address"));
                        orderdetail_contactaddress.setText(data.getString("place"));
                        // Each load builds a new list and a new adapter, so a refresh replaces the
                        // old grid instead of adding to it. Every picture is marked "network" so
                        // the adapter and viewer treat sourcePath as a remote address.
                        final List<ImageItem> imagelist = new ArrayList<>();
                        JSONArray pics = data.getJSONArray("pics");
                        for (int j = 0; j < pics.length(); j++) {
                            JSONObject pic = pics.getJSONObject(j);
                            ImageItem imageItem = new ImageItem();
                            imageItem.sourcePath = pic.getString("pic");
                            imageItem.type = "network";
                            imagelist.add(imageItem);
                        }
                        imageGridViewAdapter = new ImageGridViewAdapter(this,imagelist);
                        orderdetail_gtidview.setAdapter(imageGridViewAdapter);
                        // The listener captures this load's imagelist, so the viewer opens at the
                        // tapped position within the current pictures.
                        orderdetail_gtidview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent=new Intent(OrderDetailActivity.this, ShowbigpicActivity.class);
                                intent.putExtra("position",position);
                                intent.putExtra("showlist", (Serializable)imagelist);
                                startActivity(intent);
                            }
                        });
                    }
                    // The spinner is stopped once after the whole array is processed.
                    orderdetail_refresh_layout.setRefreshing(false);
                } else if (objectout.getString("status").equals("fail")) {
                    Toast.makeText(OrderDetailActivity.this, "暂无内容", Toast.LENGTH_SHORT).show();
                    orderdetail_refresh_layout.setRefreshing(false);
                } else if (objectout.getString("status").equals("network")) {
                    Toast.makeText(OrderDetailActivity.this, "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
                    orderdetail_refresh_layout.setRefreshing(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(OrderDetailActivity.this, "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
                orderdetail_refresh_layout.setRefreshing(false);
            }
        }
    }
    /**
     * Handles the receive_work reply for a submitted quote. An empty reply is ignored and leaves
     * the loading popup showing; otherwise the popup is dismissed whatever the status, including
     * unknown ones and a JSONException.
     */
    public void judgeresult(String result){
        if(!result.equals("")){
            if (result.startsWith("\ufeff")) {
                result = result.substring(1);
            }
            try {
                JSONObject object=new JSONObject(result);
                if(object.getString("status").equals("success")){
                    // A launcher that passes -1 gets no broadcast; a missing "position" extra
                    // reads as 0 and so still broadcasts.
                    if(getIntent().getIntExtra("position",0)!=-1) {
                        Intent intent = new Intent();
                        // The broadcast carries the launching list's position and the work's wid so
                        // that a receiver of "action_getorder" updates that entry only if it is this
                        // work. It is sent before finish().
                        intent.setAction("action_getorder");
                        intent.putExtra("position", getIntent().getIntExtra("position", 0));
                        intent.putExtra("wid", getIntent().getStringExtra("wid"));
                        sendBroadcast(intent);
                    }
                    Toast.makeText(OrderDetailActivity.this, "已申请订单", Toast.LENGTH_SHORT).show();
                    // On success the screen closes right after the toast; on "fail" or "network"
                    // it stays open so the quote can be edited and sent again.
                    finish();
                }else if(object.getString("status").equals("fail")){
                    Toast.makeText(OrderDetailActivity.this, "申请订单失败", Toast.LENGTH_SHORT).show();
                } else if (object.getString("status").equals("network")) {
                    Toast.makeText(this, "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
                }
                // Placed after the status chain so it runs for every parsed status, not only the
                // three handled ones.
                loadingPopWin.dismiss();
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(OrderDetailActivity.this, "申请订单失败", Toast.LENGTH_SHORT).show();
                loadingPopWin.dismiss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate so the application list does not keep this finished
        // screen.
        MyApplication.getInstance().removeActivity(this);
    }
}
