/*
 * Shows the employer terms in a WebView. Once the user agrees, it builds a JSON charge request
 * from the launching intent's extras and hands it to the payment library's PayActivity along with
 * the server's charge endpoint. The payment outcome returns in onActivityResult. On success it
 * sends a broadcast chosen by the "from" extra, then closes MyIssueContactActivity and this
 * screen. Failure, cancel or a plain return only shows a toast and closes. The launching intent
 * supplies uid, wid, rid, money, from and position.
 */
package com.evvolio.sxzb.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.MyApplication;
import com.pingplusplus.android.PingppLog;
import com.pingplusplus.libone.PayActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 雇主协议Activity
 */
public class EmployerClauseActivity extends AppCompatActivity {

  private WebView employerclause_webview; //协议内容
  private Button btnAgreeToSelect; //同意
  private Button btnCancel; //取消
  private LinearLayout clauseShowLayout; //协议Layout

  /**
   * Resolved once when the class loads, so MyApplication must already have an instance; the
   * endpoint is the server_url string resource followed by "charge".
   */
  private static String YOUR_URL = MyApplication.getInstance().getString(R.string.server_url) + "charge";
  public static final String URL = YOUR_URL;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.my_employerclause);
    MyApplication.getInstance().addActivity(this);//activity管理
    employerclause_webview = (WebView) findViewById(R.id.employerclause_webview);


    // 设置WebView的属性，此时可以向WebView中打网页了
    WebSettings webSettings = employerclause_webview.getSettings();
    // JavaScript and file access are turned on for the loaded page, and built-in zoom lets the
    // user scale it.
    webSettings.setJavaScriptEnabled(true);// 设置使用够执行JS脚本
    webSettings.setAllowFileAccess(true);// 设置允许访问文件数据
    webSettings.setBuiltInZoomControls(true);
    employerclause_webview.loadUrl("http://app.example/employer_term");// 载入这个URL网址的内容
    // Installing a client makes later link taps load inside this WebView instead of being handed
    // to another app.
    employerclause_webview.setWebViewClient(new webViewClient());
    //设置 true 开启微信支付
    PayActivity.SHOW_CHANNEL_WECHAT=true;
    //设置 true 开启支付宝支付
    PayActivity.SHOW_CHANNEL_ALIPAY=true;
    // 设置 true 开启日志
    PingppLog.DEBUG = true;

    btnAgreeToSelect = (Button) findViewById(R.id.id_employer_clause_agree);
    btnAgreeToSelect.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // 产生一个流水号来标识这个订单:用户ID + 当前系统时间（格式：yyyyMMddHHmmss）
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        // Example: uid "42" gives "42" followed by 14 timestamp digits; two taps by the same user
        // within one second produce the same order number.
        String orderNo = getIntent().getStringExtra("uid") +
                format.format(new Date());

        // billList stays empty; it only fills the contents field of the single display item.
        JSONArray billList = new JSONArray();
        // 可用于自定义额外信息
        JSONObject extras = new JSONObject();
        try {
          extras.put("wid", getIntent().getStringExtra("wid"));
          extras.put("rid", getIntent().getStringExtra("rid"));
          extras.put("uid", getIntent().getStringExtra("uid"));
        } catch (JSONException e) {
          e.printStackTrace();
        }
        // 应用服务端所需提交的数据（json string）
        JSONObject bill = new JSONObject();
        // 可自定义的二级商品的参数（json string可选）
        JSONObject displayItem = new JSONObject();
        try {
          displayItem.put("name", "商品");
          displayItem.put("contents", billList);

          JSONArray display = new JSONArray();
          display.put(displayItem);

          bill.put("order_no", orderNo); //订单编号
          // Example: money "1.15" gives 114.99999999999999, which Math.round turns into the long
          // 115.
          bill.put("amount", Math.round(Double.parseDouble(getIntent().getStringExtra("money")) * 100)); //金额单位：分, 取整 (1.15 * 100 = 114.99999999999999)
          // The channel is left empty; this code does not pick one.
          bill.put("channel", ""); // 支付渠道
          bill.put("display", display); // 可选格式
          bill.put("extras", extras);
        } catch (JSONException e) {
          e.printStackTrace();
        }


        // 参数依次为：activity，订单数据，服务器地址
        PayActivity.CallPayActivity(EmployerClauseActivity.this,bill.toString(),URL);

      }
    });

    btnCancel = (Button) findViewById(R.id.id_employer_clause_cancel);
    btnCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

  }
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    //回调
    if (requestCode == 100) {
      if (resultCode == 101) {
        if (data.getExtras().getString("result").equals("pay_successed")) {//支付成功
          // "myissue" sends action_issue with type "change", and "head" sends action_headissue
          // with wid; both carry position, defaulting to 0. Any other value sends nothing but
          // still finishes.
          if (getIntent().getStringExtra("from").equals("myissue")) {
            Intent intent = new Intent();
            intent.setAction("action_issue");
            intent.putExtra("position", getIntent().getIntExtra("position", 0));
            intent.putExtra("type", "change");
            sendBroadcast(intent);
          }else if(getIntent().getStringExtra("from").equals("head")) {
            Intent intent=new Intent();
            intent.setAction("action_headissue");
            intent.putExtra("position",getIntent().getIntExtra("position",0));
            intent.putExtra("wid",getIntent().getStringExtra("wid"));
            sendBroadcast(intent);
          }
          // Closes the contact screen through its static reference before this one finishes, so
          // both leave together.
          MyIssueContactActivity.myissuecontactActivity.finish();
          // Shows the raw result string together with its "code" extra.
          Toast.makeText(this, data.getExtras().getString("result") + "  " + data.getExtras().getInt("code"), Toast.LENGTH_LONG).show();
          finish();
        } else if (data.getExtras().getString("result").equals("pay_failed")) {//支付失败
          Toast.makeText(this, "支付失败", Toast.LENGTH_LONG).show();
          finish();
        } else if (data.getExtras().getString("result").equals("user cancel")) {
          Toast.makeText(this, "支付取消", Toast.LENGTH_LONG).show();
          finish();
        }
      }else if(resultCode ==0){
        Toast.makeText(this, "返回", Toast.LENGTH_LONG).show();
        finish();
      }
    }
  }



  private class webViewClient extends WebViewClient {
    /**
     * 监听网页的跳转
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Loading the url here and returning true keeps each followed link inside this WebView.
      view.loadUrl(url);// 强制在当前的WebView中加载url
      return true;// 返回true,代表事件已经处理,事件在这里被拦截下来不会再向下分发
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    MyApplication.getInstance().removeActivity(this);
  }
}
