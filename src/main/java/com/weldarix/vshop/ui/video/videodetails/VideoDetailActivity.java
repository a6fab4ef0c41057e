/*
 * Shows one video, picked by the "hashid" intent extra. initdata sends a detail request and a
 * related-videos request. requestDone tells the responses apart by their tag and uses them to fill
 * a FragmentVideoPlay, a product list and a horizontal strip of related videos. Public onEvent
 * methods handle scroll offsets, the selected product, hiding and showing the bars, wishlist
 * toggles and cart additions, and the scroll handler fades the title bar and status tint from
 * half-transparent black toward opaque pink. onCreate must run initviews before setListener and
 * initdata, because both read the views and the popup it creates.
 */
package com.weldarix.vshop.ui.video.videodetails;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.melnykov.fab.FloatingActionButton;
import com.weldarix.vshop.BaseActivity;
import com.weldarix.vshop.R;
import com.weldarix.vshop.dao.ShoppingCartDaoHelper;
import com.weldarix.vshop.datacenter.DataManager;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.event.ProductPosition;
import com.weldarix.vshop.event.ScorllEvent;
import com.weldarix.vshop.model.ActionItem;
import com.weldarix.vshop.model.AddShoppingCartEvent;
import com.weldarix.vshop.model.OwnerModel;
import com.weldarix.vshop.model.VideoModels;
import com.weldarix.vshop.model.VideoUserModel;
import com.weldarix.vshop.model.goodsModel;
import com.weldarix.vshop.model.productsModel;
import com.weldarix.vshop.model.subtitlesModel;
import com.weldarix.vshop.ui.common.productdetail.ProductDetailActivity;
import com.weldarix.vshop.ui.widget.HorizontalListView;
import com.weldarix.vshop.ui.widget.NoAutoScrollView;
import com.weldarix.vshop.ui.widget.SpecialScrollListView;
import com.weldarix.vshop.util.CollectionUtil;
import com.weldarix.vshop.util.DialogUtil;
import com.weldarix.vshop.util.ImageLoadUtil;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.util.ParseUtils;
import com.weldarix.vshop.util.StringUtil;
import com.weldarix.vshop.util.exception.AppException;
import com.weldarix.vshop.util.roundbitmap.RoundedImageView;
import com.weldarix.vshop.widget.TitlePopup;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import io.vov.vitamio.LibsChecker;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Every request is answered through requestDone, and clicks on back and share come through
 * onClick.
 */
