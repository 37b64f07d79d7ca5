/*
 * Shows the title, description and time of one notice passed in the "detial" extra, keeps the
 * activity registered with MyApplication from onCreate to onDestroy, and closes when the back area
 * is tapped.
 */
package com.evvolio.sxzb.message;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.MyApplication;

public class NoticeDetailActivity extends Activity{

    private LinearLayout message_noticedetail_back;
    private TextView message_noticedetail_title,message_noticedetail_content,message_noticedetail_time;
    private NoticeInfo noticeInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_noticedetail);
        MyApplication.getInstance().addActivity(this);
        message_noticedetail_back = (LinearLayout) findViewById(R.id.message_noticedetail_back);
        message_noticedetail_title = (TextView) findViewById(R.id.message_noticedetail_title);
        message_noticedetail_content = (TextView) findViewById(R.id.message_noticedetail_content);
        message_noticedetail_time = (TextView) findViewById(R.id.message_noticedetail_time);

        // When the extra is absent noticeInfo is null, so the first getter call throws and the
        // catch fills all three views with placeholder labels for title, content and time.
        noticeInfo = (NoticeInfo) getIntent().getSerializableExtra("detial");
        try{
            message_noticedetail_title.setText(noticeInfo.getTitle());
            message_noticedetail_content.setText(noticeInfo.getDiscription());
            message_noticedetail_time.setText(noticeInfo.getTime());
        }catch (NullPointerException e){
            message_noticedetail_title.setText("标题");
            message_noticedetail_content.setText("内容");
            message_noticedetail_time.setText("时间");
        }

        message_noticedetail_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().removeActivity(this);
    }

}
