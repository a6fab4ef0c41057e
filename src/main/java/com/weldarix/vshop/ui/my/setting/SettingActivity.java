/*
 * Settings screen with back, about, clear-cache and logout actions plus two themed toggles. Clear
 * cache asks for confirmation, and the dialog's left button clears the cache through CacheManager.
 * Logout sends a DELETE request for /users/logins via DataManager and shows a loading dialog.
 * requestDone dismisses that dialog. On success, requestDone stores the returned access token and
 * expiry, drops the cached user_info, posts LogoutEvent and finishes.
 */
package com.weldarix.vshop.ui.my.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cengalabs.flatui.FlatUI;
import com.cengalabs.flatui.views.FlatToggleButton;
import com.google.gson.reflect.TypeToken;
import com.weldarix.vshop.BaseActivity;
import com.weldarix.vshop.R;
import com.weldarix.vshop.datacenter.DataManager;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.datacenter.cachemanager.CacheManager;
import com.weldarix.vshop.event.DefaultEvent;
import com.weldarix.vshop.model.LogoutEvent;
import com.weldarix.vshop.model.tokens;
import com.weldarix.vshop.model.userModel;
import com.weldarix.vshop.ui.my.about.AboutActivity;
import com.weldarix.vshop.util.CacheHelper;
import com.weldarix.vshop.util.DialogUtil;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.util.ParseUtils;
import com.weldarix.vshop.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener,
		DataManager.ResponseListener, DialogUtil.OnCommonDialogClickListener {

	private TextView logout;
	private RelativeLayout about;
	private RelativeLayout clearcache;
	private FlatToggleButton flat_weixin;
	private FlatToggleButton flat_message;
	private DataManager mDataManager;
	private DataRepeater mDataRepeater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_setting, true);
		initviews();
		initListener();
		initdata();
	};

	private void initdata() {

	}

	private void initListener() {
		logout.setOnClickListener(this);
		about.setOnClickListener(this);
	}

	private void initviews() {

		setTitleLeftMenu(R.drawable.back, this);
		setTitleText("设置", getResources().getColor(R.color.white));
		logout = (TextView) findViewById(R.id.logout);
		about = (RelativeLayout) findViewById(R.id.about);
		clearcache = (RelativeLayout) findViewById(R.id.clearcache);
		
		flat_weixin = (FlatToggleButton) findViewById(R.id.flat_weixin);
		flat_message = (FlatToggleButton) findViewById(R.id.flat_message);
		
		// The WeChat toggle is forced on and made non-clickable, so the user cannot switch it off.
		flat_weixin.setChecked(true);
		flat_weixin.setClickable(false);
		
		flat_weixin.getAttributes().setTheme(FlatUI.GRASS, getResources());
		clearcache.setOnClickListener(this);
		
		flat_message.getAttributes().setTheme(FlatUI.GRASS, getResources());
		
		about.setOnClickListener(this);
	}

	public void onEvent(DefaultEvent defaultEvent) {

	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		switch (i) {
		case R.id.logout:
			requestlogout();
			break;
		case R.id.about:
			Intent intent = new Intent(this,AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.clearcache:
			//清除缓存
			DialogUtil.showCommonDialog(this, "是否清理缓存", this);
			break;
		case R.id.title_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	private void requestlogout() {
		// A fresh DataManager is made for each logout with this activity as its listener, so the
		// reply arrives in requestDone.
		mDataManager = new DataManager(this, this, getTAG());
		Map<String, String> params = new HashMap<String, String>();
		mDataRepeater = new DataRepeater("/users/logins" + StringUtil.common());
		// Sends the request with the HTTP DELETE method.
		mDataRepeater.setMethod("delete");
		mDataRepeater.setRequestTag("/users/logins");
		mDataRepeater.setIsAuth(false);
		mDataManager.sendRequest(mDataRepeater);

		// The loading dialog shows after the request is queued; requestDone dismisses it first,
		// whether the request succeeded or not.
		DialogUtil.dialogloading(this);
	}

	@Override
	public void requestDone(DataRepeater rpt) {

		DialogUtil.dialogloadingmiss();
		// On failure nothing happens beyond dismissing the dialog, and the user stays on this
		// screen.
		if (rpt.getIsResponseSuccess()) {
			try {
				// Expects a body shaped like {"logins": {"tokens": {"access_token": ...,
				// "expires_in": ...}}}; a missing key throws JSONException into the catch below.
				JSONObject jo = new JSONObject(rpt.getResponseValue());
				JSONObject logins = new JSONObject(jo.getString("logins"));
				userModel um = new userModel();
				tokens to = (tokens) ParseUtils.parseJson(logins.getString("tokens"),
						new TypeToken<tokens>() {
						}.getType());

				// 强制下线
				String Token = logins.getString("tokens");
				JSONObject token = new JSONObject(Token);
				String access_token = token.getString("access_token");
				String expires_in = token.getString("expires_in");
				// Stored as an absolute time by adding expires_in directly to the current
				// milliseconds: at 1,000,000 ms with "7200" it stores "1007200". A non-numeric
				// value throws NumberFormatException.
				expires_in = String.valueOf(System.currentTimeMillis()
						+ Long.parseLong(expires_in));

				CacheHelper.setToken(access_token);
				CacheHelper.setExpires_in(expires_in);
				// The user is only dropped once the server has logged out and handed the new token.
				CacheHelper.removeCache("user_info");

                // Other subscribers learn of the logout through the event bus before this screen
                // closes.
                EventBus.getDefault().post(LogoutEvent.LOGOUT_EVENT);
				finish();
			} catch (Exception e) {
				// Any parse failure shows the exception message as a toast and leaves the activity
				// open; if it happens before setToken, the cached tokens stay unchanged.
				MisiHelper.toast(e.getMessage());
			}
		}
	}

	@Override
	public void onLeftClick() {
		// This listener is used only by the clear-cache dialog, so the left button wipes the
		// cache.
		CacheManager.getCacheManager().clearCache();
	}


	@Override
	public void onRightClick() {

	}
}
