/*
 * Shows a payment-failed screen with order and amount views and two buttons. The cancel button
 * closes the screen, and the activity joins MyApplication's activity list on create and leaves it
 * on destroy.
 */
package com.evvolio.sxzb.my.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvolio.sxzb.R;
import com.evvolio.sxzb.main.home.MyApplication;

public class PayFailedAty extends AppCompatActivity {

    private TextView mOrderTitle;
    private TextView mOrderReceiver;
    private TextView mPayMoney;
    private Button btnPayAgain;
    private Button btnPayCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_pay_failed);
        MyApplication.getInstance().addActivity(this);
        mOrderTitle = (TextView) findViewById(R.id.id_pay_order_title);
        mOrderReceiver= (TextView) findViewById(R.id.id_pay_order_receiver);
        mPayMoney= (TextView) findViewById(R.id.id_pay_money);

        btnPayAgain= (Button) findViewById(R.id.id_pay_again_btn);
        btnPayAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        btnPayCancel= (Button) findViewById(R.id.id_pay_cancel_btn);
        btnPayCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only finishes; no result is set for the caller.
                PayFailedAty.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().removeActivity(this);
    }
}
