/*
 * Shows the user's profile and lets the skin type be changed. initdata fills the picker with five
 * fixed labels and, when a user_info object is cached, copies its nickname, sex, skin type,
 * address and avatar into the views. Tapping the skin-type row reveals the picker panel; tapping
 * commit sends a PUT to /users and shows a loading dialog, which requestDone dismisses while
 * hiding the panel again. The invite and address rows open other screens.
 */
package com.weldarix.vshop.ui.my.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldarix.vshop.BaseActivity;
import com.weldarix.vshop.R;
import com.weldarix.vshop.datacenter.DataManager;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.event.DefaultEvent;
import com.weldarix.vshop.model.userModel;
import com.weldarix.vshop.ui.citypicker.ScrollerNumberPicker;
import com.weldarix.vshop.ui.my.Address.AddressManagerActivity;
import com.weldarix.vshop.ui.my.invite.InviteActivity;
import com.weldarix.vshop.util.CacheHelper;
import com.weldarix.vshop.util.DialogUtil;
import com.weldarix.vshop.util.ImageLoadUtil;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.util.StringUtil;
import com.weldarix.vshop.util.roundbitmap.RoundedImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PersonDetailActivity extends BaseActivity implements
		View.OnClickListener, DataManager.ResponseListener {
	private TextView nick;
	private TextView sex;
	private RoundedImageView head_avater;
	private TextView nick_text;
	private TextView sex_text;
	private TextView address_text;
	private TextView commit;
	private TextView skin_text;
	private RelativeLayout invite;
	private RelativeLayout order_address;
	private RelativeLayout skintype;
	private RelativeLayout select_skin;

	/**
	 * The skin value sent by requestskin comes from this picker's selected index, not from its
	 * shown text.
	 */
	private ScrollerNumberPicker scrollerNumberPicker;
	private DataManager mDataManager;
	private DataRepeater mDataRepeater;
	/**
	 * Profile read from the cache in initdata; it stays null when nothing is cached, and only
	 * initdata reads it.
	 */
	private userModel user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_my_detail, true);

		initviews();
		initListener();
		initdata();
	}

	@Override
	public void requestDone(DataRepeater rpt) {
		// Runs when the PUT from requestskin is answered: the response text becomes the toast, and
		// the panel opened by the skintype row is hidden again.
		MisiHelper.toast_custom(rpt.getResponseValue(), R.drawable.emotion_right);
		select_skin.setVisibility(View.INVISIBLE);
		DialogUtil.dialogloadingmiss();
	}

	private void initdata() {
		// The order of these labels matters: requestskin sends the selected index plus one, so
		// each label's position is its request value minus one, e.g. 油性 at index 2 goes out as 3.
		ArrayList<String> skin = new ArrayList<String>();
		skin.add("中性");
		skin.add("干性");
		skin.add("油性");
		skin.add("混合性");
		skin.add("敏感性");
		scrollerNumberPicker.setData(skin);
		// Starts the picker on the first entry, so a commit without scrolling passes 1 to
		// get_skin.
		scrollerNumberPicker.setDefault(0);
		if (CacheHelper.openObject("user_info", true) != null) {
			user = (userModel) CacheHelper.openObject("user_info", true);

			nick_text.setText(user.getDetial().getNickname());
			// Sex is stored as a string code: "1" shows 男, "0" shows 女, and any other value, e.g.
			// "2", shows 未知.
			if (user.getDetial().getSex().equals("1")) {
				sex_text.setText("男");
			} else if (user.getDetial().getSex().equals("0")) {
				sex_text.setText("女");
			} else {
				sex_text.setText("未知");
			}
			skin_text.setText(user.getDetial().getSkin_type());
			address_text.setText(user.getDetial().getAddress());
			ImageLoadUtil.loadImage(head_avater, user.getDetial()
					.getAvatar_url(), R.drawable.user_head_placehold,
					R.drawable.user_head_placehold, PersonDetailActivity.this);
		}
	}

	private void initListener() {
		invite.setOnClickListener(this);
		commit.setOnClickListener(this);
		order_address.setOnClickListener(this);
		skintype.setOnClickListener(this);
		scrollerNumberPicker
				.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

					@Override
					public void endSelect(int id, String text) {
						// The chosen label goes through the default EventBus rather than straight
						// into skin_text; onEvent(skintypeEvent) below receives it when this
						// activity is registered with that bus.
						skintypeEvent ev = new skintypeEvent();
						ev.setText(text);
						EventBus.getDefault().post(ev);
					}

					@Override
					public void selecting(int id, String text) {
					}
				});
	}

	private void initviews() {
		setTitleLeftMenu(R.drawable.back, this);
		setTitleText("个人资料", getResources().getColor(R.color.white));
		order_address = (RelativeLayout) findViewById(R.id.order_address);
		invite = (RelativeLayout) findViewById(R.id.invite);
		head_avater = (RoundedImageView) findViewById(R.id.head_avater);
		nick_text = (TextView) findViewById(R.id.nick_text);
		sex_text = (TextView) findViewById(R.id.sex_text);
		skintype = (RelativeLayout) findViewById(R.id.skintype);
		address_text = (TextView) findViewById(R.id.address_text);
		skin_text = (TextView) findViewById(R.id.skin_text);
		commit = (TextView) findViewById(R.id.commit);
		scrollerNumberPicker = (ScrollerNumberPicker) findViewById(R.id.scroll_skintype);
		select_skin = (RelativeLayout) findViewById(R.id.select_skin);
	}

	public void onEvent(DefaultEvent defaultEvent) {
	};

	/**
	 * Carries the picker's chosen label from endSelect to onEvent(skintypeEvent).
	 */
	class skintypeEvent {
		String text;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

	}

	public void onEvent(skintypeEvent defaultEvent) {
		try {
			skin_text.setText(defaultEvent.getText());
		} catch (Exception e) {
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_cancel:
			finish();
			break;
		case R.id.skintype:
			select_skin.setVisibility(View.VISIBLE);
			break;
		case R.id.commit:
			requestskin();
			break;
		case R.id.invite:
			Intent invite = new Intent(PersonDetailActivity.this,
					InviteActivity.class);
			// The value accept_invite makes InviteActivity load its accept-invite page instead of
			// its default invite page.
			invite.putExtra("web", "accept_invite");
			startActivity(invite);
			break;
		case R.id.order_address:
			Intent address = new Intent(this, AddressManagerActivity.class);
			address.putExtra("ischecked", "nocheck");
			startActivity(address);
			break;
		default:
			break;
		}
	}

	private void requestskin() {
		// A new DataManager and DataRepeater are built for every commit, with this activity as the
		// listener that receives requestDone.
		mDataManager = new DataManager(PersonDetailActivity.this, this,
				getTAG());
		Map<String, String> params = new HashMap<String, String>();
		mDataRepeater = new DataRepeater("/users");
		mDataRepeater.setMethod("PUT");
		mDataRepeater.setBody(StringUtil.get_skin(scrollerNumberPicker.getSelected()+1));
		mDataRepeater.setRequestTag("/users");
		mDataRepeater.setIsAuth(false);
		mDataManager.sendRequest(mDataRepeater);
		// The loading dialog shown here is dismissed in requestDone.
		DialogUtil.dialogloading(this);
	}
}
