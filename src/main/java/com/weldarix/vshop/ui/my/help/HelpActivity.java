/*
 * Shows the bundled help page from the app's assets in a web view whose page title becomes the
 * screen title. The back key and the title-bar back menu both step back through the page history
 * first, and close the screen only when no earlier page remains.
 */
package com.weldarix.vshop.ui.my.help;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.weldarix.vshop.BaseActivity;
import com.weldarix.vshop.R;
import com.weldarix.vshop.event.DefaultEvent;
import com.weldarix.vshop.ui.widget.GeneralWebView;

public class HelpActivity extends BaseActivity implements View.OnClickListener {
	private GeneralWebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_help, true);

		initviews();
		initListener();
		initdata();
	}

	private void initdata() {
		webview.loadUrl("file:///android_asset/questions.html");
	}

	private void initListener() {
		
	}


	private void initviews() {
		setTitleLeftMenu(R.drawable.back, this);
		webview = (GeneralWebView) findViewById(R.id.webview);
		// The screen title is not fixed; it follows each page's title as the view reports it, so
		// linked pages retitle the screen too.
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				setTitleText(title, getResources().getColor(R.color.white));
			}
		});
	}


	public void onEvent(DefaultEvent defaultEvent) {
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) 
		{

			webview.goBack();
			// Returning true consumes the back key, so the activity stays open while history
			// remains.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_cancel:
			if (webview.canGoBack()) 
			{
				webview.goBack();
			} else {
				finish();
			}
			break;
		
		default:
			break;
		}
	}

}
