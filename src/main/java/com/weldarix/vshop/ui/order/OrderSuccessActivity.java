/*
 * Shows the screen after a successful payment; nothing is loaded. Both buttons post GoHome.GO_HOME
 * on the default EventBus and finish this activity, and the "see order" button first starts
 * MyOrderActivity.
 */
package com.weldarix.vshop.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weldarix.vshop.BaseActivity;
import com.weldarix.vshop.R;
import com.weldarix.vshop.event.DefaultEvent;
import com.weldarix.vshop.event.GoHome;

import de.greenrobot.event.EventBus;

public class OrderSuccessActivity extends BaseActivity {

    private TextView seeorder;
    private TextView gohome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_order_success,true);
        initviews();

        initListener();

        initdata();
    }

    private void initdata() {

    }

    private void initListener() {
        seeorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order list is started before GO_HOME is posted and this screen finishes.
                Intent intent=new Intent(OrderSuccessActivity.this,MyOrderActivity.class);
                startActivity(intent);
                EventBus.getDefault().post(GoHome.GO_HOME);
                OrderSuccessActivity.this.finish();
            }
        });
        gohome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same broadcast and finish as the button above, but without opening the order
                // list.
                EventBus.getDefault().post(GoHome.GO_HOME);
                OrderSuccessActivity.this.finish();
            }
        });
    }

    private void initviews() {
        setTitleText("支付成功",getResources().getColor(R.color.white));

        seeorder= (TextView) findViewById(R.id.seeorder);
        gohome= (TextView) findViewById(R.id.gohome);
    }

    public void onEvent(DefaultEvent event) {

    }
}
