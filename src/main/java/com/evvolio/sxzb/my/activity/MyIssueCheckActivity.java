/*
 * Loads one work order by the "wid" intent extra and fills the detail views, the evaluation text
 * and the star rating from one JSON reply. initdate sends the request, and the Handler passes the
 * reply to getcontent. getcontent also stores the publisher uid and a contact name and mobile. The
 * contact and chat layouts read those fields, so they only work once the reply has been parsed: a
 * phone call goes through a confirmation dialog, and a chat is opened through RongIM. Tapping a
 * picture opens a full-size viewer at that index.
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

/**
 * 查看工单详情及评价
 */
public class MyIssueCheckActivity extends Activity {
    private LinearLayout myissue_check_back;
    private LinearLayout myissue_check_include;
    private TextView myissue_check_message;
    private LinearLayout myissue_check_contactlayout;
    private LinearLayout myissue_check_dialoglayout;
    /**
     * star and star_id are parallel arrays; star[i] is found from star_id[i], so both must stay
     * the same length.
     */
    private ImageView[] star = new ImageView[5];
    private int[] star_id = new int[]{R.id.myissue_check_star1, R.id.myissue_check_star2, R.id.myissue_check_star3, R.id.myissue_check_star4, R.id.myissue_check_star5};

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

    private SharedPreferences sharedPreferences;
    private Handler handler;
    /**
     * These fields start empty and are filled by getcontent. The headimage click sends uid, and an
     * empty mobile makes both contact actions show "unable to contact for now".
     */
    private String uid = "";
    private String mobile = "";
    private String name = "";
    private String phone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myissue_check);
        MyApplication.getInstance().addActivity(this);
        sharedPreferences = MyContext.getInstance().getSharedPreferences();
        // Case 1 matches the request code passed in initdate.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        getcontent(msg.obj.toString());
                        break;
                }
            }
        };

        initview();
        initdate();
        initlistener();
    }

    public void initview() {
        myissue_check_back = (LinearLayout) findViewById(R.id.myissue_check_back);
        myissue_check_include = (LinearLayout) findViewById(R.id.myissue_check_include);
        myissue_check_message = (TextView) findViewById(R.id.myissue_check_message);
        myissue_check_contactlayout = (LinearLayout) findViewById(R.id.myissue_check_contactlayout);
        myissue_check_dialoglayout= (LinearLayout) findViewById(R.id.myissue_check_dialoglayout);

        for (int i = 0; i < star.length; i++) {
            star[i] = (ImageView) findViewById(star_id[i]);
            // Every star starts as min_star1; getcontent later switches the rated ones to
            // min_star2.
            star[i].setBackgroundResource(R.drawable.min_star1);
        }

        // These views are looked up inside the included layout, so their ids only need to be
        // unique within it.
        myissue_finish_headimage= (ImageView) myissue_check_include.findViewById(R.id.myissue_finish_headimage);
        myissue_finish_name= (TextView) myissue_check_include.findViewById(R.id.myissue_finish_name);
        myissue_finish_time= (TextView) myissue_check_include.findViewById(R.id.myissue_finish_time);
        myissue_finish_money= (TextView) myissue_check_include.findViewById(R.id.myissue_finish_money);
        myissue_finish_lefttime= (TextView) myissue_check_include.findViewById(R.id.myissue_finish_lefttime);
        myissue_finish_finishtime= (TextView) myissue_check_include.findViewById(R.id.myissue_finish_finishtime);
        myissue_finish_code= (TextView) myissue_check_include.findViewById(R.id.myissue_finish_code);
        myissue_finish_title= (TextView) myissue_check_include.findViewById(R.id.myissue_finish_title);
        myissue_finish_discription= (TextView) myissue_check_include.findViewById(R.id.myissue_finish_discription);
        myissue_finish_contactname= (TextView) myissue_check_include.findViewById(R.id.myissue_finish_contactname);
        myissue_finish_contactphone= (TextView) myissue_check_include.findViewById(R.id.myissue_finish_contactphone);
        myissue_finish_contactplace= (TextView) myissue_check_include.findViewById(R.id.myissue_finish_contactplace);
        myissue_finish_contactaddress= (TextView) myissue_check_include.findViewById(R.id.myissue_finish_contactaddress);
        myissue_finish_gtidview= (GridView) myissue_check_include.findViewById(R.id.myissue_finish_gtidview);
    }

    public void initdate(){
        // The order id comes from the "wid" extra of the launching intent.
        Client.getInstance().getService(new MyThread(MyIssueCheckActivity.this, handler, "checkwork?wid="+getIntent().getStringExtra("wid"), 1, 0));
    }

    public void initlistener() {
        myissue_check_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyIssueCheckActivity.this.finish();
            }
        });

        // If tapped before the reply arrives, uid is still "".
        myissue_finish_headimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MyIssueCheckActivity.this, PersonalInfoActivity.class);
                intent.putExtra("uid",uid);
                MyIssueCheckActivity.this.startActivity(intent);
            }
        });

        myissue_check_contactlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mobile.equals("")){
                    Toast.makeText(MyIssueCheckActivity.this,"暂时无法联系",Toast.LENGTH_SHORT).show();
                }else {
                    dialog();
                }
            }
        });

        myissue_check_dialoglayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mobile serves as the RongIM target id and name as the chat title; nothing
                // happens when RongIM has no instance.
                if (RongIM.getInstance() != null){
                    if (mobile.equals("")){
                        Toast.makeText(MyIssueCheckActivity.this,"暂时无法联系",Toast.LENGTH_SHORT).show();
                    }else {
                        RongIM.getInstance().startPrivateChat(MyIssueCheckActivity.this, mobile, name);
                    }
                }
            }
        });
    }

    /**
     * 拨打电话的确认对话框
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定联系?");

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed first, so it closes even when the permission check below
                // ends the call.
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ mobile));
                // ACTION_CALL needs CALL_PHONE; without it the method returns and no call is
                // placed.
                if (ActivityCompat.checkSelfPermission(MyIssueCheckActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                startActivity(intent);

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

    public void getcontent(String result) {
        if (!result.equals("")) {
            String json = result;
            if (json.startsWith("\ufeff")) {
                json = json.substring(1);
            }
            try {
                JSONObject jsonobject = new JSONObject(json);
                if (jsonobject.getString("status").equals("success")) {
                    JSONObject data = jsonobject.getJSONObject("data");
                    JSONArray res = data.getJSONArray("res");
                    // Declared final because the grid click listener below captures it and passes
                    // it to the viewer.
                    final List<ImageItem> imagelist = new ArrayList<>();
                    for (int i = 0; i < res.length(); i++) {
                        JSONObject res1 = res.getJSONObject(i);
                        // Each entry in res overwrites the same header views and uid, so the last
                        // entry wins. Pictures from all entries build up in imagelist.
                        uid = res1.getString("userid");
                        ImageLoader.getInstance().displayImage(res1.getString("headimg"), myissue_finish_headimage);
                        myissue_finish_name.setText(res1.getString("uname"));
                        myissue_finish_time.setText(res1.getString("creattime") + " 发布");
                        myissue_finish_money.setText("￥ "+res1.getString("money"));
                        JSONArray lasttime=res1.getJSONArray("lasttime");
                        // lasttime index 0 is shown as days and index 1 as hours, for example [2,
                        // 5] gives "2 天5 小时".
                        myissue_finish_lefttime.setText(lasttime.get(0)+" 天"+lasttime.get(1)+" 小时");
                        myissue_finish_finishtime.setText(res1.getString("endtime"));
                        myissue_finish_code.setText(res1.getString("wid"));
                        myissue_finish_title.setText(res1.getString("title"));
                        myissue_finish_discription.setText(res1.getString("content"));
                        myissue_finish_contactname.setText(res1.getString("cname"));
                        myissue_finish_contactphone.setText(res1.getString("phone"));
                        myissue_finish_contactplace.setText(res1.getString("address"));
                        myissue_finish_contactaddress.setText(res1.getString("place"));
                        // Each picture becomes an ImageItem with type "network", built from its
                        // "pic" URL.
                        JSONArray pics =res1.getJSONArray("pics");
                        for (int j = 0; j < pics.length(); j++) {
                            JSONObject pic=pics.getJSONObject(j);
                            ImageItem item=new ImageItem();
                            item.sourcePath=pic.getString("pic");
                            item.type="network";
                            imagelist.add(item);
                        }
                    }

                    JSONObject ndata = data.getJSONObject("ndata");
                    myissue_check_message.setText(ndata.getString("content"));

                    // assess is a string holding the star count. Example: "3" marks star[0] to
                    // star[2] as min_star2, and star[3] and star[4] stay min_star1.
                    for (int i = 0; i < Integer.parseInt(ndata.getString("assess")); i++) {
                        star[i].setBackgroundResource(R.drawable.min_star2);
                    }
                    JSONArray person = data.getJSONArray("person");
                    // Only the last person's uname and mobile are kept for chat and calling.
                    for (int i = 0; i < person.length(); i++) {
                        JSONObject person1 = person.getJSONObject(i);
                        name=person1.getString("uname");
                        mobile=person1.getString("mobile");
                    }
                    imageGridViewAdapter=new ImageGridViewAdapter(MyIssueCheckActivity.this,imagelist);
                    myissue_finish_gtidview.setAdapter(imageGridViewAdapter);
                    myissue_finish_gtidview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent=new Intent(MyIssueCheckActivity.this, ShowbigpicActivity.class);
                            intent.putExtra("position",position);
                            // The list is passed as a Serializable extra together with the tapped
                            // index, so the viewer opens on the picture that was tapped.
                            intent.putExtra("showlist",(Serializable)imagelist);
                            startActivity(intent);
                        }
                    });
                }else if (jsonobject.getString("status").equals("fail")) {
                    // "fail" is shown as "no content for now", and "network" as a slow-network
                    // toast.
                    Toast.makeText(MyIssueCheckActivity.this, "暂无内容", Toast.LENGTH_SHORT).show();
                } else if (jsonobject.getString("status").equals("network")) {
                    Toast.makeText(MyIssueCheckActivity.this, "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
                }
            }catch (JSONException e) {
                e.printStackTrace();
                // A malformed reply also gets the slow-network toast, so the user sees some
                // feedback.
                Toast.makeText(MyIssueCheckActivity.this, "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate, so this screen is removed again from
        // MyApplication's activity tracking.
        MyApplication.getInstance().removeActivity(this);
    }
}
