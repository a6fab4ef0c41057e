/*
 * Payment-failure screen: its title reads 支付失败, and its one wired control opens the user's order
 * list, posts GoHome.GO_HOME on the default EventBus and finishes itself. No listener is set on
 * repay.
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

public class OrderFailActivity extends BaseActivity {
	private TextView seeorder;
	private TextView repay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_order_fail, true);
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
				Intent intent = new Intent(OrderFailActivity.this,
							MyOrderActivity.class);
				startActivity(intent);
				// The order list is started before GO_HOME is posted and this screen finishes.
				EventBus.getDefault().post(GoHome.GO_HOME);
				OrderFailActivity.this.finish();
			}
		});
		
	}
	private void initviews() {
		setTitleText("支付失败", getResources().getColor(R.color.white));
		seeorder = (TextView) findViewById(R.id.seeorder);
		
	}
/**
 * EventBus handler for DefaultEvent; it ignores the event.
 */
public void onEvent(DefaultEvent defaultEvent){}
}
