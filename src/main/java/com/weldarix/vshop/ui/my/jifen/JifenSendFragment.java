/*
 * Shows a different bundled HTML page in a web view and gives its scripts a "msh" bridge. Through
 * it, scripts can ask for the cached access token and the web host. The content view is created
 * only when mContentView is still null, while initview reloads the page on each onCreateView.
 */
package com.weldarix.vshop.ui.my.jifen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.weldarix.vshop.R;
import com.weldarix.vshop.StackFragment;
import com.weldarix.vshop.ui.widget.GeneralWebView;
import com.weldarix.vshop.util.CacheHelper;

public class JifenSendFragment extends StackFragment {

	private GeneralWebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Guards against building the layout again when the fragment's view is recreated.
		if (mContentView == null) {
			setContentView(R.layout.activity_invite, false);
		}
		initview();
		initlistener();
		initdata();
		
		return super.onCreateView(inflater, container, savedInstanceState);
		
	}
	
	
	
	private void initdata() {
		
	}

	private void initlistener() {
		
	}

	private void initview() {
		
		webView = (GeneralWebView) findViewById(R.id.webview);
		// The asset page is loaded from inside the APK, so no network is needed to show it.
		webView.loadUrl("file:///android_asset/credits.html");
		// Methods of this object without @JavascriptInterface stay hidden from the page's scripts.
		webView.addJavascriptInterface(new JavaScriptInterface(), "msh");
		
	}
	
	final class JavaScriptInterface{
		
		@JavascriptInterface
		public String access_token(){
			// If no access_token entry is cached, the page receives an empty string.
			return CacheHelper.getString("access_token", "", false);
		}
		
		@JavascriptInterface
		public String get_host(){
			// The host comes from the vshop.web system property or, when that is absent, from the
			// built-in default.
			return System.getProperty("vshop.web", "https://app.store.example");
		}
	}
}
