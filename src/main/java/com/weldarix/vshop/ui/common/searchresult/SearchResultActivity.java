/*
 * Shows product search results as a paged, pull-to-refresh grid or list, filtered by keyword, sort
 * order and up to three removable chips (brand, category, effect). Each request builds a "/goods"
 * query from the filter fields and the page counter index, shows a loading dialog, and the reply
 * arrives in requestDone. requestDone parses the reply into the shared goods list that both
 * adapters read. Search input, chip removal, sort choice, pull-down and new intents all reset
 * index to 1 before requesting, so the list is rebuilt rather than appended to.
 */
package com.weldarix.vshop.ui.common.searchresult;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.melnykov.fab.FloatingActionButton;
import com.weldarix.vshop.BaseActivity;
import com.weldarix.vshop.R;
import com.weldarix.vshop.adapter.NormalRecyclerViewAdapter;
import com.weldarix.vshop.dao.ShoppingCartDaoHelper;
import com.weldarix.vshop.datacenter.DataManager;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.event.ChangeHomeEvent;
import com.weldarix.vshop.event.DefaultEvent;
import com.weldarix.vshop.model.AddShoppingCartEvent;
import com.weldarix.vshop.model.goodsModel;
import com.weldarix.vshop.ui.category.CategotyActivity;
import com.weldarix.vshop.ui.common.homeproductview.HomePrductView;
import com.weldarix.vshop.ui.widget.FullyGridLayoutManager;
import com.weldarix.vshop.ui.widget.FullyLinearLayoutManager;
import com.weldarix.vshop.util.CollectionUtil;
import com.weldarix.vshop.util.DialogUtil;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.util.ParseUtils;
import com.weldarix.vshop.util.StringUtil;
import com.weldarix.vshop.util.exception.AppException;
import com.weldarix.vshop.widget.titlebar.MisiTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONObject;

/**
 * The activity implements DataManager.ResponseListener, so every goods request it sends is
 * answered through its own requestDone.
 */
