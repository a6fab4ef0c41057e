/*
 * Home shopping tab: it loads "/malls/indexes" and fills the sale-stage list, the hot-goods list,
 * the shan section and the advert pager from that response. The load runs when the view is first
 * created, on pull-to-refresh and on a ChangeHomeEvent. EventBus registration on first view
 * creation lets goodsModel events toggle wishlist state and AddShoppingCartEvent update the cart
 * badge; onDestroy undoes it. Every request reports to requestDone, which tells wishlist replies
 * apart by request tag and treats any other successful reply as an index reload. The title-bar
 * search hands keywords to SearchResultActivity.
 */
package com.weldarix.vshop.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.melnykov.fab.FloatingActionButton;
import com.weldarix.vshop.R;
import com.weldarix.vshop.StackFragment;
import com.weldarix.vshop.dao.ShoppingCartDaoHelper;
import com.weldarix.vshop.datacenter.DataManager;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.event.ChangeHomeEvent;
import com.weldarix.vshop.model.AddShoppingCartEvent;
import com.weldarix.vshop.model.AdvertInfoModel;
import com.weldarix.vshop.model.goodsModel;
import com.weldarix.vshop.model.postersModel;
import com.weldarix.vshop.model.stagesModel;
import com.weldarix.vshop.ui.category.CategotyActivity;
import com.weldarix.vshop.ui.common.productdetail.ProductDetailActivity;
import com.weldarix.vshop.ui.common.searchresult.SearchResultActivity;
import com.weldarix.vshop.ui.home.homeonscale.HomeOnscaleActivity;
import com.weldarix.vshop.ui.home.homeshopviews.HomeShopView;
import com.weldarix.vshop.ui.home.shan.shanActivity;
import com.weldarix.vshop.ui.home.special.SpecialScaleActivity;
import com.weldarix.vshop.util.CollectionUtil;
import com.weldarix.vshop.util.DialogUtil;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.util.ParseUtils;
import com.weldarix.vshop.util.StringUtil;
import com.weldarix.vshop.widget.titlebar.MisiTitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FragmentHome extends StackFragment implements View.OnClickListener,
		MisiTitleBar.OnSearchListener, DataManager.ResponseListener {
	public static final String TAG = "FragmentHome";
	private TextView rightMenu;
	private FloatingActionButton mShippingCart;
	private ListView stagesLstview, hotListview;
	private stagesLstviewAdapter stagesAapter;
	private goodsListviewApapter goodsAdapter;
	private HomeShopView mShopView;
	private DataManager mDataManager;
	private DataRepeater mDataRepeater;
	/**
	 * The click handlers read stageslits and hotlits by row position, so these lists must stay in
	 * the same order as their adapters; requestDone refills list and adapter together.
	 */
	private List<stagesModel> stageslits = new ArrayList<>();
	private List<goodsModel> hotlits = new ArrayList<>();
	private List<goodsModel> shanlits = new ArrayList<>();
	private List<postersModel> posterlists = new ArrayList<>();
	private List<AdvertInfoModel> advertInfos = new ArrayList<>();
	/**
	 * initview hides the shop view while this is false; requestDone sets it true and makes the
	 * view visible.
	 */
	private Boolean isrequested = false;
	private EditText title_search_et;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mContentView is null only on the first call; later calls reuse the cached view. That way
		// registration, the first request and view setup happen once per instance, pairing with
		// the unregister in onDestroy.
		if (mContentView == null) {
			this.setContentView(R.layout.fragment_home_shopping, true);
			EventBus.getDefault().register(this);
			requestdata(true);
			initview();
			initListener();
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private void requestdata(Boolean isShow) {
		// A new DataManager is made for each request, with this fragment as the listener.
		mDataManager = new DataManager(getActivity(), this, getTAG());
		mDataRepeater = new DataRepeater("/malls/indexes"
				+ StringUtil.common());
		mDataRepeater.setRequestTag("/malls/indexes");
		mDataRepeater.setIsAuth(false);
		mDataManager.sendRequest(mDataRepeater);
		// isShow is false only for ChangeHomeEvent reloads, which then refresh without a dialog;
		// requestDone dismisses any dialog either way.
		if (isShow) {
			DialogUtil.dialogloading(getActivity());
		}
	}

	private void initListener() {
		setShoppingCartListener(mShippingCart);
	}

	private void initview() {
		mTitleBar.setSearchBar("", this);
		mTitleBar.setRightMenuButton(R.drawable.classification_highlight, this);

		title_search_et = (EditText) mTitleBar
				.findViewById(R.id.title_search_et);
		mShopView = (HomeShopView) findViewById(R.id.Shop_view);

		// The shop view is sized to the full screen width and to the screen height minus 123 dp.
		// For example, on a 1920 px tall screen where 123 dp converts to 369 px, the height is
		// 1551 px.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		int w = MisiHelper.getWidth();
		int h = (int) (MisiHelper.getHeight() - MisiHelper.dipToPx(
				getActivity(), 123));
		lp.width = w;
		lp.height = h;
		mShopView.setLayoutParams(lp);
		mShippingCart = (FloatingActionButton) findViewById(R.id.shopingcart);
		mShopView.getAdvertLayout().setVisibility(View.VISIBLE);
		rightMenu = (TextView) findViewById(R.id.title_right_menu);

		stagesLstview = mShopView.getSaleListView();
		stagesAapter = new stagesLstviewAdapter(getActivity(),
				R.layout.item_home_scal, stageslits);
		stagesLstview.setAdapter(stagesAapter);

		hotListview = mShopView.getListView();
		goodsAdapter = new goodsListviewApapter(getActivity(),
				R.layout.item_home_hot, hotlits);
		hotListview.setAdapter(goodsAdapter);
		mShopView.getOn_sacle_more().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								HomeOnscaleActivity.class);
						getActivity().startActivity(intent);

					}
				});
		mShopView.getOn_shan_more().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								shanActivity.class);
						getActivity().startActivity(intent);

					}
				});

		stagesLstview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						SpecialScaleActivity.class);
				// The title and id come from stageslits at the tapped position, relying on it
				// matching the adapter order.
				intent.putExtra("title", stageslits.get(position).getTitle());
				intent.putExtra("scaleid", stageslits.get(position).getId());
				getActivity().startActivity(intent);
			}
		});
		hotListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						ProductDetailActivity.class);
				// The whole model goes in as an extra, which compiles only if goodsModel is
				// Serializable or Parcelable; its hashid is sent separately as well.
				intent.putExtra("item", hotlits.get(position));
				intent.putExtra("hashid", hotlits.get(position).getHashid());
				getActivity().startActivity(intent);
			}
		});
		mShopView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// A pull refresh reloads the whole index with the loading dialog shown.
						requestdata(true);

					}
				});
		if (!isrequested) {
			mShopView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_right_menu:

			// The right menu shows "取消" (cancel) while a search is in progress. Pressing it clears
			// the text, hides the keyboard and history, and restores the classification icon;
			// otherwise the press opens the category screen.
			if (rightMenu.getText().equals("取消")) {
				title_search_et.setText("");
				// Focus is turned off and then on again, so the field drops its current focus but
				// can still be tapped later.
				title_search_et.setFocusable(false);
				title_search_et.setFocusableInTouchMode(false);
				MisiHelper.hideSoftInputFromWindow(getActivity());
				mTitleBar.setSearchHistoryDisplayed(false);
				title_search_et.setFocusable(true);
				title_search_et.setFocusableInTouchMode(true);
				mTitleBar.setSearchCancleRightMenuButton(
						R.drawable.classification_highlight, this);

			} else {
				Intent intent = new Intent(getActivity(), CategotyActivity.class);
				getActivity().startActivity(intent);
			}
			break;

		}

	}

	@Override
	public boolean onSearch(String searchInputText) {
		Intent intent = new Intent(getActivity(), SearchResultActivity.class);
		intent.putExtra("keywords", searchInputText);
		getActivity().startActivity(intent);
		return true;
	}

	public String getTAG() {
		return TAG;
	}

	@Override
	public void onResume() {
		super.onResume();
		// On return, the pink background is reapplied while the menu is still in its cancel state.
		if (rightMenu.getText().equals("取消")) {

			rightMenu.setBackgroundColor(getResources().getColor(R.color.pink1));
		}
		// The badge is hidden at a cart count of 0 and otherwise shows the count.
		if (ShoppingCartDaoHelper.getInstance().CartCount() == 0) {
			badge.setVisibility(View.GONE);
		} else {
			badge.setVisibility(View.VISIBLE);
			badge.setText(String.valueOf(ShoppingCartDaoHelper.getInstance()
					.CartCount()));
		}

	}

	@Override
	public void requestDone(DataRepeater rpt) {
		if (rpt.getIsResponseSuccess()) {
			// Replies to wishlist add and delete carry these tags and leave the page data
			// untouched. The delete tag is the unformatted template, because requestdelete_wishes
			// sets it literally.
			if (rpt.getRequestTag().equals("/users/wishlists")
					|| rpt.getRequestTag().equals(
							"/users/wishlists/%1$s")) {

			} else {
				// All lists and adapters are emptied before parsing, so a reload fully replaces
				// what was shown. If a key is missing, getString throws and the catch ends
				// parsing, leaving the sections after it empty.
				advertInfos.clear();
				posterlists.clear();
				stageslits.clear();
				hotlits.clear();
				shanlits.clear();
				goodsAdapter.clear();
				stagesAapter.clear();
				try {
					JSONObject jo = new JSONObject(rpt.getResponseValue());
					JSONObject indexes = new JSONObject(jo.getString("indexes"));

					List<stagesModel> stages = ParseUtils.parseJson(indexes
							.getString("stages"),
							new TypeToken<List<stagesModel>>() {
							}.getType());
					if (!CollectionUtil.isEmpty(stages)) {
						stageslits.addAll(stages);
						// The adapter receives the same elements in the same order as stageslits,
						// which keeps the click lookup by position aligned.
						stagesAapter.addAll(stageslits);
					}

					List<goodsModel> hotlist = ParseUtils.parseJson(
							indexes.getString("hots"),
							new TypeToken<List<goodsModel>>() {
							}.getType());
					if (!CollectionUtil.isEmpty(hotlist)) {
						hotlits.addAll(hotlist);
						goodsAdapter.addAll(hotlits);
					}

					List<goodsModel> shan = ParseUtils.parseJson(
							indexes.getString("shans"),
							new TypeToken<List<goodsModel>>() {
							}.getType());
					if (!CollectionUtil.isEmpty(shan)) {
						shanlits.addAll(shan);
						mShopView.setshan(shanlits, getActivity());
					}

					List<postersModel> posters = ParseUtils.parseJson(
							indexes.getString("posters"),
							new TypeToken<List<postersModel>>() {
							}.getType());
					if (!CollectionUtil.isEmpty(posters)) {
						posterlists.addAll(posters);
						// Each poster becomes an AdvertInfoModel carrying its id, value, type and
						// cover image, with a fixed name, in the poster order.
						for (int i = 0; i < posterlists.size(); i++) {
							AdvertInfoModel advert = new AdvertInfoModel();
							advert.setAdvertId(posterlists.get(i).getId());
							advert.setAdvertName("aad");
							advert.setValue(posterlists.get(i).getValue());
							advert.setType(posterlists.get(i).getType());
							advert.setAdvertImage(posterlists.get(i)
									.getCover_img());
							advertInfos.add(advert);
						}
						mShopView.setViewPagerAdapter(advertInfos);
					}

				} catch (Exception e) {

				}
			}
		} else {
			// Any failed reply lands here, including wishlist requests.
			MisiHelper.toast("网络错误");
		}
		// These steps run after every reply, whether it succeeded or failed and whether it was a
		// wishlist or index reply: stop the pull indicator, dismiss the dialog and reveal the shop
		// view.
		mShopView.onRefreshComplete();
		DialogUtil.dialogloadingmiss();
		mShopView.setVisibility(View.VISIBLE);
		isrequested = true;
	}

	/**
	 * 切换商品的收藏状态
	 */
	public void onEvent(goodsModel model) {
		// in_wishlist equal to 1 means the item is already wished, so it is removed; any other
		// value adds it.
		if (model.getIn_wishlist() == 1) {
			requestdelete_wishes(model);
		} else {
			requestadd_wishes(model);
		}
	}

	public void onEvent(ChangeHomeEvent event) {
		requestdata(false);
	}

	public void onEvent(AddShoppingCartEvent event) {
		// The badge is shown when the cart is non-empty, and its text is refreshed either way;
		// hiding it at zero happens in onResume.
		if (ShoppingCartDaoHelper.getInstance().CartCount() != 0) {
			badge.setVisibility(View.VISIBLE);
		}
		badge.setText(String.valueOf(ShoppingCartDaoHelper.getInstance()
				.CartCount()));
	}

	private void requestdelete_wishes(goodsModel model) {
		mDataManager = new DataManager(getActivity(), this, getTAG());
		// The types "special", "shan" and "goods" are all sent to the server as "goods"; any other
		// type is passed through. For example, type "shan" with hashid h gives
		// "/users/wishlists/h" plus the delete query for "goods".
		if (model.getType().equals("special") || model.getType().equals("shan")
				|| model.getType().equals("goods")) {
			mDataRepeater = new DataRepeater(String.format(
					"/users/wishlists/%1$s", model.getHashid())
					+ StringUtil.delete_user_whishes("goods"));
		} else {
			mDataRepeater = new DataRepeater(String.format(
					"/users/wishlists/%1$s", model.getHashid())
					+ StringUtil.delete_user_whishes(model.getType()));
		}

		// The tag stays the raw template, matching the literal string that requestDone compares
		// against.
		mDataRepeater
				.setRequestTag("/users/wishlists/%1$s");
		mDataRepeater.setMethod("delete");
		mDataRepeater.setIsAuth(false);
		mDataManager.sendRequest(mDataRepeater);
		DialogUtil.dialogloading(getActivity());
	}

	private void requestadd_wishes(goodsModel model) {
		mDataManager = new DataManager(getActivity(), this, getTAG());
		mDataRepeater = new DataRepeater("/users/wishlists");
		// Same type mapping as for delete, but here it is placed in the POST body with the hashid.
		if (model.getType().equals("special") || model.getType().equals("shan")
				|| model.getType().equals("goods")) {
			mDataRepeater.setBody(StringUtil.add_user_whishes("goods",
					model.getHashid()));
		} else {
			mDataRepeater.setBody(StringUtil.add_user_whishes(
					model.getType(), model.getHashid()));
		}
		mDataRepeater.setRequestTag("/users/wishlists");
		mDataRepeater.setMethod("post");
		mDataRepeater.setIsAuth(false);
		mDataManager.sendRequest(mDataRepeater);
		DialogUtil.dialogloading(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the single registration in onCreateView.
		EventBus.getDefault().unregister(this);
	}
}
