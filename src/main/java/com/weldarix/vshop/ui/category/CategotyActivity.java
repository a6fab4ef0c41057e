/*
 * Shows a three-tab category screen. A left list picks brands, categories or effects, and the
 * right side switches between a brand expandable list with a letter sidebar, a category expandable
 * list, and a flat effect list. onCreate looks up the views, then attaches listeners, then sends
 * three cached, unauthenticated requests. Their responses all return through requestDone, which
 * tells them apart by request tag and fills brandlists, catlist or effectlists and builds the
 * matching adapter. Tapping any leaf item opens SearchResultActivity with that item's id and name
 * and finishes this screen; touching a sidebar letter jumps the brand list to the group with that
 * name.
 */
package com.weldarix.vshop.ui.category;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.weldarix.vshop.BaseActivity;
import com.weldarix.vshop.R;
import com.weldarix.vshop.adapter.CateLeftAdapter;
import com.weldarix.vshop.adapter.MyAdapter;
import com.weldarix.vshop.adapter.mycateAdapter;
import com.weldarix.vshop.datacenter.DataManager;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.event.DefaultEvent;
import com.weldarix.vshop.model.CategoriesModel;
import com.weldarix.vshop.model.children;
import com.weldarix.vshop.ui.common.searchresult.SearchResultActivity;
import com.weldarix.vshop.ui.widget.CountrySideBar;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.util.ParseUtils;
import com.weldarix.vshop.util.StringUtil;
import com.weldarix.vshop.util.exception.AppException;
import com.weldarix.vshop.widget.FloatExpandableList.FloatingGroupExpandableListView;
import com.weldarix.vshop.widget.FloatExpandableList.WrapperExpandableListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class CategotyActivity extends BaseActivity implements CountrySideBar.OnTouchingLetterChangedListener,
		DataManager.ResponseListener, View.OnClickListener {
	private CateLeftAdapter leftAdapter;
	private MyAdapter adapter;
	private LayoutInflater mInflate;
	private ListView category_sort;
	private FloatingGroupExpandableListView category_cate_detial;
	private FloatingGroupExpandableListView category_name_detial;
	private ListView category_usage_detial;
	private DataManager mDataManager;
	private DataRepeater mDataRepeater;
	/**
	 * Filled by the effects response; row positions from the effect list index straight into it,
	 * both for drawing rows and for clicks.
	 */
	private List<children> effectlists = new ArrayList<children>();
	private List<CategoriesModel> catlist = new ArrayList<CategoriesModel>();
	/**
	 * Holds one group per key of the brands "alpha" object, sorted by name; brand group and child
	 * positions index straight into it.
	 */
	List<CategoriesModel> brandlists = new ArrayList<CategoriesModel>();
	private CountrySideBar sidebar;
	private TextView country_letter;
	private Handler handler = new Handler();

	/**
	 * Hides the floating letter overlay; onTouchingLetterChanged posts it with a delay.
	 */
	private Runnable letterThread = new Runnable() {

		@Override
		public void run() {
			country_letter.setVisibility(View.GONE);

		}
	};

	public void onEvent(DefaultEvent eventArgs) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.layout_category, true);
		mInflate = LayoutInflater.from(this);
		// initviews must run first, because initListener and initdata dereference the views it
		// looks up and would throw NullPointerException otherwise.
		initviews();
		initListener();
		initdata();
	}

	private void initdata() {
		// Each request method replaces mDataManager and mDataRepeater, so those fields only
		// reference the last request sent; requestDone matches responses by tag, not through these
		// fields.
		requestBrands();
		requestData();
		requestEffects();
		// The title order fixes what left-list positions mean: 0 brands, 1 categories, 2 effects,
		// the same indices TranseRightView switches on.
		List<String> title = new ArrayList<String>();
		title.add("品牌");
		title.add("品类");
		title.add("功效");
		category_sort.setFocusableInTouchMode(false);
		category_sort.setFadingEdgeLength(0);
		category_sort.setSelector(R.color.transparent);
		category_sort.setDrawSelectorOnTop(false);
		category_sort.setDividerHeight(0);
		category_sort.setVerticalScrollBarEnabled(false);
		leftAdapter = new CateLeftAdapter(this, title);
		category_sort.setAdapter(leftAdapter);
		leftAdapter.setSelectItem(0);
		leftAdapter.notifyDataSetInvalidated();

		adapter = new MyAdapter(this);
	}

	/*
	 * 请求功效[goods/effects]
	 */
	private void requestEffects() {
		mDataManager = new DataManager(this, this, getTAG());

		// The request tag and cache key are the bare path without the StringUtil.common() suffix,
		// and requestDone compares against this same tag string.
		mDataRepeater = new DataRepeater("/goods/effects" + StringUtil.common());
		mDataRepeater.setRequestTag("/goods/effects");

		mDataRepeater.setIsAuth(false);
		mDataRepeater.setCacheKey("/goods/effects");
		mDataRepeater.setCacheValidTime(3600000L);
		mDataRepeater.setSaveCache(true);
		mDataManager.sendRequest(mDataRepeater);
	}

	/*
	 * 请求品牌[goods/brands]
	 */
	private void requestBrands() {
		mDataManager = new DataManager(this, this, getTAG());

		mDataRepeater = new DataRepeater("/goods/brands" + StringUtil.common());
		mDataRepeater.setRequestTag("/goods/brands");

		mDataRepeater.setIsAuth(false);
		mDataRepeater.setCacheKey("/goods/brands");
		mDataRepeater.setCacheValidTime(3600000L);
		mDataRepeater.setSaveCache(true);
		mDataManager.sendRequest(mDataRepeater);

	}

	/*
	 * 请求品类[goods/categories]
	 */
	private void requestData() {
		mDataManager = new DataManager(this, this, getTAG());

		mDataRepeater = new DataRepeater("/goods/categories" + StringUtil.common());
		mDataRepeater.setRequestTag("/goods/categories");

		mDataRepeater.setIsAuth(false);
		mDataRepeater.setCacheKey("/goods/categories");
		mDataRepeater.setCacheValidTime(3600000L);
		mDataRepeater.setSaveCache(true);
		mDataManager.sendRequest(mDataRepeater);
	}

	private void initListener() {
		sidebar.setOnTouchingLetterChangedListener(this);
		category_sort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The highlight is moved to the tapped row before the right-hand panel is switched
				// to match.
				leftAdapter.setSelectItem(position);
				leftAdapter.notifyDataSetInvalidated();
				TranseRightView(position);
			}
		});
		category_usage_detial.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CategotyActivity.this, SearchResultActivity.class);
				// The position indexes effectlists directly; finish() after startActivity removes
				// this screen, so going back from the results does not return here.
				intent.putExtra("effect_id", effectlists.get(position).getId());
				intent.putExtra("effectname", effectlists.get(position).getName());
				startActivity(intent);
				finish();

			}
		});

	}

	/**
	 * Makes exactly one right-hand panel visible, and shows the letter sidebar only with the brand
	 * panel. Positions outside 0–2 leave every visibility unchanged.
	 */
	private void TranseRightView(int position) {
		switch (position) {
		case 0:
			sidebar.setVisibility(View.VISIBLE);
			category_name_detial.setVisibility(View.VISIBLE);
			category_cate_detial.setVisibility(View.GONE);
			category_usage_detial.setVisibility(View.GONE);
			break;
		case 1:
			sidebar.setVisibility(View.GONE);
			category_name_detial.setVisibility(View.GONE);
			category_cate_detial.setVisibility(View.VISIBLE);
			category_usage_detial.setVisibility(View.GONE);
			break;
		case 2:
			sidebar.setVisibility(View.GONE);
			category_name_detial.setVisibility(View.GONE);
			category_cate_detial.setVisibility(View.GONE);
			category_usage_detial.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void initviews() {
		setTitleLeftMenu(R.drawable.back, this);
		setTitleText("分类", getResources().getColor(R.color.white));
		category_sort = (ListView) findViewById(R.id.category_sort);

		category_name_detial = (FloatingGroupExpandableListView) findViewById(R.id.category_name_detial);
		category_cate_detial = (FloatingGroupExpandableListView) findViewById(R.id.category_cate_detial);
		category_usage_detial = (ListView) findViewById(R.id.category_usage_detial);
		sidebar = (CountrySideBar) findViewById(R.id.SideBar);
		country_letter = (TextView) findViewById(R.id.country_letter);
		// Passing null removes the expand arrow. The group click handler returns true to consume
		// the tap, so groups that requestDone expands cannot be collapsed by the user.
		category_cate_detial.setGroupIndicator(null);
		category_cate_detial.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				return true;
			}
		});
		category_name_detial.setGroupIndicator(null);
		category_name_detial.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				return true;
			}
		});

		category_name_detial.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// groupPosition and childPosition index into brandlists, the same list handed to
				// the brand adapter, so it must keep the order sorted in requestDone.
				Intent intent = new Intent(CategotyActivity.this, SearchResultActivity.class);
				intent.putExtra("brandname", brandlists.get(groupPosition).getChildren()
						.get(childPosition).getName());
				intent.putExtra("brand_id", brandlists.get(groupPosition).getChildren()
						.get(childPosition).getId());
				startActivity(intent);
				finish();
				return false;
			}
		});
		category_cate_detial.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Positions index into catlist, the list handed to the category adapter. Because
				// the field is read at click time, the list requestDone assigns is the one used.
				Intent intent = new Intent(CategotyActivity.this, SearchResultActivity.class);
				intent.putExtra("category_id", catlist.get(groupPosition).getChildren()
						.get(childPosition).getId());
				intent.putExtra("categoryname", catlist.get(groupPosition).getChildren()
						.get(childPosition).getName());
				startActivity(intent);
				finish();
				return false;
			}
		});

	}

	/** 侧边栏滑动时事件 */
	@Override
	public void onTouchingLetterChanged(String s) {
		country_letter.setText(s);
		country_letter.setVisibility(View.VISIBLE);
		// Removing the pending hide before reposting restarts the timer, so the letter stays
		// visible while the finger keeps moving and disappears 1000 ms after the last change.
		handler.removeCallbacks(letterThread);
		handler.postDelayed(letterThread, 1000L);
		if (alphaIndexer(s) >= 0) {
			int position = alphaIndexer(s);
			// Skips the jump while the brand list is still empty, as it is before the brands
			// response has been handled.
			if (category_name_detial.getCount() != 0) {
				category_name_detial.setSelectedGroup(position);
			}
		}
	}

	/**
	 * Scans for the first group whose name equals s ignoring case and skips null names. With no
	 * match it returns 0, so an unknown letter jumps to the first group. Example: groups "A", "B",
	 * "C" and s "b" give 1.
	 */
	private int alphaIndexer(String s) {
		int position = 0;
		for (int i = 0; i < brandlists.size(); i++) {

			if (brandlists.get(i).getName() != null) {
				String first = brandlists.get(i).getName();
				if (first.equalsIgnoreCase(s)) {
					position = i;
					break;
				}
			}
		}
		return position;
	}

	@Override
	public void requestDone(final DataRepeater rpt) {
		// Unsuccessful responses are dropped without any message. Each tag branch catches its own
		// parse errors and reports them through an AppException toast.
		if (rpt.getIsResponseSuccess()) {
			if ("/goods/effects".equals(rpt.getRequestTag())) {
				try {
					// The effects payload is read as an "effects" object whose "lists" entry holds
					// the item array. Each level is fetched as a string and parsed again.
					JSONObject jo = new JSONObject(rpt.getResponseValue());
					effectlists = ParseUtils.parseJson(
							new JSONObject(jo.getString("effects")).getString("lists"),
							new TypeToken<List<children>>() {
							}.getType());
					category_usage_detial.setAdapter(new BaseAdapter() {

						@SuppressLint({ "ViewHolder", "InflateParams" })
						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							// Inflates a new row on every call instead of reusing convertView; the
							// row shows only the effect name.
							convertView = mInflate.inflate(R.layout.item_category_left, null);
							TextView tv_item_title = (TextView) convertView.findViewById(R.id.tv_item_title);
							tv_item_title.setText(effectlists.get(position).getName());
							return convertView;
						}

						@Override
						public long getItemId(int position) {
							return position;
						}

						@Override
						public Object getItem(int position) {
							return null;
						}

						@Override
						public int getCount() {
							// Reports zero rows when effectlists is null.
							return effectlists != null ? effectlists.size() : 0;
						}
					});
				} catch (Exception e) {
					AppException.newException(AppException.ERR_TYPE.DATA, e).toastErr();
				}
			}
			if ("/goods/brands".equals(rpt.getRequestTag())) {
				try {
					JSONObject jo = new JSONObject(rpt.getResponseValue());
					JSONObject brands = new JSONObject(jo.getString("brands"));
					// Each key of the "alpha" object becomes one group named by that key, with
					// children parsed from its array. Groups are appended to whatever brandlists
					// already holds.
					JSONObject special = new JSONObject(brands.getString("alpha"));
					Iterator<String> it2 = special.keys();
					while (it2.hasNext()) {
						CategoriesModel m = new CategoriesModel();
						String key = it2.next();
						List<children> cate = ParseUtils.parseJson(special.getString(key),
								new TypeToken<List<children>>() {
								}.getType());
						m.setName(key);
						m.setChildren(cate);
						brandlists.add(m);
					}
					// Orders groups by String.compareTo, which compares UTF-16 code values, so "B"
					// sorts before "a". Every group name must be non-null here or compare throws.
					Collections.sort(brandlists, new Comparator<CategoriesModel>() {
						@Override
						public int compare(CategoriesModel o1, CategoriesModel o2) {

							return o1.getName().compareTo(o2.getName());
						}
					});
					// This local adapter hides the MyAdapter field.
					mycateAdapter adapter = new mycateAdapter(this, brandlists);
					WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(adapter);
					category_name_detial.setAdapter(wrapperAdapter);
					// Expands every group so the list opens fully; because group taps are
					// consumed, the groups stay expanded.
					for (int i = 0; i < wrapperAdapter.getGroupCount(); i++) {
						category_name_detial.expandGroup(i);// 初始化时，将ExpandableListView以展开的方式呈现
					}
				} catch (Exception e) {
					// Shows the raw exception message first, then the standard AppException
					// data-error toast.
					MisiHelper.toast(e.getMessage());
					AppException.newException(AppException.ERR_TYPE.DATA, e).toastErr();
				}

			}

			if ("/goods/categories".equals(rpt.getRequestTag())) {
				try {

					JSONObject jo = new JSONObject(rpt.getResponseValue());
					// Replaces catlist with the parsed list. The payload is read as a "categories"
					// object whose "lists" entry holds group objects with children.
					catlist = ParseUtils.parseJson(
							new JSONObject(jo.getString("categories")).getString("lists"),
							new TypeToken<List<CategoriesModel>>() {
							}.getType());

					mycateAdapter adapter = new mycateAdapter(this, catlist);
					WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(adapter);
					category_cate_detial.setAdapter(wrapperAdapter);
					// Expands every category group on load; group taps are consumed, so they stay
					// open.
					for (int i = 0; i < wrapperAdapter.getGroupCount(); i++) {
						category_cate_detial.expandGroup(i);// 初始化时，将ExpandableListView以展开的方式呈现
					}
				} catch (Exception e) {
					AppException.newException(AppException.ERR_TYPE.DATA, e).toastErr();
				}

			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes the screen; clicks from any other id are ignored.
		case R.id.title_cancel:
			finish();
			break;
		}

	}

}
