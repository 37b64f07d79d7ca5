/*
 * Shows a work order the user took on, together with the feedback left on it. onCreate sets up a
 * main-thread Handler, binds the views, sends a re_checkwork request for the intent's wid, and
 * attaches click listeners. When a message with what 1 arrives, getcontent parses the JSON reply,
 * fills the order card inside the included layout, builds the picture grid and lights stars for
 * the rating. The name and mobile fields set from the reply feed the chat button, while the call
 * button reads the displayed phone text, so both contact actions depend on a successful reply
 * having arrived.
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

public class MyReceiveCheckActivity extends Activity {
    private LinearLayout myreceive_check_back;
    private LinearLayout myreceive_check_include;
    private TextView myreceive_check_message;
    private LinearLayout myreceive_check_contactlayout;
    private LinearLayout myreceive_check_dialoglayout;

    /**
     * Parallel to star_id: slot i holds the view whose id is star_id[i], so both arrays must keep
     * five entries in the same order.
     */
    private ImageView[] star = new ImageView[5];
    private int[] star_id = {R.id.myreceive_check_star1, R.id.myreceive_check_star2, R.id.myreceive_check_star3, R.id.myreceive_check_star4, R.id.myreceive_check_star5};

    private ImageView myissue_finish_headimage;//头像
    private TextView myissue_finish_name;//发布人
    private TextView myissue_finish_time;//发布时间
    private TextView myissue_finish_money;//赏金
    private TextView myissue_finish_lefttime;//剩余时间
    private TextView myissue_finish_finishtime;//完成时间
    private TextView myissue_finish_code;//工单号
    private TextView myissue_finish_title;//标题
    private TextView myissue_finish_discription;//描述
    private TextView myissue_finish_contactname;//联系人
    private TextView myissue_finish_contactphone;//电话
    private TextView myissue_finish_contactplace;//地址
    private TextView myissue_finish_contactaddress;//地点
    private GridView myissue_finish_gtidview;//展示图

    private ImageGridViewAdapter imageGridViewAdapter;
    private Handler handler;
    private SharedPreferences sharedPreferences;
    /**
     * name and mobile stay empty until getcontent sets them from the reply; the chat button passes
     * mobile and name to startPrivateChat.
     */
    private String name = "";
    private String mobile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myreceive_check);
        MyApplication.getInstance().addActivity(this);
        sharedPreferences = MyContext.getInstance().getSharedPreferences();
        // The handler is created on the main thread, so handleMessage, and therefore getcontent,
        // runs on the UI thread and may touch views. It must exist before initdate hands it to
        // MyThread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Only what == 1 is handled, matching the 1 passed to MyThread in initdate;
                    // other codes are ignored.
                    case 1://返回主界面的内容
                        getcontent(msg.obj.toString());
                        break;
                }
            }
        };
        // Order matters: initview must bind every view before initlistener attaches listeners to
        // them, and before any reply reaches getcontent.
        initview();
        initdate();
        initlistener();
    }

    public void initview() {
        myreceive_check_back = (LinearLayout) findViewById(R.id.myreceive_check_back);
        myreceive_check_include = (LinearLayout) findViewById(R.id.myreceive_check_include);
        myreceive_check_message = (TextView) findViewById(R.id.myreceive_check_message);
        myreceive_check_contactlayout = (LinearLayout) findViewById(R.id.myreceive_check_contactlayout);
        myreceive_check_dialoglayout = (LinearLayout) findViewById(R.id.myreceive_check_dialoglayout);

        // Every star starts with min_star1. getcontent later switches the first assess stars to
        // min_star2, so a rating of 3 leaves the fourth and fifth stars unchanged.
        for (int i = 0; i < star.length; i++) {
            star[i] = (ImageView) findViewById(star_id[i]);
            star[i].setBackgroundResource(R.drawable.min_star1);
        }

        // These views are looked up under myreceive_check_include, so they come from the included
        // order card rather than the outer layout.
        myissue_finish_headimage = (ImageView) myreceive_check_include.findViewById(R.id.myissue_finish_headimage);
        myissue_finish_name = (TextView) myreceive_check_include.findViewById(R.id.myissue_finish_name);
        myissue_finish_time = (TextView) myreceive_check_include.findViewById(R.id.myissue_finish_time);
        myissue_finish_money = (TextView) myreceive_check_include.findViewById(R.id.myissue_finish_money);
        myissue_finish_lefttime = (TextView) myreceive_check_include.findViewById(R.id.myissue_finish_lefttime);
        myissue_finish_finishtime = (TextView) myreceive_check_include.findViewById(R.id.myissue_finish_finishtime);
        myissue_finish_code = (TextView) myreceive_check_include.findViewById(R.id.myissue_finish_code);
        myissue_finish_title = (TextView) myreceive_check_include.findViewById(R.id.myissue_finish_title);
        myissue_finish_discription = (TextView) myreceive_check_include.findViewById(R.id.myissue_finish_discription);
        myissue_finish_contactname = (TextView) myreceive_check_include.findViewById(R.id.myissue_finish_contactname);
        myissue_finish_contactphone = (TextView) myreceive_check_include.findViewById(R.id.myissue_finish_contactphone);
        myissue_finish_contactplace = (TextView) myreceive_check_include.findViewById(R.id.myissue_finish_contactplace);
        myissue_finish_contactaddress = (TextView) myreceive_check_include.findViewById(R.id.myissue_finish_contactaddress);
        myissue_finish_gtidview = (GridView) myreceive_check_include.findViewById(R.id.myissue_finish_gtidview);
    }

    public void initdate() {
        // The wid extra is appended as is; if it is missing, Java string concatenation puts the
        // text null in the path. The handler and code 1 go to MyThread, and handleMessage routes
        // what 1 to getcontent.
        Client.getInstance().getService(new MyThread(this, handler, "re_checkwork?wid=" +
                getIntent().getStringExtra("wid"), 1, 0));
    }

    public void initlistener() {
        myreceive_check_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens the profile for the uid extra of the launching intent rather than a value from the
        // reply, so it does not wait for getcontent.
        myissue_finish_headimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyReceiveCheckActivity.this, PersonalInfoActivity.class);
                intent.putExtra("uid", getIntent().getStringExtra("uid"));
                startActivity(intent);
            }
        });
        myreceive_check_contactlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty phone text means no reply has filled the card yet, or the reply gave an
                // empty phone. In either case a toast is shown instead of the dialog.
                if (myissue_finish_contactphone.getText().toString().equals("")) {
                    Toast.makeText(MyReceiveCheckActivity.this, "暂时无法联系", Toast.LENGTH_SHORT).show();
                } else {
                    dialog();
                }
            }
        });
        myreceive_check_dialoglayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chat is offered only when a RongIM instance exists. The displayed phone is used
                // as the readiness check, even though the chat targets mobile with name as its
                // title.
                if (RongIM.getInstance() != null) {
                    if (myissue_finish_contactphone.getText().toString().equals("")) {
                        Toast.makeText(MyReceiveCheckActivity.this, "暂时无法联系", Toast.LENGTH_SHORT).show();
                    } else {
                        RongIM.getInstance().startPrivateChat(MyReceiveCheckActivity.this, mobile, name);
                    }

                }
            }
        });
    }

    /**
     * Asks for confirmation before dialing whatever number the phone view currently shows.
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
                        // ACTION_CALL needs CALL_PHONE. When that permission is not granted, the
                        // dialog closes and nothing else happens, because no permission request is
                        // made here.
                        if (ActivityCompat.checkSelfPermission(MyReceiveCheckActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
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
     * Parses the raw reply. An empty string is ignored, and a leading byte order mark is removed
     * first so JSONObject can read the text. The status value picks the branch: success fills the
     * screen, fail and network show toasts, and any other status does nothing.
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
                    // Each entry of res writes into the same views, so with several entries the
                    // last one stays on screen; an empty res leaves the card as laid out.
                    for (int i = 0; i < res.length(); i++) {
                        JSONObject res1 = res.getJSONObject(i);
                        ImageLoader.getInstance().displayImage(res1.getString("headimg"), myissue_finish_headimage);
                        myissue_finish_name.setText(res1.getString("uname"));
                        myissue_finish_time.setText(res1.getString("creattime") + " 发布");
                        myissue_finish_money.setText("￥ " + res1.getString("money"));
                        JSONArray lasttime = res1.getJSONArray("lasttime");
                        // lasttime holds days then hours, so [2, 5] becomes 2 天5 小时. Fewer than
                        // two elements throws JSONException, which ends the rest of getcontent.
                        myissue_finish_lefttime.setText(lasttime.get(0) + " 天" + lasttime.get(1) + " 小时");
                        myissue_finish_finishtime.setText(res1.getString("endtime"));
                        myissue_finish_code.setText(res1.getString("wid"));
                        myissue_finish_title.setText(res1.getString("title"));
                        myissue_finish_discription.setText(res1.getString("content"));
                        myissue_finish_contactname.setText(res1.getString("cname"));
                        // This phone text is what both contact buttons test for emptiness and what
                        // the call dialog dials.
                        myissue_finish_contactphone.setText(res1.getString("phone"));
                        myissue_finish_contactplace.setText(res1.getString("address"));
                        myissue_finish_contactaddress.setText(res1.getString("place"));
                        // Kept in fields for the chat button. mobile is read from its own key,
                        // separate from the displayed phone.
                        name = res1.getString("uname");
                        mobile = res1.getString("mobile");

                        // Declared final so the item listener below can capture it; the same list
                        // backs the grid and is sent to the big-picture screen.
                        final List<ImageItem> imagelist = new ArrayList<>();
                        JSONArray pics = res1.getJSONArray("pics");
                        for (int j = 0; j < pics.length(); j++) {
                            JSONObject pic = pics.getJSONObject(j);
                            ImageItem imageItem = new ImageItem();
                            // Each pic entry becomes one grid item, holding the value of its pic
                            // key and tagged with type network.
                            imageItem.sourcePath = pic.getString("pic");
                            imageItem.type = "network";
                            imagelist.add(imageItem);
                        }

                        imageGridViewAdapter = new ImageGridViewAdapter(this, imagelist);
                        myissue_finish_gtidview.setAdapter(imageGridViewAdapter);
                        myissue_finish_gtidview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(MyReceiveCheckActivity.this, ShowbigpicActivity.class);
                                intent.putExtra("position", position);
                                // The tapped position and the whole list go as extras; the
                                // ArrayList is cast to Serializable so it can travel in the
                                // intent.
                                intent.putExtra("showlist", (Serializable) imagelist);
                                startActivity(intent);
                            }
                        });

                    }
                    // ndata carries the feedback: content is the message text and assess is the
                    // star count as a string. This code runs after the res loop, so a JSON error
                    // there skips the rating.
                    JSONObject ndata = data.getJSONObject("ndata");
                    myreceive_check_message.setText(ndata.getString("content"));
                    // For an assess of 3, the loop turns star[0] through star[2] to min_star2.
                    for (int i = 0; i < Integer.parseInt(ndata.getString("assess")); i++) {
                        star[i].setBackgroundResource(R.drawable.min_star2);
                    }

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
        // Pairs with addActivity in onCreate, so the application's activity list drops this screen
        // when it is destroyed.
        MyApplication.getInstance().removeActivity(this);
    }
}
