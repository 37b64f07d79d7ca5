/*
 * Collects a phone number as the first registration step, asks the SMS SDK to send a verification
 * code, and opens RegisterSecondActivity once the SDK reports success. SDK callbacks from
 * afterEvent become what=3 messages, which the Handler built in onCreate handles on the main
 * thread. The same handler sends what=1 server replies to judgeresult and what=2 replies to
 * getcode. onCreate must build the handler before initdate registers the SDK callback, because
 * afterEvent posts through it. A CodeWindows popup covers the screen while a code request is
 * pending, and the SDK outcome dismisses it on both success and failure.
 */
package com.evvolio.sxzb.main.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.MyApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFirstActivity extends Activity {
    private LinearLayout registerfirst_back;
    private Button registerfirst_next;
    private EventHandler eventHandler;
    private TextView registerfirst_phone, registerfirst_text, registerfirst_textsecond;
    private CodeWindows codeWindows;
    /**
     * Static handle set in onCreate so that RegisterSecondActivity can finish this screen after a
     * successful registration; it points at the most recently created instance.
     */
    public static Activity registerfirstactivity = null;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registerfirst);
        MyApplication.getInstance().addActivity(this);
        registerfirstactivity = this;
        // Created on the main thread without a looper argument, so handleMessage runs on the UI
        // thread; this lets SDK callbacks that may arrive on another thread update views and start
        // activities.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        judgeresult(msg.obj.toString());
                        break;
                    case 2:
                        getcode(msg.obj.toString());
                        break;
                    case 3:
                        int event = msg.arg1;
                        int result = msg.arg2;
                        Object data = msg.obj;
                        // Only code-request events are acted on; any other SDK event that arrives
                        // as what=3 is dropped.
                        if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                            if (result == SMSSDK.RESULT_COMPLETE) {
                                //回调完成  获取验证码成功
                                System.out.println("获取验证码成功！！！！");
                                // The next screen gets the entered number and the fixed string
                                // "1234" as its code extra; the event handler is then unregistered
                                // so this screen stops receiving SDK events while the next screen
                                // registers its own.
                                Intent intent = new Intent(RegisterFirstActivity.this, RegisterSecondActivity.class);
                                intent.putExtra("mobile", registerfirst_phone.getText().toString());
                                intent.putExtra("code", "1234");
                                startActivity(intent);
                                codeWindows.dismiss();
                                SMSSDK.unregisterEventHandler(eventHandler);
                            } else {
                                ((Throwable) data).printStackTrace();
                                Toast.makeText(RegisterFirstActivity.this, "获取验证码失败！", Toast.LENGTH_SHORT).show();
                                // Dismissing the popup returns the user to the form, so they can
                                // press next again.
                                codeWindows.dismiss();
                            }
                        }
                        break;
                }
            }
        };
        // initview must run first, because initdate and initlistener both dereference the fields
        // it fills from the layout.
        initview();
        initdate();
        initlistener();
    }

    public void initview() {
        registerfirst_back = (LinearLayout) findViewById(R.id.registerfirst_back);
        registerfirst_phone = (EditText) findViewById(R.id.registerfirst_phone);
        registerfirst_text = (TextView) findViewById(R.id.registerfirst_text);
        registerfirst_next = (Button) findViewById(R.id.registerfirst_next);
        registerfirst_textsecond = (TextView) findViewById(R.id.registerfirst_textsecond);
    }

    public void initdate() {
        registerfirst_text.setText("轻触\"下一步\"按钮,即同意");
        registerfirst_textsecond.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The SDK is initialised before the callback is registered and before the next button can
        // issue any code request.
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET", true);

        // Wraps each SDK callback as a what=3 message, with the event in arg1, the result in arg2
        // and the SDK payload in obj.
        eventHandler = new EventHandler() {

            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                msg.what = 3;
                handler.sendMessage(msg);

            }
        };
        SMSSDK.registerEventHandler(eventHandler);


    }

    public void initlistener() {
        registerfirst_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        registerfirst_textsecond.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterFirstActivity.this, AgreeClauseActivity.class);
                startActivity(intent);
            }
        });
        registerfirst_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty field is rejected first; after that only the length is checked, so
                // "13800000000" (11 characters) is accepted and a 10-character entry gets the
                // wrong-number toast.
                if (registerfirst_phone.getText().toString().equals("")) {
                    Toast.makeText(RegisterFirstActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (registerfirst_phone.getText().toString().length() == 11) {
                        //发验证码
                        SMSSDK.getVerificationCode("86", registerfirst_phone.getText().toString());
                        // Constructing CodeWindows shows it at once; this click runs on the UI
                        // thread before any queued what=3 message, so the field is already set
                        // when the handler dismisses it.
                        codeWindows = new CodeWindows(RegisterFirstActivity.this, registerfirst_next);

                    } else {
                        Toast.makeText(RegisterFirstActivity.this, "手机号不正确", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    //验证手机号
    public static boolean isMobileNO(String mobiles) {
        // The whole string must match: a 13, 15 or 18 prefix whose third character is limited by
        // its character class, followed by exactly eight digits, giving 11 characters in total.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * Handles a server reply about whether the number may register. An empty reply is ignored, and
     * a leading byte-order mark is stripped so JSONObject can parse the text. "success" requests
     * the SMS code and shows the popup, "fail" reports the number as taken, and "network" reports
     * a slow connection. Any other status does nothing, and a missing status or malformed JSON is
     * only printed.
     */
    public void judgeresult(String result) {
        if (!result.equals("")) {
            String json;
            if (result.startsWith("\uFEFF")) {
                json = result.substring(1);
            } else {
                json = result;
            }
            try {
                JSONObject object = new JSONObject(json);
                if (object.getString("status").equals("success")) {
                    SMSSDK.getVerificationCode("86", registerfirst_phone.getText().toString());
                    codeWindows = new CodeWindows(RegisterFirstActivity.this, registerfirst_next);
                } else if (object.getString("status").equals("fail")) {
                    Toast.makeText(RegisterFirstActivity.this, "手机号已被注册", Toast.LENGTH_SHORT).show();
                } else if (object.getString("status").equals("network")) {
                    Toast.makeText(RegisterFirstActivity.this, "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 通过验证码注册
     */
    public void getcode(String result) {
        // Parses the reply the same way as judgeresult. On "success" it dismisses the existing
        // popup and forwards the number plus the reply's data.verify_num string as the code extra.
        if (!result.equals("")) {
            String json;
            if (result.startsWith("\uFEFF")) {
                json = result.substring(1);
            } else {
                json = result;
            }
            try {
                JSONObject object = new JSONObject(json);
                if (object.getString("status").equals("success")) {
                    codeWindows.dismiss();
                    //   跳转到下一步界面
                    Intent intent = new Intent(RegisterFirstActivity.this, RegisterSecondActivity.class);
                    intent.putExtra("mobile", registerfirst_phone.getText().toString());
                    JSONObject data = object.getJSONObject("data");
                    intent.putExtra("code", data.getString("verify_num"));
                    startActivity(intent);
                    Toast.makeText(RegisterFirstActivity.this, "发送验证码成功", Toast.LENGTH_SHORT).show();
                } else if (object.getString("status").equals("fail")) {

                    Toast.makeText(RegisterFirstActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
                } else if (object.getString("status").equals("network")) {
                    Toast.makeText(RegisterFirstActivity.this, "网络加载慢，请检查网络", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Full-screen popup holding a progress layout; it shows itself from its constructor, anchored
     * to the bottom of parent, so each new instance puts up a new window.
     */
    public class CodeWindows extends PopupWindow {

        public CodeWindows(Context mContext, View parent) {

            View view = View
                    .inflate(mContext, R.layout.getcode_progressbar, null);
            // The root view and the inner ll_popup panel each start their own animation, loaded
            // from resources.
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

            setWidth(LayoutParams.FILL_PARENT);
            setHeight(LayoutParams.FILL_PARENT);
            // Focusable, so the popup takes input while it is shown.
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters again for the case where the success path never ran, so SDK events stop
        // reaching this handler. The activity is also removed from the application list it joined
        // in onCreate.
        SMSSDK.unregisterEventHandler(eventHandler);
        MyApplication.getInstance().removeActivity(this);
    }
}
