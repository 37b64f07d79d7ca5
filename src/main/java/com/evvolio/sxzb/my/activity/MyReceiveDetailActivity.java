/*
 * Shows the details of a work order the current user took on, plus an amount and a message taken
 * from a second data object. onCreate sets up a main-thread Handler, binds the views, requests
 * re_workdetail with the intent's wid and the stored uid as rid, then attaches listeners.
 * getcontent fills the order card, the picture grid and the amount and message fields. It also
 * stores the publisher's userid, uname and mobile in fields that the avatar and chat listeners
 * read later, so those actions carry real values only after a successful reply.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiveDetailActivity extends Activity {
    private LinearLayout myreceive_detail_back;
    private LinearLayout myreceive_detail_include;
    private LinearLayout myreceive_detail_contactlayout;
    private LinearLayout myreceive_detail_dialoglayout;
    private TextView myreceive_detail_money;
    private TextView myreceive_detail_message;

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

    private ImageGridViewAdapter imageGridViewAdapter;
    private Handler handler;
    private SharedPreferences sharedPreferences;
    /**
     * All three start empty and are set by getcontent from userid, uname and mobile. Until then,
     * tapping the avatar opens the profile with an empty uid.
     */
    private String uid = "", name = "", mobile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myreceive_detail);
        MyApplication.getInstance().addActivity(this);
        sharedPreferences = MyContext.getInstance().getSharedPreferences();

        // Built on the main thread, so getcontent runs where views may be updated; it must exist
        // before initdate passes it to MyThread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Code 1 matches the one given to MyThread in initdate; any other what value
                    // is ignored.
                    case 1:
                        getcontent(msg.obj.toString());
                        break;
                }
            }
        };
        // initview must run before initlistener and before any reply arrives, because both use the
        // bound views.
        initview();
        initdate();
        initlistener();
    }

    public void initview() {
        // The include container is found first because every order card view below is looked up
        // inside it.
        myreceive_detail_include = (LinearLayout) findViewById(R.id.myreceive_detail_include);
        myreceive_detail_back = (LinearLayout) findViewById(R.id.myreceive_detail_back);
        myreceive_detail_contactlayout = (LinearLayout) findViewById(R.id.myreceive_detail_contactlayout);
        myreceive_detail_dialoglayout = (LinearLayout) findViewById(R.id.myreceive_detail_dialoglayout);
        myreceive_detail_money = (TextView) findViewById(R.id.myreceive_detail_money);
        myreceive_detail_message = (TextView) findViewById(R.id.myreceive_detail_message);

        myissue_finish_headimage = (ImageView) myreceive_detail_include.findViewById(R.id.myissue_finish_headimage);
        myissue_finish_name = (TextView) myreceive_detail_include.findViewById(R.id.myissue_finish_name);
        myissue_finish_time = (TextView) myreceive_detail_include.findViewById(R.id.myissue_finish_time);
        myissue_finish_money = (TextView) myreceive_detail_include.findViewById(R.id.myissue_finish_money);
        myissue_finish_lefttime = (TextView) myreceive_detail_include.findViewById(R.id.myissue_finish_lefttime);
        myissue_finish_finishtime = (TextView) myreceive_detail_include.findViewById(R.id.myissue_finish_finishtime);
        myissue_finish_code = (TextView) myreceive_detail_include.findViewById(R.id.myissue_finish_code);
        myissue_finish_title = (TextView) myreceive_detail_include.findViewById(R.id.myissue_finish_title);
        myissue_finish_discription = (TextView) myreceive_detail_include.findViewById(R.id.myissue_finish_discription);
        myissue_finish_contactname = (TextView) myreceive_detail_include.findViewById(R.id.myissue_finish_contactname);
        myissue_finish_contactphone = (TextView) myreceive_detail_include.findViewById(R.id.myissue_finish_contactphone);
        myissue_finish_contactplace = (TextView) myreceive_detail_include.findViewById(R.id.myissue_finish_contactplace);
        myissue_finish_contactaddress = (TextView) myreceive_detail_include.findViewById(R.id.myissue_finish_contactaddress);
        myissue_finish_gtidview = (GridView) myreceive_detail_include.findViewById(R.id.myissue_finish_gtidview);
    }

    public void initdate() {
        // rid is the uid kept in shared preferences, or an empty string when none is stored; wid
        // comes from the launching intent.
        Client.getInstance().getService(new MyThread(this, handler, "re_workdetail?wid=" +
                getIntent().getStringExtra("wid") + "&rid=" + sharedPreferences.getString("uid", ""), 1, 0));
    }

    public void initlistener() {
        myreceive_detail_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        myissue_finish_headimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyReceiveDetailActivity.this, PersonalInfoActivity.class);
                // Uses the uid field set from the reply, not an intent extra, so its value depends
                // on getcontent having run.
                intent.putExtra("uid", uid);
                startActivity(intent);
            }
        });

        myreceive_detail_contactlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty phone text shows a toast instead of the confirm dialog; this covers
                // both no reply yet and a reply with an empty phone.
                if (myissue_finish_contactphone.getText().toString().equals("")) {
                    Toast.makeText(MyReceiveDetailActivity.this, "暂时无法联系", Toast.LENGTH_SHORT).show();
                } else {
                    dialog();
                }
            }
        });

        myreceive_detail_dialoglayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat opens only if RongIM has an instance and the phone text is non-empty;
                // the chat itself goes to mobile with name as its title.
                if (RongIM.getInstance() != null) {
                    if (myissue_finish_contactphone.getText().toString().equals("")) {
                        Toast.makeText(MyReceiveDetailActivity.this, "暂时无法联系", Toast.LENGTH_SHORT).show();
                    } else {
                        RongIM.getInstance().startPrivateChat(MyReceiveDetailActivity.this, mobile, name);
                    }
                }
            }
        });
    }

    /**
     * Confirms before dialing the number currently shown in the phone view.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定联系?");
        builder.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + myissue_finish_contactphone.getText().toString()));
                        // The call starts only when CALL_PHONE is already granted; otherwise the
                        // dialog just closes, since no permission is requested here.
                        if (ActivityCompat.checkSelfPermission(MyReceiveDetailActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            startActivity(intent);
                        }
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Skips empty replies and strips a leading byte order mark before parsing. Status success
     * fills the screen, fail and network show toasts, and any other value leaves the screen
     * untouched.
     */
    public void getcontent(String result) {
        if (!result.equals("")) {
            if (result.startsWith("\ufeff")) {
                result = result.substring(1);
            }
            try {
                JSONObject object = new JSONObject(result);
                if (object.getString("status").equals("success")) {
                    JSONObject data = object.getJSONObject("data");
                    JSONArray res = data.getJSONArray("res");
                    // Every res entry writes into the same views and fields, so the last entry
                    // wins; an empty res leaves them unset.
                    for (int i = 0; i < res.length(); i++) {
                        JSONObject res1 = res.getJSONObject(i);
                        // Saved for the avatar listener, which opens the publisher's profile with
                        // it.
                        uid = res1.getString("userid");
                        ImageLoader.getInstance().displayImage(res1.getString("headimg"), myissue_finish_headimage);
                        myissue_finish_name.setText(res1.getString("uname"));
                        myissue_finish_time.setText(res1.getString("creattime") + " 发布");
                        myissue_finish_money.setText("￥ " + res1.getString("money"));
                        JSONArray lasttime = res1.getJSONArray("lasttime");
                        // lasttime is read as days then hours, so [0, 12] shows 0 天12 小时; a
                        // shorter array throws JSONException and stops parsing.
                        myissue_finish_lefttime.setText(lasttime.get(0) + " 天" + lasttime.get(1) + " 小时");
                        myissue_finish_finishtime.setText(res1.getString("endtime"));
                        myissue_finish_code.setText(res1.getString("wid"));
                        myissue_finish_title.setText(res1.getString("title"));
                        myissue_finish_discription.setText(res1.getString("content"));
                        myissue_finish_contactname.setText(res1.getString("cname"));
                        myissue_finish_contactphone.setText(res1.getString("phone"));
                        myissue_finish_contactplace.setText(res1.getString("address"));
                        myissue_finish_contactaddress.setText(res1.getString("place"));
                        // name and mobile are kept for the chat button; mobile comes from its own
                        // key, not from the displayed phone.
                        name = res1.getString("uname");
                        mobile = res1.getString("mobile");
                        // Final so the grid's click listener can capture it; one list feeds both
                        // the adapter and the big-picture screen.
                        final List<ImageItem> imagelist = new ArrayList<>();
                        JSONArray pics = res1.getJSONArray("pics");
                        for (int j = 0; j < pics.length(); j++) {
                            JSONObject pic = pics.getJSONObject(j);
                            ImageItem imageItem = new ImageItem();
                            imageItem.sourcePath = pic.getString("pic");
                            imageItem.type = "network";
                            imagelist.add(imageItem);
                        }
                        imageGridViewAdapter = new ImageGridViewAdapter(this, imagelist);
                        myissue_finish_gtidview.setAdapter(imageGridViewAdapter);
                        myissue_finish_gtidview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(MyReceiveDetailActivity.this, ShowbigpicActivity.class);
                                intent.putExtra("position", position);
                                // The ArrayList is cast to Serializable so it can be passed as an
                                // extra, together with the tapped position.
                                intent.putExtra("showlist", (Serializable) imagelist);
                                startActivity(intent);
                            }
                        });
                    }
                    // A second object nested under data, also keyed data, holds money and text for
                    // the fields outside the card. It is read after the res loop, so an error
                    // there skips it.
                    JSONObject info = data.getJSONObject("data");
                    myreceive_detail_money.setText(info.getString("money"));
                    myreceive_detail_message.setText(info.getString("text"));
                } else if (object.getString("status").equals("fail")) {
                    Toast.makeText(this, "暂无内容", Toast.LENGTH_SHORT).show();
                } else if (object.getString("status").equals("network")) {
                    Toast.makeText(this, "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the addActivity call from onCreate so the application no longer tracks this
        // screen.
        MyApplication.getInstance().removeActivity(this);
    }
}
