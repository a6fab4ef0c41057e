/*
 * Displays a ListView of message rows through MessageAdapter and offers a clear action in the
 * title bar. initviews must run before initdata, because initdata sets the adapter on the list
 * that initviews finds. The list is filled with ten default-constructed msgModel entries. The
 * clear action opens a confirmation dialog whose result comes back through onLeftClick and
 * onRightClick.
 */
package com.weldarix.vshop.ui.my.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.weldarix.vshop.BaseActivity;
import com.weldarix.vshop.R;
import com.weldarix.vshop.event.DefaultEvent;
import com.weldarix.vshop.model.msgModel;
import com.weldarix.vshop.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements
		View.OnClickListener,DialogUtil.OnCommonDialogClickListener {

	private List<msgModel> lists = new ArrayList<msgModel>();
	private ListView list;
	private MessageAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_message, true);
		initviews();
		initListener();
		initdata();
	};
	
	
	private void initdata() {
		
		// Adds exactly ten msgModel objects built with the no-argument constructor, so each row
		// gets an item_my_message layout.
		for(int i = 0; i <10; i++){
			lists.add(new msgModel());
		}
		mAdapter = new MessageAdapter(this,R.layout.item_my_message, lists);
		list.setAdapter(mAdapter);
		
		
		
	}

	private void initListener() {
		
	}

	private void initviews() {
		// This activity is the click listener for both the right title text and the back icon;
		// onClick tells them apart by view id.
		setTitleRight("清空", this);
		setTitleText("我的消息", getResources().getColor(R.color.white));
		setTitleLeftMenu(R.drawable.back, this);
		list = (ListView) findViewById(R.id.list);
	}

	public void onEvent(DefaultEvent defaultEvent) {

	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		switch (i) {
		case R.id.title_cancel:
			finish();
			break;
		case R.id.title_right_menu:
			// The dialog reports the user's choice back to this activity through the
			// OnCommonDialogClickListener callbacks.
			DialogUtil.showCommonDialog(this, "确定要清空吗?", this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onLeftClick() {
		
	}

	@Override
	public void onRightClick() {
		
		
	}
}
