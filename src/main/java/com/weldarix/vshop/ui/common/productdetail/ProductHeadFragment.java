/*
 * Fills the top of a product detail page: picture slider, title, price, crossed-out official
 * price, price after credits, and a row of volume buttons. Any GoodsHashEvent leads to
 * requestdata, but the isrequests flag lets only the first one send "/goods/<hashid>", with a
 * loading dialog shown until requestDone. requestDone parses goods.info into a goodsModel and
 * passes it to ProductDetailActivity. It then posts a WeburlEvent with the introduction URL and an
 * InWhishEvent for the wishlist state before filling the views. head stays invisible until the
 * first response has come back, whether or not it succeeded.
 */
package com.weldarix.vshop.ui.common.productdetail;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.weldarix.vshop.R;
import com.weldarix.vshop.StackFragment;
import com.weldarix.vshop.datacenter.DataManager;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.event.GoodsHashEvent;
import com.weldarix.vshop.event.InWhishEvent;
import com.weldarix.vshop.event.WeburlEvent;
import com.weldarix.vshop.model.goodsModel;
import com.weldarix.vshop.model.unionsModel;
import com.weldarix.vshop.model.userModel;
import com.weldarix.vshop.ui.widget.picsliding.ViewPagerSliding;
import com.weldarix.vshop.util.CacheHelper;
import com.weldarix.vshop.util.DialogUtil;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.util.ParseUtils;
import com.weldarix.vshop.util.StringUtil;
import com.weldarix.vshop.util.exception.AppException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONObject;

/**
 * 商品详情头部fragment
 * 
 */
public class ProductHeadFragment extends StackFragment implements DataManager.ResponseListener {
	public static final String TAG = "ProductHeadFragment";
	private ViewPagerSliding mPictureSlidingView;

	private TextView title;
	private TextView price;
	private TextView price_official;
	private TextView jifen;
	private TextView sale_person;
	private FlowLayout fl;
	private LinearLayout head;
	/**
	 * Becomes true in requestDone; while false, initviews hides head, and once true a rebuilt view
	 * keeps it visible.
	 */
	private Boolean isrequested = false;
	/**
	 * Gate for requestdata: it is cleared as soon as one request is sent and never set again.
	 */
	private Boolean isrequests=true;

