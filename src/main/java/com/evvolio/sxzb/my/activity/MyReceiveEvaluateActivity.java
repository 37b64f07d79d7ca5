/*
 * Shows one task's details, fetched from a server, and lets the current user rate the other party
 * with stars and an optional note. onCreate builds a Handler that sends message code 1 to
 * getcontent and code 2 to judgeresult. It then binds views, sends the detail request tagged 1,
 * and attaches listeners. getcontent fills the views and stores name and mobile for chat. Star
 * taps set starnum, which the submit button checks before posting the rating tagged 2. judgeresult
 * then dismisses the loading popup created on submit, and on success broadcasts "action_receive"
 * and closes the screen.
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
import android.widget.Button;
import android.widget.EditText;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that each of the five star views can use this activity as its
 * click listener, with onClick telling them apart by view id.
 */
public class MyReceiveEvaluateActivity extends Activity implements View.OnClickListener {
    /**
     * Created in onCreate and passed to every network request, so replies are handled by
     * handleMessage and reach getcontent or judgeresult.
     */
    private Handler handler;
    private SharedPreferences sharedPreferences;
    //views
    private LinearLayout myreceive_evaluate_back;
    /**
     * Filled from star_id by index in initview, so star[i] is the view with id star_id[i] and the
     * ids must stay in left-to-right order.
     */
    private ImageView[] star = new ImageView[5];
    private int[] star_id = new int[]{R.id.myreceive_evaluate_star1, R.id.myreceive_evaluate_star2, R.id.myreceive_evaluate_star3, R.id.myreceive_evaluate_star4, R.id.myreceive_evaluate_star5};
    private TextView myreceive_evaluate_comment;
    private EditText myreceive_evaluate_supplement_input;
    private Button myreceive_evaluate_submit_btn;
    private LinearLayout myreceive_evaluate_contactlayout;
    private LinearLayout myreceive_evaluate_dialoglayout;
    //include views
    private LinearLayout myreceive_evaluate_include;
    private ImageView myissue_finish_headimage;
    private TextView myissue_finish_name;
    private TextView myissue_finish_time;
    private TextView myissue_finish_money;
    private TextView myissue_finish_lefttime;
    private TextView myissue_finish_finishtime;
    private TextView myissue_finish_code;
    private TextView myissue_finish_title;
    private TextView myissue_finish_discription;
    private GridView myissue_finish_gtidview;
    private ImageGridViewAdapter imageGridViewAdapter;
    private TextView myissue_finish_contactname;
    private TextView myissue_finish_contactphone;
    private TextView myissue_finish_contactplace;
    private TextView myissue_finish_contactaddress;
    /**
     * Stays null until submit is tapped; judgeresult dismisses it on every status it handles.
     */
    private LoadingPopWin loadingPopWin;
    /**
     * Stays 0 until a star is tapped, and onClick only ever sets it to 2, 3, 4 or 5, so submit's
     * check of at least 2 means "a star was chosen".
     */
    private int starnum = 0;
    /**
     * Filled by getcontent from the reply's "uname" and used as the chat title.
     */
    private String name = "";
    /**
     * Filled by getcontent from the reply's "mobile" and used as the chat target id, so chat
     * before the details arrive would target an empty id.
     */
    private String mobile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myreceive_evaluate);
        MyApplication.getInstance().addActivity(this);
        sharedPreferences = MyContext.getInstance().getSharedPreferences();
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Any code other than 1 or 2 is ignored; both cases call toString on msg.obj, so a
                // reply must carry a non-null object.
                switch (msg.what)
                {
                    case 1:
                        getcontent(msg.obj.toString());
                        break;
                    case 2:
                        judgeresult(msg.obj.toString());
                        break;
                }
            }
        };
        // Views must be bound before initdate writes to them and before initlistener attaches
        // listeners, since both dereference the fields set here.
        initview();
        // initdate builds the detail request from the "wid" extra and the stored "uid" (empty
        // string if none stored), tagged 1 so the reply reaches getcontent.
        initdate();
        initlistener();
    }

    //findview
    public void initview()
    {
        myreceive_evaluate_back = (LinearLayout) findViewById(R.id.myreceive_evaluate_back);
        myreceive_evaluate_include = (LinearLayout) findViewById(R.id.myreceive_evaluate_include);
        myreceive_evaluate_contactlayout = (LinearLayout) findViewById(R.id.myreceive_evaluate_contactlayout);
        myreceive_evaluate_dialoglayout = (LinearLayout) findViewById(R.id.myreceive_evaluate_dialoglayout);
        myreceive_evaluate_supplement_input = (EditText) findViewById(R.id.myreceive_evaluate_supplement_input);
        myreceive_evaluate_submit_btn = (Button) findViewById(R.id.myreceive_evaluate_submit_btn);
        myreceive_evaluate_comment = (TextView) findViewById(R.id.myreceive_evaluate_comment);
        // Each star starts with the unselected drawable and shares this activity as its listener.
        for (int i = 0; i < star.length; i++)
        {
            star[i] = (ImageView) findViewById(star_id[i]);
            star[i].setBackgroundResource(R.drawable.max_star1);
            star[i].setOnClickListener(this);
        }
        // These views live inside the included layout, so they are looked up through
        // myreceive_evaluate_include rather than the whole window.
        myissue_finish_headimage = (ImageView) myreceive_evaluate_include.findViewById(R.id.myissue_finish_headimage);
        myissue_finish_name = (TextView) myreceive_evaluate_include.findViewById(R.id.myissue_finish_name);
        myissue_finish_time = (TextView) myreceive_evaluate_include.findViewById(R.id.myissue_finish_time);
        myissue_finish_money = (TextView) myreceive_evaluate_include.findViewById(R.id.myissue_finish_money);
        myissue_finish_lefttime = (TextView) myreceive_evaluate_include.findViewById(R.id.myissue_finish_lefttime);
        myissue_finish_finishtime = (TextView) myreceive_evaluate_include.findViewById(R.id.myissue_finish_finishtime);
        myissue_finish_code = (TextView) myreceive_evaluate_include.findViewById(R.id.myissue_finish_code);
        myissue_finish_title = (TextView) myreceive_evaluate_include.findViewById(R.id.myissue_finish_title);
        myissue_finish_discription = (TextView) myreceive_evaluate_include.findViewById(R.id.myissue_finish_discription);
        myissue_finish_contactname = (TextView) myreceive_evaluate_include.findViewById(R.id.myissue_finish_contactname);
        myissue_finish_contactphone = (TextView) myreceive_evaluate_include.findViewById(R.id.myissue_finish_contactphone);
        myissue_finish_contactplace = (TextView) myreceive_evaluate_include.findViewById(R.id.myissue_finish_contactplace);
        myissue_finish_contactaddress = (TextView) myreceive_evaluate_include.findViewById(R.id.myissue_finish_contactaddress);
        myissue_finish_gtidview = (GridView) myreceive_evaluate_include.findViewById(R.id.myissue_finish_gtidview);
    }

    //initdate
    public void initdate()
    {
        //网络
        Client.getInstance().getService(new MyThread(this,handler,"re_workdetail?wid="+getIntent().getStringExtra("wid")+"&rid="+sharedPreferences.getString("uid",""),1,0));
        // Default rating label shown until onClick replaces it with the text for the chosen star
        // count.
        myreceive_evaluate_comment.setText("评级");
    }

    //initlistener
    public void initlistener()
    {
        //点击返回按钮
        myreceive_evaluate_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //点击item头像
        myissue_finish_headimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the profile of the user passed in this screen's "uid" extra, which is the
                // person being rated, not the signed-in user.
                Intent intent = new Intent(MyReceiveEvaluateActivity.this, PersonalInfoActivity.class);
                intent.putExtra("uid",getIntent().getStringExtra("uid"));
                startActivity(intent);
            }
        });
        //点击拨打电话
        myreceive_evaluate_contactlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone view stays empty until getcontent succeeds, so a tap before the
                // details load only shows a toast.
                if (myissue_finish_contactphone.getText().toString().equals(""))
                {
                    Toast.makeText(MyReceiveEvaluateActivity.this,"暂时无法联系",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    dialog();
                }
            }
        });
        //点击融云聊天
        myreceive_evaluate_dialoglayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chat is skipped entirely when RongIM.getInstance() returns null.
                if(RongIM.getInstance() != null)
                {
                    // Readiness is judged by the phone view having text, but the chat itself uses
                    // the mobile field filled from a different reply key.
                    if (myissue_finish_contactphone.getText().toString().equals(""))
                    {
                        Toast.makeText(MyReceiveEvaluateActivity.this,"暂时无法联系",Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        RongIM.getInstance().startPrivateChat(MyReceiveEvaluateActivity.this, mobile, name);
                    }
                }
            }
        });
        //点击提交
        myreceive_evaluate_submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects submission until a star has been tapped, since starnum is 0 until then.
                if (starnum >= 2)
                {
                    //网络1
                    Map<String,String> params = new HashMap<String,String>();
                    // "rid" is the rated user from the intent's "uid" extra, while "uid" is the
                    // signed-in user read from preferences.
                    params.put("rid",getIntent().getStringExtra("uid"));
                    params.put("uid",sharedPreferences.getString("uid",""));
                    params.put("content",myreceive_evaluate_supplement_input.getText().toString().trim());
                    // Sent as text, for example "4" after the fourth star was tapped.
                    params.put("assess",""+starnum);
                    params.put("wid",getIntent().getStringExtra("wid"));
                    // Tagged 2 so the reply is routed to judgeresult.
                    Client.getInstance().getService(new MyThread(MyReceiveEvaluateActivity.this,handler,"receive",params,2,1));
                    //开启等待动画
                    loadingPopWin = new LoadingPopWin(MyReceiveEvaluateActivity.this,myreceive_evaluate_back);
                }
                else
                {
                    Toast.makeText(MyReceiveEvaluateActivity.this,"星级不能为空",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    //打电话
    protected void dialog() {
        // Asks for confirmation before dialing the phone number shown in the contact section.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定联系?");
        builder.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 拨打电话
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri
                                .parse("tel:" + myissue_finish_contactphone.getText().toString()));
                        // The call starts only when CALL_PHONE is already granted; otherwise the
                        // confirmed dialog closes and nothing else happens.
                        if (ActivityCompat.checkSelfPermission(MyReceiveEvaluateActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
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
    //返回数据
    public void getcontent(String result)
    {
        // An empty reply leaves the screen as it is, with no toast.
        if (!result.equals(""))
        {
            String json = "";
            // Drops a leading byte-order mark so that parsing begins at the JSON text itself.
            if(result.startsWith("\ufeff")){
                json = result.substring(1);
            }
            else
            {
                json = result;
            }
            try {
                JSONObject jsonObject = new JSONObject(json);
                // Only "success", "fail" and "network" statuses are handled; any other status
                // leaves the views unchanged.
                if (jsonObject.getString("status").equals("success"))
                {
                    JSONArray res = jsonObject.getJSONObject("data").getJSONArray("res");
                    // Every element of "res" writes into the same views, so with several elements
                    // the last one is what stays on screen.
                    for (int i = 0; i < res.length(); i++)
                    {
                        JSONObject object = res.getJSONObject(i);
                        // ImageLoader loads the "headimg" URL into the avatar view.
                        ImageLoader.getInstance().displayImage(object.getString("headimg"),myissue_finish_headimage);
                        myissue_finish_name.setText(object.getString("uname"));
                        myissue_finish_time.setText(object.getString("creattime")+" 发布");
                        myissue_finish_money.setText("￥ "+object.getString("money"));
                        JSONArray lasttime = object.getJSONArray("lasttime");
                        // lasttime is read as a two-element array: index 0 goes before the day
                        // label and index 1 before the hour label, so [2,5] shows "2 天5 小时".
                        myissue_finish_lefttime.setText(lasttime.get(0)+" 天"+lasttime.get(1)+" 小时");
                        myissue_finish_finishtime.setText(object.getString("endtime"));
                        myissue_finish_code.setText(object.getString("wid"));
                        myissue_finish_title.setText(object.getString("title"));
                        myissue_finish_discription.setText(object.getString("content"));
                        myissue_finish_contactname.setText(object.getString("cname"));
                        // The phone text set here is what the call and chat click handlers later
                        // test for emptiness.
                        myissue_finish_contactphone.setText(object.getString("phone"));
                        myissue_finish_contactplace.setText(object.getString("address"));
                        myissue_finish_contactaddress.setText(object.getString("place"));
                        //获取名字电话
                        name = object.getString("uname");
                        mobile = object.getString("mobile");
                        // Declared final because the grid's item-click listener captures it and
                        // passes it to the full-size picture screen.
                        final List<ImageItem> imagelist = new ArrayList<ImageItem>();
                        JSONArray pics = object.getJSONArray("pics");
                        for (int j = 0; j < pics.length(); j++)
                        {
                            JSONObject pic = pics.getJSONObject(j);
                            ImageItem imageItem = new ImageItem();
                            imageItem.sourcePath = pic.getString("pic");
                            // Marks each entry's sourcePath as a URL taken from the reply's "pic"
                            // field.
                            imageItem.type = "network";
                            imagelist.add(imageItem);
                        }
                        // A new adapter is built for each element of "res", replacing any earlier
                        // one on the grid.
                        imageGridViewAdapter = new ImageGridViewAdapter(this,imagelist);
                        myissue_finish_gtidview.setAdapter(imageGridViewAdapter);
                        //点击gridview
                        myissue_finish_gtidview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(MyReceiveEvaluateActivity.this, ShowbigpicActivity.class);
                                // The tapped index and the whole list let the picture screen open
                                // on the chosen image.
                                intent.putExtra("position",position);
                                intent.putExtra("showlist", (Serializable) imagelist);
                                startActivity(intent);
                            }
                        });
                    }

                }else if (jsonObject.getString("status").equals("fail"))
                {
                    Toast.makeText(this,"暂无内容",Toast.LENGTH_SHORT).show();
                }else if (jsonObject.getString("status").equals("network"))
                {
                    Toast.makeText(this,"网络加载慢，请检查网络",Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    //返回结果
    public void judgeresult(String result)
    {
        // As in getcontent, an empty reply is ignored, so the loading popup shown on submit is not
        // dismissed in that case.
        if (!result.equals(""))
        {
            String json = "";
            // Same byte-order-mark stripping as getcontent, so both replies are parsed the same
            // way.
            if(result.startsWith("\ufeff")){
                json = result.substring(1);
            }
            else
            {
                json = result;
            }
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.getString("status").equals("success"))
                {
                    Toast.makeText(this,"评价成功",Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    // Announces the finished rating with the "position" this screen was started
                    // with, or 0 if that extra was absent.
                    intent.setAction("action_receive");
                    intent.putExtra("position",getIntent().getIntExtra("position",0));
                    sendBroadcast(intent);
                    // The popup is dismissed before finish so it does not stay attached to the
                    // closing window.
                    loadingPopWin.dismiss();
                    finish();
                }else if (jsonObject.getString("status").equals("fail"))
                {
                    Toast.makeText(this,"评价失败",Toast.LENGTH_SHORT).show();
                    // On failure the screen stays open with the chosen stars and text kept, so the
                    // user can submit again.
                    loadingPopWin.dismiss();
                }else if (jsonObject.getString("status").equals("network"))
                {
                    Toast.makeText(this,"网络加载慢，请检查网络",Toast.LENGTH_SHORT).show();
                    loadingPopWin.dismiss();
                }
            } catch (JSONException e) {
                // A reply that cannot be parsed is reported the same way as a "fail" status.
                Toast.makeText(this,"评价失败",Toast.LENGTH_SHORT).show();
                loadingPopWin.dismiss();
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes this activity from the application's list, pairing the addActivity call in onCreate.
     */
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().removeActivity(this);
    }

    @Override
    public void onClick(View v) {
        // Each case first resets all five stars, then fills the first n, so a lower choice after a
        // higher one clears the extra stars.
        switch (v.getId())
        {
            // Tapping the first star gives the same result as the second, two filled stars and
            // starnum 2, so no rating below 2 can be sent.
            case R.id.myreceive_evaluate_star1:
                //del
                for (int i = 0; i < star.length; i++)
                {
                    star[i].setBackgroundResource(R.drawable.max_star1);
                }
                for (int i = 0; i < 2; i++)
                {
                    star[i].setBackgroundResource(R.drawable.max_star2);
                    // Setting the label inside the loop repeats the same text; only the final
                    // value is seen.
                    myreceive_evaluate_comment.setText("不满意");
                }
                starnum = 2;
                break;
            case R.id.myreceive_evaluate_star2:
                //del
                for (int i = 0; i < star.length; i++)
                {
                    star[i].setBackgroundResource(R.drawable.max_star1);
                }
                for (int i = 0; i < 2; i++)
                {
                    star[i].setBackgroundResource(R.drawable.max_star2);
                    myreceive_evaluate_comment.setText("不满意");
                }
                starnum = 2;
                break;
            case R.id.myreceive_evaluate_star3:
                //del
                for (int i = 0; i < star.length; i++)
                {
                    star[i].setBackgroundResource(R.drawable.max_star1);
                }
                for (int i = 0; i < 3; i++)
                {
                    star[i].setBackgroundResource(R.drawable.max_star2);
                    myreceive_evaluate_comment.setText("满意");
                }
                // Three stars give starnum 3, which submit sends as "3".
                starnum = 3;
                break;
            case R.id.myreceive_evaluate_star4:
                //del
                for (int i = 0; i < star.length; i++)
                {
                    star[i].setBackgroundResource(R.drawable.max_star1);
                }
                for (int i = 0; i < 4; i++)
                {
                    star[i].setBackgroundResource(R.drawable.max_star2);
                    myreceive_evaluate_comment.setText("很满意");
                }
                // Four stars map to starnum 4 and their own label.
                starnum = 4;
                break;
            case R.id.myreceive_evaluate_star5:
                //del
                for (int i = 0; i < star.length; i++)
                {
                    star[i].setBackgroundResource(R.drawable.max_star1);
                }
                for (int i = 0; i < 5; i++)
                {
                    star[i].setBackgroundResource(R.drawable.max_star2);
                    myreceive_evaluate_comment.setText("非常满意");
                }
                // The fifth star fills all five and sets the highest value, 5.
                starnum = 5;
                break;
        }
    }
}