public class VideoDetailActivity extends BaseActivity implements DataManager.ResponseListener,View.OnClickListener {
	/**
	 * Each request method replaces these two fields, so they only hold the most recent request;
	 * requestDone gets the matching repeater as its argument instead of reading them.
	 */
	private DataManager mDataManager;
	private DataRepeater mDataRepeater;
	private RoundedImageView head_avater;
	private TextView  title,back,share;
	private NoAutoScrollView scrollView;
	private SpecialScrollListView mproduct_list;
	private HorizontalListView mListVideos;
	private int edit = 0;
	private String path = "";
	private AdapterVideoDetailProducts madapter ;
	private FragmentVideoPlay mVideoFragment;
	/**
	 * The last alpha worked out by the scroll handler; a SHOW event reuses it so the restored tint
	 * matches the current fade.
	 */
	private float titleAlpha = 0.5f;
	/**
	 * The last product index pushed by a ProductPosition event; -1 means none yet, so the first
	 * event with a real index is always applied.
	 */
	private int position = -1;
	private View mTitleBar;  
	private TitlePopup       titlePopup; //弹出菜单 
	private FloatingActionButton            mShoppingCart;
	private UMSocialService mController;
	private RelativeLayout tabs_layout;
	private RelationVideoAdapter adapterRecommendListViews;
	private List<VideoModels> videos = new ArrayList<VideoModels>();
	private String hashid;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When this check returns false, onCreate stops before any layout is set and every view
		// field stays null.
		if (!LibsChecker.checkVitamioLibs(this))
		    return;
		// KitKat and later use their own layout variant.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			this.setContentView(R.layout.activity_video_detailt_v19,false);
		else 
	 		this.setContentView(R.layout.activity_video_detail,false);
		initviews();
		setListener();
		initdata();
	}
	
	
	private void setListener() {
		setShoppingCartListener(mShoppingCart);
		back.setOnClickListener(this);
		share.setOnClickListener(this);
	}


	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initdata() {
		// Both request paths are built from this id.
		hashid = getIntent().getStringExtra("hashid");
		// The popup gets three entries, added in this order.
		titlePopup.addAction(new ActionItem(this, "朋友圈", R.drawable.ic_launcher));
		titlePopup.addAction(new ActionItem(this, "微信好友", R.drawable.ic_launcher));
		titlePopup.addAction(new ActionItem(this, "取消", R.drawable.ic_launcher));
		// Created before the requests go out because setview sets share content on it when the
		// detail response arrives.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		requestdata();
		requestrelation();
	}
	private void requestrelation() {
		mDataManager = new DataManager(this,this,getTAG());
		// The tag stays the unformatted template, so requestDone can match it as a constant
		// whatever the hashid is.
		mDataRepeater = new DataRepeater(String.format("/videos/%1$s/relations", hashid) + StringUtil.getvideo_relations());
		mDataRepeater.setRequestTag("/videos/%1$s/relations");
		mDataRepeater.setIsAuth(false);
		mDataManager.sendRequest(mDataRepeater);
		
	}


	private void requestdata() {
		mDataManager = new DataManager(this,this,getTAG());
		mDataRepeater = new DataRepeater(String.format("/videos/%1$s", hashid) + StringUtil.getvideo_index_detail());
		mDataRepeater.setRequestTag("/videos/%1$s");
		mDataRepeater.setIsAuth(false);
		mDataManager.sendRequest(mDataRepeater);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initviews() {
		mShoppingCart = (FloatingActionButton) findViewById(R.id.shopingcart);
		mTitleBar = findViewById(R.id.titlebar);
		back = (TextView) findViewById(R.id.back);
		share = (TextView) findViewById(R.id.share);
		scrollView = (NoAutoScrollView) findViewById(R.id.scrollView);
		head_avater = (RoundedImageView) findViewById(R.id.head_avater);
		title = (TextView) findViewById(R.id.title);
		mVideoFragment = new FragmentVideoPlay();
		// The fragment is added through an asynchronous commit; requestDone later calls into it
		// and its video view.
		getSupportFragmentManager().beginTransaction().add(R.id.video_fragment, mVideoFragment).commit();
		mproduct_list = (SpecialScrollListView) findViewById(R.id.product_list);
		mListVideos = (HorizontalListView) findViewById(R.id.videos);
		// The bar starts at 0.5 alpha, which equals titleAlpha for scroll offset 0 in
		// onEvent(ScorllEvent).
		mTitleBar.setBackgroundColor(getResources().getColor(R.color.black));
		mTitleBar.setAlpha(0.5f);
		titlePopup = new TitlePopup(this, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tabs_layout=(RelativeLayout) findViewById(R.id.tabs_layout);
		// The related strip is INVISIBLE rather than GONE, so it keeps its space until a non-empty
		// relations list makes it visible.
		tabs_layout.setVisibility(View.VISIBLE);
		mListVideos.setVisibility(View.INVISIBLE);

	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onEvent(ScorllEvent.HideOrShow event){
		switch (event) {
		case HIDE:
			mTitleBar.setVisibility(View.GONE);
			head_avater.setVisibility(View.GONE);
			title.setVisibility(View.GONE);
			back.setVisibility(View.GONE);
			share.setVisibility(View.GONE);
			tintManager.setTintAlpha(0);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	            View decorView = getWindow().getDecorView();
	            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
	            decorView.setSystemUiVisibility(uiOptions);
	        }
			break;
		case SHOW:
			mTitleBar.setVisibility(View.VISIBLE);
			head_avater.setVisibility(View.VISIBLE);
			title.setVisibility(View.VISIBLE);
			back.setVisibility(View.VISIBLE);
			share.setVisibility(View.VISIBLE);
			tintManager.setTintAlpha(titleAlpha);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	            View decorView = getWindow().getDecorView();
	            int   uiOption = View.SYSTEM_UI_FLAG_VISIBLE;
	            decorView.setSystemUiVisibility(uiOption);
	        }
			break;
		default:
			break;
		}
	}

	public void onEvent(ProductPosition event){
		// Repeated events for the same index are ignored, avoiding a redundant redraw and scroll.
		// madapter is only set once setlistview has run.
		if(position != event.getPosition()){
		madapter.setSelectItem(event.getPosition());
		madapter.notifyDataSetChanged();
		position = event.getPosition();
		mproduct_list.setSelection(event.getPosition());
		}
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onEvent(ScorllEvent event){
		// At offset 0 the fragment's showControls is called, and at any other offset
		// showControlsLonger.
		if(event.getY() == 0 ){
			mVideoFragment.showControls();
		}else{
			mVideoFragment.showControlsLonger();
		}
		// colorScale = y / width, clamped at 0, scales the pink tint. titleAlpha = 0.5 * (y / width + 1).
		// Example: y = width / 2 gives colorScale 0.5 and titleAlpha 0.75, so the colour is rgb(127, 52,
		// 75). Once y >= width, titleAlpha >= 1 and the bar is fully opaque with its colour left
		// unchanged.
		float colorScale = (float)event.getY()/ MisiHelper.getWidth();
		titleAlpha = (float)event.getY()/ MisiHelper.getWidth();
		titleAlpha = (float) (0.5 * (titleAlpha+1));
		// Only colorScale is clamped. For a negative y, titleAlpha falls below 0.5 (y = -width
		// gives 0), and the colour is black.
		if(colorScale < 0){
			colorScale = 0;
		}
		if(titleAlpha < 1){
			mTitleBar.setAlpha(titleAlpha);
			mTitleBar.setBackgroundColor(Color.rgb((int)(0xff * colorScale), (int)(0x69* colorScale), (int)(0x96 * colorScale)));
			tintManager.setTintAlpha(titleAlpha);
			tintManager.setTintColor(Color.rgb((int)(0xff * colorScale), (int)(0x69* colorScale), (int)(0x96 * colorScale)));
		}else{
			mTitleBar.setAlpha(1f);
			tintManager.setTintAlpha(1f);
		}
	}
	@Override
	public void requestDone(DataRepeater rpt) {
		// Called for every response. Only the wishlist requests show this dialog.
		DialogUtil.dialogloadingmiss();
		if(rpt.getIsResponseSuccess()){
			// Both wishlist replies only redraw the product list; their bodies are not read.
			if(rpt.getRequestTag().equals("/users/wishlists")){
			    madapter.notifyDataSetChanged();
			}else if(rpt.getRequestTag().equals("/users/wishlists/%1$s")){
				madapter.notifyDataSetChanged();
			}else if("/videos/%1$s/relations".equals(rpt.getRequestTag())){
				try {
					JSONObject jo = new JSONObject(rpt.getResponseValue());
					videos = ParseUtils.parseJson(new JSONObject(jo.getString("relations")).getString("lists"), new TypeToken<List<VideoModels>>() {}.getType());
					if(!CollectionUtil.isEmpty(videos)){
						mListVideos.setVisibility(View.VISIBLE);
						setrelationList(videos);
					}
				} catch (Exception e) {
					AppException.newException(AppException.ERR_TYPE.DATA, e).toastErr();
				}
			}else{
				// Any other tag is handled as the detail reply. A missing key throws, the error is
				// toasted as a data error, and the steps before it stay applied. For example, the
				// video URI is already set if parsing "owner" fails.
				try {
					JSONObject jo = new JSONObject(rpt.getResponseValue());
					JSONObject video = new JSONObject(jo.getString("videos"));
					VideoModels videos = ParseUtils.parseJson(video.getString("detail"), new TypeToken<VideoModels>() {}.getType());
					VideoUserModel model = ParseUtils.parseJson(video.getString("user"), new TypeToken<VideoUserModel>() {}.getType());
					// This local videos hides the field that holds the related list.
					mVideoFragment.getvideoview().setVideoURI(Uri.parse(videos.getHigh_play_url()));
					mVideoFragment.setvideo(videos);
					mVideoFragment.setuser(model);
					OwnerModel owner = ParseUtils.parseJson(video.getString("owner"), new TypeToken<OwnerModel>() {}.getType());
					setview(videos,owner);
					List<productsModel> mlists = ParseUtils.parseJson(video.getString("products"), new TypeToken<List<productsModel>>() {}.getType());
					if(!CollectionUtil.isEmpty(mlists)) setlistview(mlists);
					List<subtitlesModel> subtitlesModelList = ParseUtils.parseJson(video.getString("subtitles"), new TypeToken<List<subtitlesModel>>() {}.getType());
					if(!CollectionUtil.isEmpty(subtitlesModelList)){
						mVideoFragment.setsubtitles(subtitlesModelList);
					}
				} catch (Exception e) {
					AppException.newException(AppException.ERR_TYPE.DATA, e).toastErr();
				}
			}
		}else{
			// Any failed request, whatever its tag, shows the same generic toast.
			MisiHelper.toast("网络错误");
		}
		
	}
	/**
	 * The click handler reads the list passed in here, not the videos field.
	 */
	private void setrelationList(final List<VideoModels>  videos) {
		adapterRecommendListViews = new RelationVideoAdapter(this, R.layout.item_video_recommend,videos);
		mListVideos.setAdapter(adapterRecommendListViews);
		mListVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A related video opens in a new instance of this activity, and this one finishes,
				// so related-video hops do not pile up on the back stack.
				Intent intent = new Intent(VideoDetailActivity.this,VideoDetailActivity.class);
				intent.putExtra("hashid", videos.get(position).getHashid());
				startActivity(intent);
				finish();
			}
		});
	}


	@SuppressWarnings("deprecation")
	private void setview(VideoModels videos, OwnerModel owner) {
		title.setText(videos.getTitle());
		// Share sends this video: its title and play url, with its cover as the image.
		mController.setShareContent(videos.getTitle() + " " + videos.getHigh_play_url());
		mController.setShareMedia(new UMImage(this, videos.getCover_img()));
		// The avatar comes from the owner object, not from the video's user.
		ImageLoadUtil.loadImage(head_avater,owner.getAvatar_url(),
				R.drawable.user_head_placehold, R.drawable.user_head_placehold,this);
	}


	private void setlistview(final List<productsModel> mlists) {
		madapter = new AdapterVideoDetailProducts(this, R.layout.item_home_hot, mlists);
		if(mlists.size() == 2){
		}
		// With more than three products the list gets a fixed height and a 172dp blank footer that
		// can't be selected. Four products add the footer, three do not. The footer sits after the
		// items, so click positions still index mlists.
		if(mlists.size() > 3){
			mproduct_list.setmListViewHeight(250,true);
			View v = new View(this, null);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			lp.height = MisiHelper.dipToPx(this, 172);
			
			v.setLayoutParams(lp);
			mproduct_list.addFooterView(v, null, false);
		}
		mproduct_list.setAdapter(madapter);
		mproduct_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only items with is_product 0 open the product page, carrying a goodsModel built
				// from the row with type "goods" and amount_per_user "999". Any other value shows
				// the not-for-sale toast.
				if(mlists.get(position).getIs_product() == 0){
					Intent intent = new Intent(VideoDetailActivity.this,ProductDetailActivity.class);
					intent.putExtra("hashid", mlists.get(position).getHashid());
					productsModel products = mlists.get(position);
					goodsModel model = new goodsModel();
					model.setHashid(products.getHashid());
					model.setType("goods");
					model.setAmount_per_user("999");
					model.setCover_img(products.getCover_img());
					model.setPrice(products.getPrice());
					model.setTitle(mlists.get(position).getTitle());
					intent.putExtra("item",model);
					startActivity(intent);
				}else{
					MisiHelper.toast_custom("该商品暂未销售",R.drawable.emotion_sad);
				}
			}
		});
		// The fragment gets the same list the adapter shows.
		mVideoFragment.setproducts(mlists);
		
	}
	public void onEvent(productsModel model){
		// An in_wishlist of 1 deletes the entry; any other value adds it.
		if(model.getIn_wishlist() == 1){
			requestdelete_wishes(model);
		}else{
		    requestadd_wishes(model);
		}
	}
	private void requestdelete_wishes(productsModel model) {
		mDataManager = new DataManager(this,this,getTAG());
		// The hashid goes into the path as is for goods and URL-encoded for products, and the
		// query suffix names the kind.
		if(model.getIs_product() == 0)
			mDataRepeater = new DataRepeater(String.format("/users/wishlists/%1$s", model.getHashid()) + StringUtil.delete_user_whishes("goods"));
		else
			mDataRepeater = new DataRepeater(String.format("/users/wishlists/%1$s", URLEncoder.encode(model.getHashid()), "utf-8") + StringUtil.delete_user_whishes("product"));
		// The template tag lets requestDone recognise the delete reply.
		mDataRepeater.setRequestTag("/users/wishlists/%1$s");
		mDataRepeater.setMethod("delete");
		mDataRepeater.setIsAuth(false);
		mDataManager.sendRequest(mDataRepeater);
		DialogUtil.dialogloading(this);
	}
	
	private void requestadd_wishes(productsModel model) {
		mDataManager = new DataManager(this,this,getTAG());
		// An add is a POST to a fixed path; the kind and hashid travel in the body, not the URL.
		mDataRepeater = new DataRepeater("/users/wishlists");
		if(model.getIs_product() == 0)
			mDataRepeater.setBody(StringUtil.add_user_whishes("goods",model.getHashid()));
		else
		    mDataRepeater.setBody(StringUtil.add_user_whishes("product",model.getHashid()));
		mDataRepeater.setRequestTag("/users/wishlists");
		mDataRepeater.setMethod("post");
		mDataRepeater.setIsAuth(false);
		mDataManager.sendRequest(mDataRepeater);
		// Shown after sending and dismissed in requestDone.
		DialogUtil.dialogloading(this);
		
	}
	@Override
	public void onClick(View v) {
		// Only back and share are registered with this listener.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.share:
			mController.openShare(this, false);
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Refreshed on every resume, so cart changes made in other screens show up here. A count
		// of zero hides the badge.
		if(ShoppingCartDaoHelper.getInstance().CartCount() == 0){
			badge.setVisibility(View.GONE);
		}else{
			badge.setVisibility(View.VISIBLE);
			badge.setText(String.valueOf(ShoppingCartDaoHelper.getInstance().CartCount()));
		}
	}
	public void onEvent(AddShoppingCartEvent event){
		// The badge is shown when the count is nonzero but never hidden here; its text is set
		// either way.
		if(ShoppingCartDaoHelper.getInstance().CartCount() != 0)
			badge.setVisibility(View.VISIBLE);
		badge.setText(String.valueOf(ShoppingCartDaoHelper.getInstance().CartCount()));
	}
	
}