	private DataManager mDataManager;
	private DataRepeater mDataRepeater;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (mContentView == null) {
			EventBus.getDefault().register(this);
			setContentView(R.layout.layout_fragment_shoppingdetail_head, false);

		}
		initviews();
		initListener();
		initdata();
		return super.onCreateView(inflater, container, savedInstanceState);

	}

	private void initdata() {
	}

	private void initListener() {

	}

	private void initviews() {
		mPictureSlidingView = (ViewPagerSliding) findViewById(R.id.product_detail_pics);

		title = (TextView) findViewById(R.id.title);
		sale_person = (TextView) findViewById(R.id.sale_person);
		jifen = (TextView) findViewById(R.id.jifen);
		price_official = (TextView) findViewById(R.id.price_official);
		price = (TextView) findViewById(R.id.price);
		fl = (FlowLayout) findViewById(R.id.fl);
		head = (LinearLayout) findViewById(R.id.head);
		if (!isrequested) {
			head.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		// Dismisses the loading dialog so it does not remain after the fragment is gone.
		DialogUtil.dialogloadingmiss();
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * The event's hashid is not compared with the intent extra; which goods is loaded depends only
	 * on the first event to arrive.
	 */
	public void onEvent(GoodsHashEvent event) {
			requestdata(event.getHashid());

	}

	private void requestdata(Object hashid) {
		if (isrequests) {
		mDataManager = new DataManager(getActivity(), this, getTAG());
		mDataRepeater = new DataRepeater(String.format("/goods/%1$s", hashid.toString()) + StringUtil.common());
		mDataRepeater.setRequestTag("/goods");
		mDataRepeater.setIsAuth(false);
		mDataManager.sendRequest(mDataRepeater);
		// Cleared before the result is known, so a failed request is not retried by later events.
		isrequests=false;
			// Any exception from showing the dialog is ignored; the request has already been sent.
			try {
				DialogUtil.dialogloading(getActivity());
			} catch (Exception e) {
			}
		}
	}

	public String getTAG() {
		return TAG;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void requestDone(DataRepeater rpt) {
		// Dismissed before the success check, so the dialog closes even when the request failed.
		DialogUtil.dialogloadingmiss();
		if (rpt.getIsResponseSuccess()) {
			try {
				JSONObject jo = new JSONObject(rpt.getResponseValue());
				JSONObject jor = new JSONObject(jo.getString("goods"));
				goodsModel goodinfo = ParseUtils.parseJson(jor.getString("info"), new TypeToken<goodsModel>() {
				}.getType());
				((ProductDetailActivity) getActivity()).onEvent(goodinfo);

				title.setText(goodinfo.getTitle());
				price.setText(String.format(getString(R.string.price), goodinfo.getPrice()));
				WeburlEvent ev = new WeburlEvent();
				ev.setUrl(goodinfo.getIntroduction_url());
				ev.setHashid(getActivity().getIntent().getStringExtra("hashid"));
				EventBus.getDefault().post(ev);
				// Credits line: with price 99.5 and 30 credits the difference 69.5 is formatted
				// and shown; with 120 credits the negative result is clamped to 0. Zero credits or
				// no cached user hides the line.
				if (CacheHelper.openObject("user_info", true) != null) {
					userModel user = (userModel) CacheHelper.openObject("user_info", true);
					if (user.getCount().getTotal_available_credits() == 0) {
						jifen.setVisibility(View.GONE);
					} else {
						Double price = Double.parseDouble(MisiHelper.DotDouble(goodinfo.getPrice() - user.getCount().getTotal_available_credits()));

						if (price <= 0) {
							price = (double) 0;
						}

						jifen.setText(getString(R.string.jifen_end, price));
					}
				} else
					jifen.setVisibility(View.GONE);
				// The official price is wrapped in a <del> tag for Html.fromHtml, and the paint
				// flag below strikes through the whole text, label included.
				String price_text = getString(R.string.sprice_official, "<del>¥" + goodinfo.getPrice_official() + "</del>");
				price_official.setText(Html.fromHtml(price_text), TextView.BufferType.SPANNABLE);
				price_official.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
				// The cover image is added twice, so the slider gets two entries with the same
				// picture.
				List<String> picList = new ArrayList<String>();
				picList.add(goodinfo.getCover_img());
				picList.add(goodinfo.getCover_img());
				mPictureSlidingView.drawSlidingView(picList);

				// An in_wishlist value of 0 means not in the wishlist; any other value counts as
				// in it.
				if (goodinfo.getIn_wishlist() == 0) {
					EventBus.getDefault().post(InWhishEvent.NOT_IN_WHISH_EVENT);
				} else {
					EventBus.getDefault().post(InWhishEvent.IN_WHISH_EVENT);
				}

				// Type "shan" gets one highlighted button with this item's volumes plus the
				// per-user amount label. Other types get one button per union entry, or a single
				// highlighted button when "unions" parses to null.
				if (goodinfo.getType().equals("shan")) {
					sale_person.setVisibility(View.VISIBLE);
					FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// The left and bottom margins are 10 raw pixels, while the right margin is 10
					// dp converted to pixels.
					layoutParams.setMargins(10, 0, MisiHelper.dipToPx(getActivity(), 10.0F), 10);

					Button v = new Button(getActivity(), null);
					v.setLayoutParams(layoutParams);
					v.setTextColor(getResources().getColor(R.color.white));
					v.setBackground(getResources().getDrawable(R.drawable.volumes_default));
					v.setText(goodinfo.getVolumes());
					sale_person.setText(getString(R.string.sale_person, goodinfo.getAmount_per_user()));
					fl.addView(v);
				} else {
					sale_person.setVisibility(View.GONE);
					// A missing "unions" key throws here, after the fields above have already been
					// filled, and ends in the data-error toast.
					final List<unionsModel> unionsModels = ParseUtils.parseJson(jor.getString("unions"), new TypeToken<List<unionsModel>>() {
					}.getType());
					if (unionsModels == null) {
						FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.setMargins(10, 0, MisiHelper.dipToPx(getActivity(), 10.0F), 10);

						Button v = new Button(getActivity(), null);
						v.setLayoutParams(layoutParams);
						v.setTextColor(getResources().getColor(R.color.white));
						v.setBackground(getResources().getDrawable(R.drawable.volumes_default));
						v.setText(goodinfo.getVolumes());
						fl.addView(v);
					} else {
						for (int i = 0; i < unionsModels.size(); i++) {
							Button v = new Button(getActivity(), null);

							FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							layoutParams.setMargins(10, 0, MisiHelper.dipToPx(getActivity(), 10.0F), 10);

							v.setLayoutParams(layoutParams);

							// The union whose volumes equal this item's is drawn highlighted with
							// no click action; every other union gets the usr_sign background and
							// opens its own page.
							if (goodinfo.getVolumes().equals(unionsModels.get(i).getVolumes())) {
								v.setTextColor(getResources().getColor(R.color.white));
								v.setBackground(getResources().getDrawable(R.drawable.volumes_default));
							} else {
								// A final copy of i, so the click listener reads the union at this
								// position.
								final int j = i;
								// other volumes open their own product detail page
								v.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogUtil.dialogloadingmiss();
										Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
										intent.putExtra("hashid", unionsModels.get(j).getHashid());
										getActivity().startActivity(intent);
										// Finishing the current page means the chosen volume
										// replaces it instead of being stacked on top.
										getActivity().finish();
									}
								});
								v.setBackground(getResources().getDrawable(R.drawable.usr_sign));
							}
							v.setText(unionsModels.get(i).getVolumes());
							fl.addView(v);
						}
					}
				}
			} catch (Exception e) {
				
				AppException.newException(AppException.ERR_TYPE.DATA, e).toastErr();
			}
		}
		// Runs after failures and parse errors too, so head always becomes visible once a response
		// arrives.
		isrequested = true;
		head.setVisibility(View.VISIBLE);
	}

}
