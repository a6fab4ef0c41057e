/*
 * Shows a sign-in page bundled with the app's assets in a web view. The page's script can read the
 * cached access token and a host address through a bridge object named msh. Script alerts are
 * turned into custom toasts. onCreate binds the view first, then loads the page and attaches the
 * bridge.
 */
package com.weldarix.vshop.ui.my.sign;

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

public class SignActivity extends BaseActivity{
    
	private GeneralWebView webView;
	
	private UMSocialService mController;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 super.setContentView(R.layout.activity_invite, true);
		 initviews();
		 initListener();
		 // initviews must run before initdata, because initdata uses the webView field that
		 // initviews assigns.
		 initdata();
	}

	public void onEvent(DefaultEvent defaultEvent){
		
	}
    
	@SuppressLint("JavascriptInterface")
	private void initdata() {
		webView.loadUrl("file:///android_asset/sign.html");
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.addJavascriptInterface(new JavaScriptInterface(), "msh");
	}
	
    final class JavaScriptInterface {
        
        @JavascriptInterface
        public String access_token(){
        	
        	// Returns the cached access_token value, or an empty string when nothing is cached.
        	return  CacheHelper.getString("access_token","",false);
        }
        
        @JavascriptInterface
        public String get_host(){
        	
        	// Reads the JVM system property vshop.web and falls back to the fixed default address
        	// when it is not set.
        	return  System.getProperty("vshop.web", "https://app.example");
        }
        
    }
	 final class MyWebChromeClient extends WebChromeClient { 
	        @Override   
	        public boolean onJsAlert(WebView view, String url, String message, JsResult result) { 
	        	MisiHelper.toast_custom(message, R.drawable.emotion_right);
	            // Confirming the JsResult and returning true tells the web view the alert was
	            // handled, so no native dialog appears and the page's script continues.
	            result.confirm();   
	            return true;   
	        } 
	    } 
	private void initListener() {
		
	}

	private void initviews() {
		setTitleText("签到", getResources().getColor(R.color.white));
		webView = (GeneralWebView) findViewById(R.id.webview);
	}

}
