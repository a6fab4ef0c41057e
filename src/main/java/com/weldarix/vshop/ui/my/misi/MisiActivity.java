/*
 * Shows the bundled friends.html page in a web view, with the title set in initviews. initdata
 * then installs a chrome client and a "msh" JavaScript bridge. The chrome client turns page
 * alert() calls into custom toasts. The bridge gives page scripts the cached access token and the
 * web host. initviews must run first, because initdata dereferences the webView that it finds.
 */
package com.weldarix.vshop.ui.my.misi;

import android.annotation.SuppressLint;
import android.os.Bundle;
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
import com.umeng.socialize.controller.UMSocialService;

public class MisiActivity extends BaseActivity {
	
	private UMSocialService mController;
	private GeneralWebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_invite, true);
		initviews();
		initListener();
		initdata();
	};
	
	@SuppressLint("JavascriptInterface")
	private void initdata() {
		webView.loadUrl("file:///android_asset/friends.html");
		webView.setWebChromeClient(new MyWebChromeClient());
		// The page reaches this object as window.msh.
		webView.addJavascriptInterface(new JavaScriptInterface(), "msh");
	}

	private void initListener() {
		
	}

	private void initviews() {
		setTitleText("我的蜜丝", getResources().getColor(R.color.white));
		webView = (GeneralWebView) findViewById(R.id.webview);
	}
	
	/**
	 * Returning true from onJsAlert tells the WebView the alert is handled, so no system dialog
	 * appears. result.confirm() releases the page script, which waits for alert() to complete.
	 */
	final class MyWebChromeClient extends WebChromeClient{
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// The alert text is shown as a custom toast with the emotion_right drawable.
			MisiHelper.toast_custom(message, R.drawable.emotion_right);
			result.confirm();
			return true;
		}
	}
	
	final class JavaScriptInterface{
		
		@JavascriptInterface
		public String access_token(){
			// Returns an empty string when no token has been cached.
			return CacheHelper.getString("access_token", "", false);
		}
		
		@JavascriptInterface
		public String get_host(){
			// Falls back to the default host whenever the vshop.web system property is not set.
			return System.getProperty("vshop.web", "https://app.store.example");
		}
	}

	public void onEvent(DefaultEvent defaultEvent) {
	}
}
