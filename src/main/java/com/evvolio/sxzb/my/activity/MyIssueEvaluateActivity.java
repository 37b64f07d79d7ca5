/*
 * Shows one finished issue with the person who took it on, and lets the user rate that person with
 * stars and a text note before submitting. onCreate builds a Handler that sends message 1 to
 * getcontent and message 2 to judgeresult. It then calls initview to bind the views, initdate to
 * request the issue by the intent's wid, and initlistener to wire the buttons. getcontent fills
 * the views and stores uid, rid and mobile, which the profile, call, chat and submit handlers read
 * later. Star clicks set starnum, and submit posts it; on success judgeresult broadcasts
 * action_issue and closes the screen.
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
 * The activity is the click listener only for the five star views; every other clickable view gets
 * its own anonymous listener in initlistener.
 */
public class MyIssueEvaluateActivity extends Activity implements View.OnClickListener {
    private LinearLayout myissue_evaluate_back,myissue_evaluate_include;
    private ImageView myissue_evaluate_headimage,myissue_finish_headimage;
    private TextView myissue_evaluate_name,myissue_evaluate_time,myissue_evaluate_comment;
    private LinearLayout myissue_evaluate_contactlayout,myissue_evaluate_dialoglayout;
    /**
     * star and star_id are index-aligned: initview binds star[i] from star_id[i], and onClick
     * lights stars from index 0 upward, so both arrays must stay five long and in the same order.
     */
    private ImageView[] star = new ImageView[5];
    private int[] star_id = new int[]{R.id.myissue_evaluate_star1,R.id.myissue_evaluate_star2,R.id.myissue_evaluate_star3
            ,R.id.myissue_evaluate_star4,R.id.myissue_evaluate_star5};
    private EditText myissue_evaluate_supplement_input;
    private Button myissue_evaluate_submit_btn;
    private Handler handler;
    private SharedPreferences sharedPreferences;
    /**
     * These start as empty strings so the click handlers can call equals on them before any reply
     * arrives. uid comes from the res entries of the detail reply, and rid and mobile come from
     * its data entries; an empty mobile makes both contact buttons show a toast instead of acting.
     */
    private String uid = "",rid = "",mobile = "";
    /**
     * Stays 0 until a star is clicked. onClick only ever sets 2 to 5, so any star click lets the
     * submit check (at least 2) pass.
     */
    private int starnum = 0;
    /**
     * A new popup is created on each submit; judgeresult dismisses it when the reply comes back.
     */
    private LoadingPopWin loadingPopWin;
    //控件
    private TextView myissue_finish_name,myissue_finish_time,myissue_finish_money,myissue_finish_lefttime,myissue_finish_finishtime,
            myissue_finish_code,myissue_finish_title,myissue_finish_discription,myissue_finish_contactname,myissue_finish_contactphone,
            myissue_finish_contactplace,myissue_finish_contactaddress;
    private GridView myissue_finish_gtidview;
    private ImageGridViewAdapter imageGridViewAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myissue_evaluate);
        MyApplication.getInstance().addActivity(this);
        sharedPreferences = MyContext.getInstance().getSharedPreferences();
        // The no-argument Handler binds to the looper of the thread that runs onCreate, so
        // getcontent and judgeresult run there and may update views. It must exist before initdate
        // passes it to the request.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 1 is the reply to the detail request and 2 the reply to submit; other
                // values are ignored. msg.obj must not be null, because toString is called on it.
                switch (msg.what){
                    case 1:
                        getcontent(msg.obj.toString());
                        break;
                    case 2:
                        judgeresult(msg.obj.toString());
                        break;
                }
            }
        };
        // Order matters: initdate writes to myissue_evaluate_comment and initlistener attaches to
        // views, so initview must find them first.
        initview();
        initdate();
        initlistener();
    }
    public void initview(){
        myissue_evaluate_back = (LinearLayout) findViewById(R.id.myissue_evaluate_back);
        myissue_evaluate_include = (LinearLayout) findViewById(R.id.myissue_evaluate_include);
        myissue_evaluate_headimage = (ImageView) findViewById(R.id.myissue_evaluate_headimage);
        myissue_evaluate_name = (TextView) findViewById(R.id.myissue_evaluate_name);
        myissue_evaluate_time = (TextView) findViewById(R.id.myissue_evaluate_time);
        myissue_evaluate_contactlayout = (LinearLayout) findViewById(R.id.myissue_evaluate_contactlayout);
        myissue_evaluate_dialoglayout = (LinearLayout) findViewById(R.id.myissue_evaluate_dialoglayout);
        myissue_evaluate_supplement_input = (EditText)findViewById(R.id.myissue_evaluate_supplement_input);
        myissue_evaluate_submit_btn = (Button) findViewById(R.id.myissue_evaluate_submit_btn);
        myissue_evaluate_comment = (TextView) findViewById(R.id.myissue_evaluate_comment);
        // Every star starts with the max_star1 background, the same drawable onClick resets all
        // stars to before it lights the chosen ones.
        for(int i = 0 ;i < star.length;i++){
            star[i] = (ImageView) findViewById(star_id[i]);
            star[i].setBackgroundResource(R.drawable.max_star1);
            star[i].setOnClickListener(this);
        }
        //include的控件
        myissue_finish_headimage = (ImageView) myissue_evaluate_include.findViewById(R.id.myissue_finish_headimage);
        myissue_finish_name = (TextView) myissue_evaluate_include.findViewById(R.id.myissue_finish_name);
        myissue_finish_time = (TextView) myissue_evaluate_include.findViewById(R.id.myissue_finish_time);
        myissue_finish_money = (TextView) myissue_evaluate_include.findViewById(R.id.myissue_finish_money);
        myissue_finish_lefttime = (TextView)myissue_evaluate_include.findViewById(R.id.myissue_finish_lefttime);
        myissue_finish_finishtime = (TextView) myissue_evaluate_include.findViewById(R.id.myissue_finish_finishtime);
        myissue_finish_code = (TextView) myissue_evaluate_include.findViewById(R.id.myissue_finish_code);
        myissue_finish_title = (TextView) myissue_evaluate_include.findViewById(R.id.myissue_finish_title);
        myissue_finish_discription = (TextView)myissue_evaluate_include.findViewById(R.id.myissue_finish_discription);
        myissue_finish_contactname = (TextView) myissue_evaluate_include.findViewById(R.id.myissue_finish_contactname);
        myissue_finish_contactphone = (TextView) myissue_evaluate_include.findViewById(R.id.myissue_finish_contactphone);
        myissue_finish_contactplace = (TextView) myissue_evaluate_include.findViewById(R.id.myissue_finish_contactplace);
        myissue_finish_contactaddress = (TextView) myissue_evaluate_include.findViewById(R.id.myissue_finish_contactaddress);
        myissue_finish_gtidview = (GridView) myissue_evaluate_include.findViewById(R.id.myissue_finish_gtidview);

    }
    public void initdate(){
        // The wid extra is concatenated into the query without encoding; if the extra is absent,
        // string concatenation puts the text null into the query.
        Client.getInstance().getService(new MyThread(MyIssueEvaluateActivity.this,handler,"receivemessage?wid="+getIntent().getStringExtra("wid"),1,0));
        myissue_evaluate_comment.setText("评级");
    }
    public void initlistener(){
        myissue_evaluate_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens the profile for the uid stored by getcontent. Until the reply arrives, uid is
        // still an empty string.
        myissue_finish_headimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyIssueEvaluateActivity.this,PersonalInfoActivity.class);
                intent.putExtra("uid",uid);
                startActivity(intent);
            }
        });
        myissue_evaluate_contactlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mobile stays empty until getcontent reads it from the data array.
                if(mobile.equals("")){
                    Toast.makeText(MyIssueEvaluateActivity.this,"暂时无法联系",Toast.LENGTH_SHORT).show();
                }else{
                    dialog();
                }
            }
        });
        myissue_evaluate_dialoglayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If RongIM.getInstance returns null, the tap does nothing. Otherwise the chat
                // target id is mobile, and the shown name is the current text of the name view.
                if(RongIM.getInstance() != null){
                    if(mobile.equals("")){
                        Toast.makeText(MyIssueEvaluateActivity.this,"暂时无法联系",Toast.LENGTH_SHORT).show();
                    }else{
                        RongIM.getInstance().startPrivateChat(MyIssueEvaluateActivity.this,mobile,myissue_evaluate_name.getText().toString().trim());
                    }
                }
            }
        });
        myissue_evaluate_submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, clicking star3 sets starnum to 3, so assess is sent as the string
                // 3. With no star clicked, starnum is still 0 and only the toast appears.
                if(starnum >= 2){
                    Map<String,String> params = new HashMap<String, String>();
                    params.put("rid",rid);
                    // This uid is read from shared preferences with an empty default. It is a
                    // different value from the uid field, which belongs to the issue's publisher.
                    params.put("uid",sharedPreferences.getString("uid",""));
                    params.put("content",myissue_evaluate_supplement_input.getText().toString().trim());
                    params.put("assess",starnum+"");
                    params.put("wid",getIntent().getStringExtra("wid"));
                    Client.getInstance().getService(new MyThread(MyIssueEvaluateActivity.this,handler,"bill",params,2,1));
                    // The popup is dismissed in judgeresult for the success, fail and network
                    // statuses and for a reply that does not parse.
                    loadingPopWin = new LoadingPopWin(MyIssueEvaluateActivity.this,myissue_evaluate_back);
                }else{
                    Toast.makeText(MyIssueEvaluateActivity.this,"星级不能为空",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Asks for confirmation, then dials mobile with ACTION_CALL. If CALL_PHONE is not granted, the
     * click returns with the dialog dismissed, and no call is made and no permission is requested.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定联系?");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //拨打电话
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
                if (ActivityCompat.checkSelfPermission(MyIssueEvaluateActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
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
    /**
     * An empty reply is ignored. A leading U+FEFF byte-order mark is removed because JSONObject
     * would not parse it. The method then reads data.res for the issue and data.data for the other
     * party. Each loop writes the same views, so the last entry of each array wins. On
     * JSONException the trace is only logged, and views filled before the failing key keep their
     * new values.
     */
    public void getcontent(String result){
        if(!result.equals("")){
            if(result.startsWith("\ufeff")){
                result = result.substring(1);
            }
            try {
                JSONObject outer = new JSONObject(result);
                // Other status values, apart from success, fail and network, fall through with no
                // message.
                if(outer.getString("status").equals("success")){
                    JSONObject detail = outer.getJSONObject("data");
                    JSONArray res = detail.getJSONArray("res");
                    for(int i = 0;i < res.length();i++){
                        JSONObject res1 = res.getJSONObject(i);
                        uid = res1.getString("userid");
                        ImageLoader.getInstance().displayImage(res1.getString("headimg"),myissue_finish_headimage);
                        myissue_finish_name.setText(res1.getString("uname"));
                        myissue_finish_time.setText(res1.getString("creattime")+" 发布");
                        myissue_finish_money.setText("￥ "+res1.getString("money"));
                        // Element 0 is shown as days and element 1 as hours. For example, [2,5]
                        // gives "2 天5 小时". An array with fewer than two elements throws
                        // JSONException.
                        JSONArray lasttime = res1.getJSONArray("lasttime");
                        myissue_finish_lefttime.setText(lasttime.get(0)+" 天"+lasttime.get(1)+" 小时");
                        myissue_finish_finishtime.setText(res1.getString("endtime"));
                        myissue_finish_code.setText(res1.getString("wid"));
                        myissue_finish_title.setText(res1.getString("title"));
                        myissue_finish_discription.setText(res1.getString("content"));
                        myissue_finish_contactname.setText(res1.getString("cname"));
                        myissue_finish_contactphone.setText(res1.getString("phone"));
                        // The address key goes to the contactplace view and the place key to the
                        // contactaddress view.
                        myissue_finish_contactplace.setText(res1.getString("address"));
                        myissue_finish_contactaddress.setText(res1.getString("place"));
                        //imagelist是当前GridView的信息
                        final List<ImageItem> imagelist = new ArrayList<>();                      //必须为final

                        JSONArray pics = res1.getJSONArray("pics");
                        for(int j = 0;j < pics.length();j++){
                            JSONObject pic = pics.getJSONObject(j);
                            //将图片放进对应的位置中
                            ImageItem imageItem = new ImageItem();
                            imageItem.sourcePath = pic.getString("pic");
                            imageItem.type = "network";
                            imagelist.add(imageItem);
                        }
                        // Each res entry builds a fresh adapter and item listener, which replace
                        // those set for the previous entry.
                        imageGridViewAdapter = new ImageGridViewAdapter(this,imagelist);
                        myissue_finish_gtidview.setAdapter(imageGridViewAdapter);
                        myissue_finish_gtidview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(MyIssueEvaluateActivity.this,ShowbigpicActivity.class);
                                intent.putExtra("position",position);
                                // The list is passed as Serializable, which ArrayList is, together
                                // with the tapped index, so ShowbigpicActivity receives the whole
                                // set of network images.
                                intent.putExtra("showlist",(Serializable)imagelist);
                                startActivity(intent);
                            }
                        });

                    }
                    // This inner data array is separate from the outer data object. Its entries
                    // fill the evaluated party's header and supply mobile and rid for the contact
                    // and submit handlers.
                    JSONArray data = detail.getJSONArray("data");
                    for(int i = 0;i < data.length();i++){
                        JSONObject object = data.getJSONObject(i);
                        ImageLoader.getInstance().displayImage(object.getString("headimg"),myissue_evaluate_headimage);
                        myissue_evaluate_name.setText(object.getString("uname"));
                        myissue_evaluate_time.setText(object.getString("createtime")+" 发布");
                        mobile = object.getString("mobile");
                        rid = object.getString("rid");
                    }
                }else if(outer.getString("status").equals("fail")){
                    Toast.makeText(this,"暂无内容",Toast.LENGTH_SHORT).show();
                }else if(outer.getString("status").equals("network")){
                    Toast.makeText(this,"网络加载慢，请检查网络",Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Parses the submit reply with the same empty-string check and byte-order-mark stripping as
     * getcontent.
     */
    public void judgeresult(String result){
        if(!result.equals("")){
            if(result.startsWith("\ufeff")){
                result = result.substring(1);
            }
            try {
                JSONObject object = new JSONObject(result);
                if(object.getString("status").equals("success")){
                    Toast.makeText(this,"评价成功",Toast.LENGTH_SHORT).show();
                    // The broadcast carries the position extra this activity was started with (0
                    // if absent) and type "change", so a receiver for action_issue can update that
                    // row.
                    Intent intent = new Intent();
                    intent.setAction("action_issue");
                    intent.putExtra("position",getIntent().getIntExtra("position",0));
                    intent.putExtra("type","change");
                    sendBroadcast(intent);
                    // The popup is dismissed before finish so it is not left attached to a closing
                    // window.
                    loadingPopWin.dismiss();
                    finish();
                }else if(object.getString("status").equals("fail")){
                    Toast.makeText(this,"评价失败",Toast.LENGTH_SHORT).show();
                    loadingPopWin.dismiss();
                }else if(object.getString("status").equals("network")){
                    Toast.makeText(this,"网络加载慢，请检查网络",Toast.LENGTH_SHORT).show();
                    loadingPopWin.dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this,"评价失败",Toast.LENGTH_SHORT).show();
                loadingPopWin.dismiss();
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the activity from MyApplication, pairing with the addActivity call in onCreate.
        MyApplication.getInstance().removeActivity(this);
    }
    /**
     * Each case first resets all five stars to max_star1, then lights the first n with max_star2,
     * and sets the label and starnum. star1 and star2 both light two stars and set starnum to 2,
     * so the lowest rating sent is 2. Example: star4 lights indices 0 to 3, leaves index 4 unlit,
     * and sets starnum to 4.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.myissue_evaluate_star1:
                for(int i = 0;i < star.length;i++){
                    star[i].setBackgroundResource(R.drawable.max_star1);
                }
                for(int i = 0;i < 2;i++){
                    star[i].setBackgroundResource(R.drawable.max_star2);
                }
                myissue_evaluate_comment.setText("不满意");
                starnum = 2;
                break;
            case R.id.myissue_evaluate_star2:
                for(int i = 0;i < star.length;i++){
                    star[i].setBackgroundResource(R.drawable.max_star1);
                }
                for(int i = 0;i < 2;i++){
                    star[i].setBackgroundResource(R.drawable.max_star2);
                }
                myissue_evaluate_comment.setText("不满意");
                starnum = 2;
                break;
            // Three stars is the lowest choice that gets a different label from the two-star
            // cases.
            case R.id.myissue_evaluate_star3:
                for(int i = 0;i < star.length;i++){
                    star[i].setBackgroundResource(R.drawable.max_star1);
                }
                for(int i = 0;i < 3;i++){
                    star[i].setBackgroundResource(R.drawable.max_star2);
                }
                myissue_evaluate_comment.setText("满意");
                starnum = 3;
                break;
            case R.id.myissue_evaluate_star4:
                for(int i = 0;i < star.length;i++){
                    star[i].setBackgroundResource(R.drawable.max_star1);
                }
                for(int i = 0;i < 4;i++){
                    star[i].setBackgroundResource(R.drawable.max_star2);
                }
                myissue_evaluate_comment.setText("很满意");
                starnum = 4;
                break;
            // Five stars fills the whole row, so the reset loop above is overwritten at every
            // index.
            case R.id.myissue_evaluate_star5:
                for(int i = 0;i < star.length;i++){
                    star[i].setBackgroundResource(R.drawable.max_star1);
                }
                for(int i = 0;i < 5;i++){
                    star[i].setBackgroundResource(R.drawable.max_star2);
                }
                myissue_evaluate_comment.setText("非常满意");
                starnum = 5;
                break;
        }
    }
}
