/*
 * Shows an about screen: the title is set, the comment and update rows are looked up, and both
 * rows plus the title-bar back menu send clicks to onClick. onClick closes the screen, opens the
 * feedback agent's screen, or calls the update agent's forceUpdate.
 */
package com.weldarix.vshop.ui.my.about;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.weldarix.vshop.BaseActivity;
import com.weldarix.vshop.R;
import com.weldarix.vshop.event.DefaultEvent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout comment;
	private RelativeLayout update;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_about, true);

		// initviews must run first, since initListener attaches listeners to the rows it looks up;
		// in the other order those fields would still be null.
		initviews();
		initListener();
		initdata();
	}

	private void initdata() {
	}

	private void initListener() {
		comment.setOnClickListener(this);
		update.setOnClickListener(this);
		
	}


	private void initviews() {
		setTitleText("关于我们", getResources().getColor(R.color.white));
		comment = (RelativeLayout) findViewById(R.id.comment);
		update = (RelativeLayout) findViewById(R.id.update);
		setTitleLeftMenu(R.drawable.back, this);
	}

	public void onEvent(DefaultEvent defaultEvent) {
	};

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_cancel:
			finish();
			break;
		case R.id.comment:
			FeedbackAgent agent = new FeedbackAgent(this);
			agent.startFeedbackActivity();
			break;
		case R.id.update:
			UmengUpdateAgent.forceUpdate(this);
			break;
		default:
			break;
		}
	}

}