public class SearchResultActivity extends BaseActivity implements
		View.OnClickListener,MisiTitleBar.OnSearchListener, DataManager.ResponseListener {
	private PopupWindow mPopupWindow;
	private LayoutInflater mInflate;
	private FloatingActionButton mShippingCart;
	private HomePrductView mHomePrductView;
	/**
	 * true while the two-column grid is shown, false for the single-column list. The initial grid
	 * layout set in initdata matches its starting value.
	 */
	private Boolean state = true;
	private ImageView listview_change;
	private SortAdapter adapter;
	private FlowLayout filt_name;
	private DataManager mDataManager;
	private DataRepeater mDataRepeater;
	private List<goodsModel> goods = new ArrayList<goodsModel>();
	/**
	 * Index into the popup's sort labels of the last chosen order. It is handed to each new
	 * SortAdapter so the current choice is highlighted.
	 */
	private int sortPosition=0;
	/**
	 * Filter ids default to "0", the same value a removed chip writes back.
	 */
	private String category_id="0";
	private String effect_id="0";
	private String brand_id="0";
	private String stageid="0";
	private String keywords;
	/**
	 * An empty value is what the first sort choice sets; the other four choices use named orders
	 * such as "price_asc".
	 */
	private String sort_filter="";
	private String brandname;
	private String categoryname;
	private String effectname;
	private TextView category;
	private TextView sort_text;
	/**
	 * 1-based page number of the next request. It only advances after a non-empty page, so after
	 * page 1 returns items a pull-up asks for page 2.
	 */
	private int index=1;
	private TextView null_data;
	private NormalRecyclerViewAdapter mGridAdapter,mListAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.layout_search_result, true);
		// initviews must run first, because initListener and initdata use the views it looks up.
		initviews();
		initListener();
		initdata();
	}
	
	private void initListener() {
		setShoppingCartListener(mShippingCart);
		listview_change.setOnClickListener(this);
		category.setOnClickListener(this);
		sort_text.setOnClickListener(this);
		mHomePrductView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				
				// Mode BOTH turns pull-up back on, which requestDone switches off once an empty
				// page marks the end of the results.
				mHomePrductView.setMode(PullToRefreshBase.Mode.BOTH);
				index=1;
				requestgoods();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				requestgoods();
			}
			
		});
	}

	/**
	 * Reads the launching intent, builds at most one filter chip and the filter ids, then loads
	 * page 1 in grid layout.
	 */
	private void initdata() {
		// Both adapters wrap the same goods list, so switching between grid and list shows the
		// same items without reloading. Every change to goods must notify both adapters.
		mGridAdapter = new NormalRecyclerViewAdapter(SearchResultActivity.this, true, goods);
		mListAdapter = new NormalRecyclerViewAdapter(SearchResultActivity.this, false, goods);
		mHomePrductView.getmRecycleView().setAdapter(mGridAdapter);
		Intent intent=getIntent();
		brandname=intent.getStringExtra("brandname");
		categoryname=intent.getStringExtra("categoryname");
		effectname=intent.getStringExtra("effectname");
		
		// Only the first present name gets a chip, checked in the order brand, category, effect.
		// onNewIntent, by contrast, can add all three.
		if(brandname!=null){
			filt_name.setVisibility(View.VISIBLE);
			filt_name.addView(newbutton("brandname",brandname));
		}else if(categoryname!=null){ 
			filt_name.setVisibility(View.VISIBLE);
			filt_name.addView(newbutton("categoryname",categoryname));
		}else if(effectname!=null){ 
			filt_name.setVisibility(View.VISIBLE);
			filt_name.addView(newbutton("effectname",effectname));
		}else{
			filt_name.setVisibility(View.GONE);
		}
		
		keywords=intent.getStringExtra("keywords");
		brand_id=intent.getStringExtra("brand_id");
		category_id=intent.getStringExtra("category_id");
		effect_id=intent.getStringExtra("effect_id");
		
		// Missing extras fall back to an empty keyword and id "0". Removing a filter chip resets
		// an id to the same "0". The keyword must not be null, or it would be sent as "null".
		if(keywords==null)
			keywords="";
		if(brand_id==null)
			brand_id="0";
		if(category_id==null)
			category_id="0";
		if(effect_id==null)
			effect_id="0";
		
		mTitleBar.getTitle_search_ets().setText(keywords);
		mHomePrductView.getmRecycleView().setLayoutManager(new FullyGridLayoutManager(SearchResultActivity.this, 2));
		requestgoods();
	
	}
	/**
	 * Builds a removable filter chip. Its tag ("brandname", "categoryname" or "effectname") is
	 * what the click handler uses to decide which id to reset to "0".
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public Button newbutton(String tag, String text){
		final Button button=new Button(this,null);
		button.setTag(tag);
		FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Left, top and bottom margins are 10 raw pixels, while the right margin is 10dp converted
		// to pixels.
		lp.setMargins(10, 10, MisiHelper.dipToPx(this, 10.0F),10);  
		button.setLayoutParams(lp);
		button.setBackground(getResources().getDrawable(R.drawable.hot_tag));
		button.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable(R.drawable.cancel), null);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filt_name.removeView(button);
				if(button.getTag().equals("brandname")){
					brand_id="0";
				}else if(button.getTag().equals("categoryname")){
					category_id="0";
				}else if(button.getTag().equals("effectname")){
					effect_id="0";
				}
				// This hides the chip row once the last chip is removed, before page 1 is reloaded
				// without that filter.
				changestate();
				index=1;
				requestgoods();
			}
		});
		button.setText(text);
		return button;
	
	}
	
	/**
	 * Hides the chip row only when it has no chips left. A non-empty row keeps whatever visibility
	 * it had.
	 */
	private void changestate() {
		if(filt_name.getChildCount()==0)
			filt_name.setVisibility(View.GONE);
	}
	/**  
	 * @Title: requestgoods  
	 * @Description: 请求商品的数据 
	 */
	private void requestgoods() {
			mDataManager = new DataManager(this, this, getTAG());
			// The query is built from all current filters plus index, so every caller sets index
			// and filters before calling this.
			mDataRepeater = new DataRepeater("/goods"+StringUtil.get_goods(category_id,effect_id,brand_id,stageid,keywords,sort_filter,String.valueOf(index)));
			mDataRepeater.setRequestTag("/goods");
			mDataRepeater.setIsAuth(false);
			mDataManager.sendRequest(mDataRepeater);
			
			// The dialog is shown only after the request is sent.
			DialogUtil.dialogloading(SearchResultActivity.this);
	
	}
	
	private void initviews() {
		mInflate = LayoutInflater.from(this);
		mShippingCart = (FloatingActionButton) findViewById(R.id.shopingcart);
		mHomePrductView = (HomePrductView) findViewById(R.id.product_list);
		filt_name = (FlowLayout) findViewById(R.id.filt_name);
		// The shared product view also holds a web view and an advert area; search results use
		// neither.
		mHomePrductView.getWeb().setVisibility(View.GONE);
		mHomePrductView.getAdvertLayout().setVisibility(View.GONE);
		listview_change = (ImageView) findViewById(R.id.listview_change);
		sort_text = (TextView) findViewById(R.id.sort);
		category = (TextView) findViewById(R.id.category);
		null_data = (TextView) findViewById(R.id.null_data);
		setTitleLeftMenu(R.drawable.back, this);
		// Registers this activity for search callbacks, so submitted text comes back through
		// onSearch.
		mTitleBar.showSearchBar_right("搜索商品/品牌/功效", this);
	}

	public void onEvent(DefaultEvent event) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.listview_change:
			// state true means a two-column grid backed by mGridAdapter. false means a single-column
			// list backed by mListAdapter.
			if(state){
				state=false;
				mHomePrductView.getmRecycleView().setLayoutManager(new FullyLinearLayoutManager(this));
				mHomePrductView.getmRecycleView().setAdapter(mListAdapter);
			
			}else{
				state=true;
				mHomePrductView.getmRecycleView().setLayoutManager(new FullyGridLayoutManager(SearchResultActivity.this, 2));
				mHomePrductView.getmRecycleView().setAdapter(mGridAdapter);
			}
			break;
		case R.id.sort:
			shoppopupsort();
			break;
		case R.id.category:
			Intent intent = new Intent(this,CategotyActivity.class);
			startActivity(intent);
			break;
		case R.id.title_cancel:
			finish();
			break;
		}
	}


	/**
	 * @Title: shoppopupsort  
	 * @Description: 商品排列方式
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void shoppopupsort() {
			final List<String> sort = new ArrayList<String>();
			sort.add("综合排序");
			sort.add("价格从低到高");
			sort.add("价格从高到低");
			sort.add("销量从高到低");
			sort.add("上新时间");
			View contentView = mInflate.inflate(R.layout.widget_sort_popupwindow, null);
			// A new popup and adapter are built on every tap of the sort label. Focusable is true
			// so the window takes touches while shown.
			mPopupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setOutsideTouchable(true);
			// Any touch on the full-screen content dismisses the popup. Returning false still lets
			// the list below handle item taps.
			contentView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mPopupWindow.dismiss();  
					return false;
				}
			});
			ListView sortPopupLv = (ListView) contentView.findViewById(R.id.listView);
			adapter=new SortAdapter(sort);
			adapter.setSelectItem(sortPosition);
			sortPopupLv.setAdapter(adapter);
			adapter.notifyDataSetInvalidated(); 
			sortPopupLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Positions follow the order of the labels above. For example, tapping
					// position 3 ("销量从高到低") sets sort_filter to "sales_desc".
					switch(position){
					case 0:
						sort_filter="";
						break;
					case 1:
						sort_filter="price_asc";
						break;
					case 2:
						sort_filter="price_desc";
						break;
					case 3:
						sort_filter="sales_desc";
						break;
					case 4:
						sort_filter="time_desc";
						break;
					}
					mPopupWindow.dismiss();
					// Remembered so the next popup highlights this entry. The label then shows the
					// chosen text, and page 1 is reloaded in the new order.
					sortPosition=position;
					sort_text.setText(sort.get(position));
					index=1;
					requestgoods();
				}

			});
			mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						mPopupWindow.dismiss();
						return true;
					}
					return false;
				}
			});
			mPopupWindow.showAsDropDown(listview_change, 0, 24);
		}	
	
	
	/**
	 * Adapter for the sort popup. It renders each label and colours the selected one pink, and the
	 * rest black.
	 */
	class SortAdapter extends BaseAdapter {

		//垂直方向listview
		private List<String> sort;
		
		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}

		/**
		 * -1 matches no position, so no row is highlighted until setSelectItem is called.
		 */
		private int selectItem=-1;
		
		public SortAdapter(List<String> sort) {
			this.sort = sort;
		}

		@SuppressLint({"ViewHolder", "InflateParams"})
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated for every position and convertView is ignored. This is
			// acceptable for the five fixed rows.
			convertView = mInflate.inflate(R.layout.item_popwindow_tile_list,null);

			TextView tv_item_title = (TextView) convertView.findViewById(R.id.tv_item_title);
			ImageView view = (ImageView) convertView.findViewById(R.id.iv_item_title);
			
			tv_item_title.setText(sort.get(position));
			if (position == selectItem) {
				tv_item_title.setTextColor(getResources().getColor(R.color.pink1));
			} else {
				tv_item_title.setTextColor(getResources().getColor(R.color.black));
			}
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
			return sort.size();
		}
	}

	
	/**
	 * Reloads page 1 with the current filters when the event arrives. It uses the variant that
	 * shows no loading dialog.
	 */
	public void onEvent(ChangeHomeEvent event) {
			index=1;
			requestgoodsNoload();
	}
	/**
	 * Same request as requestgoods without the loading dialog. requestDone still dismisses the
	 * dialog as usual.
	 */
	private void requestgoodsNoload() {
			mDataManager = new DataManager(this, this, getTAG());
			mDataRepeater = new DataRepeater("/goods"+StringUtil.get_goods(category_id,effect_id,brand_id,stageid,keywords,sort_filter,String.valueOf(index)));
			mDataRepeater.setRequestTag("/goods");
			mDataRepeater.setIsAuth(false);
			mDataManager.sendRequest(mDataRepeater);
		
	
	}



	@Override
	public boolean onSearch(String searchInputText) {
		keywords=searchInputText;
		index=1;
		mHomePrductView.setMode(PullToRefreshBase.Mode.BOTH);
		requestgoods();
		return false;
	}
	
	@Override
	public void requestDone(DataRepeater rpt) {
		// A response for page 1 empties the shared list before its success is checked, so a failed
		// first page leaves the list empty, and turns pull-up back on for the new list. Later pages
		// append to what is already there.
		if (index==1) {
			goods.clear();
			mGridAdapter.notifyDataSetChanged();
			mListAdapter.notifyDataSetChanged();
			mHomePrductView.setMode(PullToRefreshBase.Mode.BOTH);
		}
		DialogUtil.dialogloadingmiss();
		// A failed response skips parsing and only ends the refresh animation, so a failed later
		// page leaves existing items and index unchanged.
		if (rpt.getIsResponseSuccess()) {
			try {
				// Expects an object whose "goods" member holds a "lists" array of products. A
				// missing key throws and is reported by the catch below.
				JSONObject jo = new JSONObject(rpt.getResponseValue());
				String json_goods=jo.getString("goods");
				JSONObject jb = new JSONObject(json_goods);
				String json=jb.getString("lists");
				List<goodsModel> page = ParseUtils.parseJson(json,new TypeToken<List<goodsModel>>() {}.getType());
				if (!CollectionUtil.isEmpty(page)) {
					null_data.setVisibility(View.GONE);
					mHomePrductView.setVisibility(View.VISIBLE);
					goods.addAll(page);
					mGridAdapter.notifyDataSetChanged();
					mListAdapter.notifyDataSetChanged();
					// The page counter moves on only when items arrived. For example, a 20-item
					// first page leaves 20 goods and index 2.
					index=index+1;
				}else{
					// An empty page means no more results. On page 1 the empty-state text replaces
					// the list, and on later pages the loaded items stay. Either way pull-up is
					// disabled until a pull-down or new search sets mode BOTH again.
					mGridAdapter.notifyDataSetChanged();
					mListAdapter.notifyDataSetChanged();
					if(index==1){
						null_data.setVisibility(View.VISIBLE);
						mHomePrductView.setVisibility(View.GONE);
					}
				//结束刷新
				mHomePrductView.onRefreshComplete();
				//只能顶部
				mHomePrductView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			} catch (Exception e) {
				// Any parse failure is shown as a data-type error toast. The refresh animation is
				// still stopped after the try block.
				AppException.newException(AppException.ERR_TYPE.DATA, e).toastErr();
			}
		}
		//结束刷新
		mHomePrductView.onRefreshComplete();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Handles a new intent delivered to the existing activity. Each name in it updates the
		// text of a matching chip or adds a new one, and ids and keyword change only when present.
		// Filters from earlier intents therefore stay active.
		Boolean havecate=false;
		Boolean havebrand=false;
		Boolean havebeffect=false;
		brandname=intent.getStringExtra("brandname");
		categoryname=intent.getStringExtra("categoryname");
		effectname=intent.getStringExtra("effectname");
		if(categoryname!=null){ 
			filt_name.setVisibility(View.VISIBLE);
			//更新分类是否存在
			for(int i=0; i<filt_name.getChildCount(); i++) {  
		         if(filt_name.getChildAt(i).getTag().equals("categoryname")){
		        	 Button bt= (Button) filt_name.getChildAt(i);
		        	 bt.setText(categoryname);
		        	 havecate=true;
		        	 break;
		         }
		    }  
			//添加分类
			if(!havecate)
				filt_name.addView(newbutton("categoryname",categoryname));
		}else{ 
			// With no category name, this only hides an empty chip row. A brand or effect chip
			// added below makes it visible again.
			changestate();
		}
		if(brandname!=null){
			filt_name.setVisibility(View.VISIBLE);
			//更新品牌是否存在
			for(int i=0; i<filt_name.getChildCount(); i++) {  
		        if(filt_name.getChildAt(i).getTag().equals("brandname")){
		       	 Button bt= (Button) filt_name.getChildAt(i);
		       	 bt.setText(brandname);
		       	 havebrand=true;
		       	 break;
		        }
		    }  
			//添加品牌
			if(!havebrand)
				filt_name.addView(newbutton("brandname",brandname));
		}
		if(effectname!=null){ 
			filt_name.setVisibility(View.VISIBLE);
			//更新功效是否存在
			for(int i=0; i<filt_name.getChildCount(); i++) {  
		        if(filt_name.getChildAt(i).getTag().equals("effectname")){
		       	 Button bt= (Button) filt_name.getChildAt(i);
		       	 bt.setText(effectname);
		       	 havebeffect=true;
		       	 break;
		        }
		    }  
			//添加功效
			if(!havebeffect)
			filt_name.addView(newbutton("effectname",effectname));
		}
		// An absent keyword keeps the previous search text instead of clearing it.
		if(intent.getStringExtra("keywords")!=null)
			keywords=intent.getStringExtra("keywords");
		if(intent.getStringExtra("brand_id")!=null)
			brand_id=intent.getStringExtra("brand_id");
		if(intent.getStringExtra("category_id")!=null)
			category_id=intent.getStringExtra("category_id");
		if(intent.getStringExtra("effect_id")!=null)
			effect_id=intent.getStringExtra("effect_id");
		// Every new intent restarts paging and reloads with the merged filters.
		index=1;
		requestgoods();
	}
	
	public void onEvent(AddShoppingCartEvent event) {
		// The badge is shown only when the cart count is not zero, but its text is updated to the
		// current count every time.
		if(ShoppingCartDaoHelper.getInstance().CartCount()!=0)
			badge.setVisibility(View.VISIBLE);
		badge.setText(String.valueOf(ShoppingCartDaoHelper.getInstance().CartCount()));
	}
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the cart badge on every return to the screen, since items may have been added
		// elsewhere.
		if(ShoppingCartDaoHelper.getInstance().CartCount()==0)
			badge.setVisibility(View.GONE);
		else{
			badge.setVisibility(View.VISIBLE);
			badge.setText(String.valueOf(ShoppingCartDaoHelper.getInstance().CartCount()));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("name","hello");
	}
	
}
