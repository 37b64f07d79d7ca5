/*
 * Shows a user's profile header and two tabs, the profile details and the issued work, each a
 * fragment placed in perinfo_addlayout. onCreate sends a userinfo request for the uid extra.
 * getcontent then fills the header, keeps the see flag, writes the returned uid under personid and
 * builds a fresh details tab. Both fragments read personid only when their views are created, so
 * they must be created after that write to show this user. Tabs switch by hiding every known
 * fragment and showing one, and the activity stays registered with MyApplication from onCreate to
 * onDestroy.
 */
package com.evvolio.sxzb.my.perinfo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.Client;
import com.evvolio.sxzb.main.home.MyApplication;
import com.evvolio.sxzb.main.home.MyContext;
import com.evvolio.sxzb.main.home.MyThread;
import com.evvolio.sxzb.my.setting.model.ImageItem;
import com.evvolio.sxzb.my.setting.showbigpicture.ShowbigpicActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoActivity extends FragmentActivity {
    private LinearLayout perinfo_back,
            perinfo_place_layout,
            perinfo_perinfo,
            perinfo_issue,
            perinfo_addlayout;
    private ImageView perinfo_headimage, perinfo_sex;
    private TextView perinfo_username, perinfo_place;
    private PerInfo_F perInfo_f;
    private IssueInfo_F issueInfo_f;

    private Handler handler;
    /**
     * Holds the head image once a reply is parsed and is passed to ShowbigpicActivity. Before that
     * it is empty.
     */
    private List<ImageItem> hlist = new ArrayList<>();
    private ImageItem imageItem = new ImageItem();

    private View perinfo_perinfobg, perinfo_issuebg;
    private SharedPreferences sharedPreferences;
    /**
     * Empty until the reply sets it. Only the value "0" lets another user's issue tab open.
     */
    private String see = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personalinfo);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        MyApplication.getInstance().addActivity(this);
        sharedPreferences = MyContext.getInstance().getSharedPreferences();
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
        perinfo_back = (LinearLayout) findViewById(R.id.perinfo_back);
        perinfo_place_layout = (LinearLayout) findViewById(R.id.perinfo_place_layout);
        perinfo_headimage = (ImageView) findViewById(R.id.perinfo_headimage);
        perinfo_sex = (ImageView) findViewById(R.id.perinfo_sex);
        perinfo_username = (TextView) findViewById(R.id.perinfo_username);
        perinfo_place = (TextView) findViewById(R.id.perinfo_place);
        perinfo_perinfo = (LinearLayout) findViewById(R.id.perinfo_perinfo);
        perinfo_issue = (LinearLayout) findViewById(R.id.perinfo_issue);
        perinfo_addlayout = (LinearLayout) findViewById(R.id.perinfo_addlayout);
        perinfo_perinfobg = findViewById(R.id.perinfo_perinfobg);
        perinfo_issuebg = findViewById(R.id.perinfo_issuebg);
    }

    public void initdate() {
        // The uid extra picks whose profile is loaded. The handler was created on the main thread,
        // so getcontent runs there and may touch the views.
        Client.getInstance().getService(new MyThread(PersonalInfoActivity.this, handler, "userinfo?uid=" + getIntent().getStringExtra("uid"), 1, 0));
    }

    public void initlistener() {
        perinfo_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        perinfo_headimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PersonalInfoActivity.this, ShowbigpicActivity.class);
                intent.putExtra("position", 0);
                intent.putExtra("showlist", (Serializable) hlist);
                startActivity(intent);
            }
        });
        perinfo_perinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two background views mark the selected tab, and exactly one of them is
                // shown.
                perinfo_perinfobg.setVisibility(View.VISIBLE);
                perinfo_issuebg.setVisibility(View.GONE);

                // The first tap creates and adds the fragment. Later taps only show it if it is
                // hidden, so a tap on the open tab does nothing more.
                if (perInfo_f == null) {
                    perInfo_f = new PerInfo_F();
                    addFragment(perInfo_f);
                    showFragment(perInfo_f);
                } else {
                    if (perInfo_f.isHidden()) {
                        showFragment(perInfo_f);
                    }
                }
            }
        });
        perinfo_issue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                perinfo_perinfobg.setVisibility(View.GONE);
                perinfo_issuebg.setVisibility(View.VISIBLE);

                // The uid extra is compared with the stored uid preference, not with personid. A
                // user's own profile always opens the issue tab. Another user's profile opens it
                // only when see is "0"; otherwise a 不可见 toast is shown.
                if (getIntent().getStringExtra("uid").equals(sharedPreferences.getString("uid", ""))) {
                    if (issueInfo_f == null) {
                        issueInfo_f = new IssueInfo_F();
                        addFragment(issueInfo_f);
                        showFragment(issueInfo_f);
                    } else {
                        if (issueInfo_f.isHidden()) {
                            showFragment(issueInfo_f);
                        }
                    }
                } else {
                    if (see.equals("0")) {
                        if (issueInfo_f == null) {
                            issueInfo_f = new IssueInfo_F();
                            addFragment(issueInfo_f);
                            showFragment(issueInfo_f);
                        } else {
                            if (issueInfo_f.isHidden()) {
                                showFragment(issueInfo_f);
                            }
                        }
                    } else {
                        Toast.makeText(PersonalInfoActivity.this, "不可见", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 添加Fragment到布局文件
     */
    public void addFragment(Fragment fragment) {
        // The commit only schedules the change. A showFragment call right after it still runs in
        // order, once this add has been applied. It may run from the Handler callback after the
        // state has been saved, as showFragment may.
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        ft.add(R.id.perinfo_addlayout, fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * 从布局中删除Fragment
     */
    public void removeFragment(Fragment fragment) {
        // Used by getcontent to drop the old tabs before it builds a fresh details tab.
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        ft.remove(fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * 显示指定fragment，隐藏其它所有fragment
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The animations must be set before hide and show for them to apply. Every known fragment
        // is hidden, the target included, and the target is then shown in the same transaction, so
        // only the target ends up visible.
        ft.setCustomAnimations(R.anim.cu_push_right_in,
                R.anim.cu_push_left_out);
        if (perInfo_f != null) {
            ft.hide(perInfo_f);
        }
        if (issueInfo_f != null) {
            ft.hide(issueInfo_f);
        }
        ft.show(fragment);
        ft.commitAllowingStateLoss();
    }


    public void getcontent(String result) {
        if (result != null) {
            try {
                if (result.startsWith("\ufeff")) {
                    result = result.substring(1);
                }
                JSONObject object = new JSONObject(result);
                if (object.getString("status").equals("success")) {
                    JSONObject jsonObject = object.getJSONObject("data");
                    // The same headimg URL is drawn into the header and kept as a network
                    // ImageItem for the full-size viewer.
                    ImageLoader.getInstance().displayImage(jsonObject.getString("headimg"), perinfo_headimage);
                    imageItem.sourcePath = jsonObject.getString("headimg");
                    imageItem.type = "network";
                    hlist.add(imageItem);
                    perinfo_username.setText(jsonObject.getString("uname"));
                    // An empty place hides the whole place row instead of showing a blank label.
                    if (jsonObject.getString("place").equals("")) {
                        perinfo_place_layout.setVisibility(View.GONE);
                    } else {
                        perinfo_place_layout.setVisibility(View.VISIBLE);
                        perinfo_place.setText(jsonObject.getString("place"));
                    }
                    // Only the exact value 男 picks the boy icon. Any other value, empty included,
                    // picks the girl icon.
                    if (jsonObject.getString("sex").equals("男")) {
                        perinfo_sex.setBackgroundResource(R.drawable.sex_boy);
                    } else {
                        perinfo_sex.setBackgroundResource(R.drawable.sex_girl);
                    }
                    see = jsonObject.getString("see");
                    // commit writes before returning, so the PerInfo_F created below reads this
                    // uid.
                    sharedPreferences.edit().putString("personid", jsonObject.getString("uid")).commit();

                    // Opens the info tab by default once the header has loaded. Tabs opened by a tap
                    // before the reply read a stale id and go.
                    if (perInfo_f != null) {
                        removeFragment(perInfo_f);
                    }
                    if (issueInfo_f != null) {
                        removeFragment(issueInfo_f);
                        // Cleared so the next issue-tab tap creates a new IssueInfo_F that reads
                        // the new personid. perInfo_f is replaced just below.
                        issueInfo_f = null;
                    }
                    perInfo_f = new PerInfo_F();
                    addFragment(perInfo_f);
                    showFragment(perInfo_f);
                    perinfo_perinfobg.setVisibility(View.VISIBLE);
                    perinfo_issuebg.setVisibility(View.GONE);
                } else {
                    Toast.makeText(PersonalInfoActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
                }


            } catch (JSONException e) {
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
