/*
 * Shows the detail of a task the current user has taken on, and lets them confirm that task as
 * finished. onCreate binds the views and sends a re_workdetail request built from the intent's wid
 * and the stored uid, then wires the listeners. Replies come back through one Handler: message 1
 * fills the screen in getcontent, and message 2 is the finish confirmation handled by judgeresult.
 * getcontent copies the publisher's uid, name and mobile into fields that the profile and chat
 * listeners read later. On a successful confirmation, an action_receive broadcast carries the list
 * position back before the screen closes.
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
import com.evvolio.sxzb.util.LoadingPopWin;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiveFinishActivity extends Activity {
    private Handler handler;
    private SharedPreferences sharedPreferences;
    private LinearLayout myreceive_finish_back, myreceive_finish_include, myreceive_finish_contactlayout,
            myreceive_finish_dialoglayout, myreceive_finish_surelayout;
    private TextView myreceive_finish_money, myreceive_finish_message;
    private ImageView myissue_finish_headimage;
    private TextView myissue_finish_name, myissue_finish_time, myissue_finish_money, myissue_finish_lefttime,
            myissue_finish_finishtime, myissue_finish_code;
    private TextView myissue_finish_title, myissue_finish_discription, myissue_finish_contactname,
            myissue_finish_contactphone, myissue_finish_contactplace, myissue_finish_contactaddress;
    private GridView myissue_finish_gtidview;

    private LoadingPopWin loadingPopWin;//进度条弹窗
    private ImageGridViewAdapter imageGridViewAdapter;

    /**
     * Publisher id, display name and mobile number, copied from the detail reply in getcontent.
     * They stay empty strings until a successful reply has been parsed.
     */
    private String uid = "", name = "", mobile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myreceive_finish);
        // Registers with the application-wide activity list. onDestroy removes it again, so these
        // two calls must stay paired.
        MyApplication.getInstance().addActivity(this);

        sharedPreferences = MyContext.getInstance().getSharedPreferences();

        // The Handler is created on the main thread in onCreate, so handleMessage runs on the UI
        // thread and can update views. The what code matches the tag passed to each MyThread: 1
        // for the detail request and 2 for the finish confirmation.
        handler = new Handler() {
            public void handleMessage(Message msg) {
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

        // initview must run before initlistener, because initlistener calls setOnClickListener on
        // the bound fields, which would otherwise still be null. The detail reply cannot be
        // handled before onCreate returns, since the handler runs on this same thread.
        initview();
        initdate();
        initlistener();
    }


    /**
     * Top-level views are found in the activity layout. Every task-detail view is searched for
     * only inside the myreceive_finish_include subtree.
     */
    public void initview() {
        myreceive_finish_include = (LinearLayout) findViewById(R.id.myreceive_finish_include);
        myreceive_finish_back = (LinearLayout) findViewById(R.id.myreceive_finish_back);
        myreceive_finish_contactlayout = (LinearLayout) findViewById(R.id.myreceive_finish_contactlayout);

        myreceive_finish_dialoglayout = (LinearLayout) findViewById(R.id.myreceive_finish_dialoglayout);
        myreceive_finish_surelayout = (LinearLayout) findViewById(R.id.myreceive_finish_surelayout);
        myreceive_finish_money = (TextView) findViewById(R.id.myreceive_finish_money);
        myreceive_finish_message = (TextView) findViewById(R.id.myreceive_finish_message);

        myissue_finish_headimage = (ImageView) myreceive_finish_include.findViewById(R.id.myissue_finish_headimage);
        myissue_finish_name = (TextView) myreceive_finish_include.findViewById(R.id.myissue_finish_name);
        myissue_finish_time = (TextView) myreceive_finish_include.findViewById(R.id.myissue_finish_time);
        myissue_finish_money = (TextView) myreceive_finish_include.findViewById(R.id.myissue_finish_money);
        myissue_finish_lefttime = (TextView) myreceive_finish_include.findViewById(R.id.myissue_finish_lefttime);
        myissue_finish_finishtime = (TextView) myreceive_finish_include.findViewById(R.id.myissue_finish_finishtime);
        myissue_finish_code = (TextView) myreceive_finish_include.findViewById(R.id.myissue_finish_code);

        myissue_finish_title = (TextView) myreceive_finish_include.findViewById(R.id.myissue_finish_title);
        myissue_finish_discription = (TextView) myreceive_finish_include.findViewById(R.id.myissue_finish_discription);
        myissue_finish_contactname = (TextView) myreceive_finish_include.findViewById(R.id.myissue_finish_contactname);
        myissue_finish_contactphone = (TextView) myreceive_finish_include.findViewById(R.id.myissue_finish_contactphone);
        myissue_finish_contactplace = (TextView) myreceive_finish_include.findViewById(R.id.myissue_finish_contactplace);
        myissue_finish_contactaddress = (TextView) myreceive_finish_include.findViewById(R.id.myissue_finish_contactaddress);
        myissue_finish_gtidview = (GridView) myreceive_finish_include.findViewById(R.id.myissue_finish_gtidview);
    }

    /**
     * The query is built from the wid extra and the stored uid, sent as rid. If no uid was stored,
     * rid is empty; a missing wid extra is concatenated as the text null.
     */
    public void initdate() {
        Client.getInstance().getService(new MyThread(MyReceiveFinishActivity.this, handler, "re_workdetail?wid=" + getIntent().getStringExtra("wid") + "&rid=" + sharedPreferences.getString("uid", ""), 1, 0));
    }

    public void initlistener() {
        myreceive_finish_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Opens the publisher's profile with the uid captured by getcontent, which is an empty
        // string if no detail reply has succeeded yet.
        myissue_finish_headimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyReceiveFinishActivity.this, PersonalInfoActivity.class);
                intent.putExtra("uid", uid);
                startActivity(intent);
            }
        });

        myreceive_finish_contactlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows a toast instead of the call dialog when the phone field is empty, for
                // example when the detail reply carried an empty phone value.
                if (myissue_finish_contactphone.getText().toString().equals("")) {
                    Toast.makeText(MyReceiveFinishActivity.this, "暂时无法联系", Toast.LENGTH_SHORT).show();
                } else {
                    dialog();
                }
            }
        });

        myreceive_finish_dialoglayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Chat needs the RongIM singleton; when getInstance returns null, the tap does
                // nothing. The phone field only serves as a readiness check here, while the chat
                // target is mobile and the displayed title is name.
                if (RongIM.getInstance() != null) {
                    if (myissue_finish_contactphone.getText().toString().equals("")) {
                        Toast.makeText(MyReceiveFinishActivity.this, "暂时无法联系", Toast.LENGTH_SHORT).show();
                    } else {
                        RongIM.getInstance().startPrivateChat(MyReceiveFinishActivity.this, mobile, name);
                    }
                }
            }
        });

        myreceive_finish_surelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the finish confirmation as tag 2, with the same wid and rid as the detail
                // request. judgeresult handles the reply and dismisses the loading popup created
                // on the next line.
                Client.getInstance().getService(new MyThread(MyReceiveFinishActivity.this, handler, "re_finish?wid=" + getIntent().getStringExtra("wid") + "&rid=" + sharedPreferences.getString("uid", ""), 2, 0));
                loadingPopWin = new LoadingPopWin(MyReceiveFinishActivity.this, myreceive_finish_back);
            }
        });
    }

    /*确定打电话*/
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定联系?");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // ACTION_CALL dials at once without showing the dialer and needs CALL_PHONE. When
                // that permission has not been granted, the confirmed tap does nothing, because no
                // request for it is made here.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + myissue_finish_contactphone.getText().toString()));
                if (ActivityCompat.checkSelfPermission(MyReceiveFinishActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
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
     * Parses the detail reply; an empty string is ignored. Each element of data.res overwrites the
     * same views and fields, so with several elements the last one stays displayed. The fail and
     * network statuses show a toast, and any other status changes nothing. A JSONException is only
     * printed, which leaves the views filled up to the failing key.
     */
    public void getcontent(String result) {

        if (!result.equals("")) {
            String resultString = result;
            //要单独处理含有BOM头的这类字符串
            if (resultString.startsWith("\uFEFF")) {
                resultString = resultString.substring(1);
            }
            try {
                JSONObject jobj = new JSONObject(resultString);
                if (jobj.getString("status").equals("success")) {
                    JSONObject data = jobj.getJSONObject("data");
                    JSONArray jsonArray = data.getJSONArray("res");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        uid = jsonObject.getString("userid");
                        ImageLoader.getInstance().displayImage(jsonObject.getString("headimg"), myissue_finish_headimage);
                        myissue_finish_name.setText(jsonObject.getString("uname"));
                        myissue_finish_time.setText(jsonObject.getString("creattime") + " 发布");
                        myissue_finish_money.setText("￥ " + jsonObject.getString("money"));
                        JSONArray lasttime = jsonObject.getJSONArray("lasttime");
                        // lasttime is read as days then hours, so [2,5] is shown as 2 天5 小时. With
                        // fewer than two elements, get throws JSONException and the remaining
                        // views are not filled.
                        myissue_finish_lefttime.setText(lasttime.get(0) + " 天" + lasttime.get(1) + " 小时");
                        myissue_finish_finishtime.setText(jsonObject.getString("endtime"));
                        myissue_finish_code.setText(jsonObject.getString("wid"));

                        myissue_finish_title.setText(jsonObject.getString("title"));
                        myissue_finish_discription.setText(jsonObject.getString("content"));
                        myissue_finish_contactname.setText(jsonObject.getString("cname"));
                        myissue_finish_contactphone.setText(jsonObject.getString("phone"));
                        myissue_finish_contactplace.setText(jsonObject.getString("address"));

                        myissue_finish_contactaddress.setText(jsonObject.getString("place"));

                        name = jsonObject.getString("uname");
                        mobile = jsonObject.getString("mobile");

                        // Declared final so the item click listener below can capture it. Each res
                        // element builds its own list and its own adapter.
                        final List<ImageItem> imagelist = new ArrayList<ImageItem>();

                        JSONArray pics = jsonObject.getJSONArray("pics");
                        for (int j = 0; j < pics.length(); j++) {
                            JSONObject pic = pics.getJSONObject(j);

                            ImageItem imageItem = new ImageItem();
                            imageItem.sourcePath = pic.getString("pic");
                            // Every picture is tagged with type network, since its path is a value
                            // taken from the reply.
                            imageItem.type = "network";
                            imagelist.add(imageItem);
                        }
                        imageGridViewAdapter = new ImageGridViewAdapter(MyReceiveFinishActivity.this, imagelist);
                        myissue_finish_gtidview.setAdapter(imageGridViewAdapter);
                        myissue_finish_gtidview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(MyReceiveFinishActivity.this, ShowbigpicActivity.class);
                                intent.putExtra("position", position);
                                // Passes the clicked index together with the whole list. The cast
                                // works because ArrayList implements Serializable, and each
                                // ImageItem must also be serializable for the extra to be written.
                                intent.putExtra("showlist", (Serializable) imagelist);
                                startActivity(intent);
                            }
                        });
                    }

                    // Read only after the res loop has finished. If data.data is missing,
                    // JSONException is thrown after the task views are already filled, so money
                    // and text stay unset.
                    JSONObject object = data.getJSONObject("data");
                    myreceive_finish_money.setText(object.getString("money"));
                    myreceive_finish_message.setText(object.getString("text"));

                } else if (jobj.getString("status").equals("fail")) {
                    Toast.makeText(MyReceiveFinishActivity.this, "暂无内容", Toast.LENGTH_SHORT).show();
                } else if (jobj.getString("status").equals("network")) {
                    Toast.makeText(MyReceiveFinishActivity.this, "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the finish confirmation; an empty result is ignored. On success it broadcasts
     * action_receive with the position extra this screen was started with (0 if absent), then
     * closes. Each of the three known statuses, and a parse failure, dismisses the loading popup.
     */
    public void judgeresult(String result) {

        if (!result.equals("")) {
            String resultString = result;

            //要单独处理含有BOM头的这类字符串
            if (resultString.startsWith("\uFEFF")) {
                resultString = resultString.substring(1);
            }
            try {
                JSONObject jobj = new JSONObject(resultString);
                if (jobj.getString("status").equals("success")) {
                    Toast.makeText(MyReceiveFinishActivity.this, "确认成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setAction("action_receive");
                    intent.putExtra("position", getIntent().getIntExtra("position", 0));
                    sendBroadcast(intent);
                    // loadingPopWin is assigned in the same click that sends this request, and
                    // this reply is handled only after that click returns, so the field is set by
                    // this point.
                    loadingPopWin.dismiss();
                    finish();
                } else if (jobj.getString("status").equals("fail")) {
                    Toast.makeText(MyReceiveFinishActivity.this, "确认失败", Toast.LENGTH_SHORT).show();
                    loadingPopWin.dismiss();
                } else if (jobj.getString("status").equals("network")) {
                    Toast.makeText(MyReceiveFinishActivity.this, "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
                    loadingPopWin.dismiss();
                }

            } catch (JSONException e) {
                Toast.makeText(MyReceiveFinishActivity.this, "确认失败", Toast.LENGTH_SHORT).show();
                loadingPopWin.dismiss();
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate.
        MyApplication.getInstance().removeActivity(this);
    }
}
