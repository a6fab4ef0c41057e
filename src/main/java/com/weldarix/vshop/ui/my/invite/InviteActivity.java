/*
 * Hosts a web page for inviting friends and exposes a JavaScript bridge to it. initdata picks one
 * of two asset pages from the web extra, makes the screen title follow the page title, and
 * registers the bridge under the name msh. Through the bridge the page can read a host address and
 * the cached access token, and ask to open a share panel. Back navigation walks the page history
 * before closing the screen.
 */
package com.weldarix.vshop.ui.my.invite;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.weldarix.vshop.BaseActivity;
import com.weldarix.vshop.R;
import com.weldarix.vshop.event.DefaultEvent;
import com.weldarix.vshop.ui.widget.GeneralWebView;
import com.weldarix.vshop.util.CacheHelper;
import com.weldarix.vshop.util.MisiHelper;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

public class InviteActivity extends BaseActivity implements View.OnClickListener {
	private GeneralWebView webView;
	private UMSocialService mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_invite, true);

		initviews();
		initListener();
		initdata();
	}

	@SuppressLint("JavascriptInterface")
	private void initdata() {
		try {
			// Only the exact value accept_invite picks the accept-invite page; any other value
			// loads invite.html. With no extra, getStringExtra returns null, the equals call
			// throws, and the catch leaves the view without a page.
			if (getIntent().getStringExtra("web").equals("accept_invite")) {
				webView.loadUrl("file:///android_asset/accept_invite.html");
			} else {
				webView.loadUrl("file:///android_asset/invite.html");
			}
		} catch (Exception e) {
		}
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				setTitleText(title, getResources().getColor(R.color.white));
			}
		});
		// Scripts in the loaded page reach the bridge methods under the name msh.
		webView.addJavascriptInterface(new JavaScriptInterface(), "msh");
	}

	private void initListener() {
	}

	private void initviews() {
		setTitleLeftMenu(R.drawable.back, this);
		webView = (GeneralWebView) findViewById(R.id.webview);
	}

	public void onEvent(DefaultEvent defaultEvent) {
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key steps back in page history and consumes the event; default handling runs
		// only when there is no history.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) 
		{

			webView.goBack();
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
			if (webView.canGoBack()) 
			{
				webView.goBack();
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	final class JavaScriptInterface {
		@JavascriptInterface
		public String get_host() {
			// Reads the vshop.web system property, falling back to the fixed address when it is
			// not set.
			return System.getProperty("vshop.web", "https://app.store.example");
		}

		@JavascriptInterface
		public String access_token() {
			// Hands the page the token cached under access_token, with an empty string passed as
			// the default argument.
			return CacheHelper.getString("access_token", "", false);
		}

		@JavascriptInterface
		public void share(final String title, int type) {
			// A fresh social service is fetched on each call and stored in mController; the shared
			// content is the given title plus a fixed image. The page calls this on the bridge's
			// own thread, so the share panel is opened on the main thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mController = UMServiceFactory
							.getUMSocialService("com.umeng.share");
					mController.setShareContent(title);
					mController.setShareMedia(new UMImage(InviteActivity.this,
							"http://www.store.example/resources/images/home/qrcode.png"));

					mController.openShare(InviteActivity.this, false);
				}
			});
		}
	}

	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			MisiHelper.toast(url + message);
			result.confirm();
			return true;
		}
	}

}
