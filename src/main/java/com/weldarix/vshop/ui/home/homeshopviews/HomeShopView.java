/*
 * Builds the shop home screen as a pull-to-refresh scroll view. Its one vertical content column
 * holds, in order, an auto-scrolling advert pager, a three-slot flash-sale header and a list that
 * does not scroll by itself. Every constructor runs init, which builds that column and caches the
 * header's slot views. Callers then fill it with setViewPagerAdapter, which sets up the pager
 * adapter, a circle indicator and a 3-second auto-scroll, and with setshan, which fills the three
 * slots. Getters expose the column, the lists, the pager and the advert layout so outside code can
 * attach adapters and listeners.
 */
package com.weldarix.vshop.ui.home.homeshopviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.weldarix.vshop.R;
import com.weldarix.vshop.model.AdvertInfoModel;
import com.weldarix.vshop.model.goodsModel;
import com.weldarix.vshop.ui.common.productdetail.ProductDetailActivity;
import com.weldarix.vshop.ui.home.special.SpecialScaleActivity;
import com.weldarix.vshop.ui.video.videodetails.VideoDetailActivity;
import com.weldarix.vshop.ui.widget.NoScrollListView;
import com.weldarix.vshop.util.ImageLoadUtil;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.util.exception.AppException;
import com.weldarix.vshop.widget.autoscrollviewpager.AutoScrollViewPager;
import com.weldarix.vshop.widget.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class HomeShopView extends PullToRefreshScrollView {

	private NoScrollListView mListView;
	private LinearLayout mContent;

	private RelativeLayout mShopHeadLayout;
	/**
	 * These are the three flash-sale slots, looked up once in init from the inflated header and
	 * filled by setshan.
	 */
	private ImageView shan1_image,shan2_image,shan3_image; 
	private TextView shan1_text,shan2_text,shan3_text,on_sacle_more;
	private TextView shan1_price,shan2_price,shan3_price;




	private FrameLayout mAdvertLayout;
	private AutoScrollViewPager mViewPager;// 广告

	private View mEmptyView;// 全屏的空视图

	/** 原始广告图的宽高比 */
	private float DEFAULT_AD_WIDTH = 640F;
	/**
	 * The advert artwork ratio is 640 by 240. The width is a float so that width /
	 * DEFAULT_AD_WIDTH in ViewPagerAdapter keeps its fraction instead of truncating.
	 */
	private int DEFAULT_AD_HEIGHT = 240;

	public boolean hasNext = true;// 是否还有下一页
	public int pageIndex = 1;// 分页参数

	/**
	 * The field is static, so each instance overwrites it in init, and getmScrollView returns the
	 * refreshable view of the most recently initialised instance.
	 */
	private static ScrollView mScrollView;// PullToRefreshScrollView的刷新视图


	public HomeShopView(Context context) {
		super(context);
		init();
	}

	public HomeShopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HomeShopView(Context context, Mode mode) {
		super(context, mode);
		init();

	}

	public HomeShopView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
		init();
	}

	public static ScrollView getmScrollView() {
		return mScrollView;
	}

	private void init() {
		// Only pull-down refresh is enabled; this view has no pull-up paging.
		this.setMode(Mode.PULL_FROM_START);
		mScrollView = getRefreshableView();
		mScrollView.setVerticalScrollBarEnabled(false);
		mScrollView.setBackgroundColor(getResources().getColor(R.color.bg_white));
		mContent = new LinearLayout(getContext());
		mContent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mContent.setOrientation(LinearLayout.VERTICAL);

		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// The column is the ScrollView's only direct child, as a ScrollView hosts a single child;
		// every section below is added to the column instead.
		mScrollView.addView(mContent, contentParams);// 全屏的视图

		LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);


		// 添加广告
		mAdvertLayout = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_home_advert, null);
		// Sections are stacked in the order they are added, so the advert sits above the
		// flash-sale header and the list.
		mContent.addView(mAdvertLayout);

		//添加限时抢购
		int padding_5 = MisiHelper.dipToPx(this.getContext(), 5);
		mShopHeadLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate( R.layout.layout_home_buy_thunder, null);
		mShopHeadLayout.setPadding(0,padding_5, 0, 0);
		shan1_image=(ImageView)mShopHeadLayout.findViewById(R.id.shan1_image);
		shan2_image=(ImageView)mShopHeadLayout.findViewById(R.id.shan2_image);
		shan3_image=(ImageView)mShopHeadLayout.findViewById(R.id.shan3_image);
		shan1_text=(TextView)mShopHeadLayout.findViewById(R.id.shan1_text);
		shan2_text=(TextView)mShopHeadLayout.findViewById(R.id.shan2_text);
		shan3_text=(TextView)mShopHeadLayout.findViewById(R.id.shan3_text);

		shan1_price=(TextView)mShopHeadLayout.findViewById(R.id.shan1_price);
		shan2_price=(TextView)mShopHeadLayout.findViewById(R.id.shan2_price);
		shan3_price=(TextView)mShopHeadLayout.findViewById(R.id.shan3_price);
		mContent.addView(mShopHeadLayout, childParams);

		mViewPager = (AutoScrollViewPager) mAdvertLayout.findViewById(R.id.viewPager_Advert);
		mViewPager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_CYCLE);
		mListView = new NoScrollListView(getContext(), null);
		// The transparent selector stops row presses from drawing a highlight. The scroll bar is
		// off because the outer ScrollView does the scrolling.
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListView.setVerticalScrollBarEnabled(false);
		mContent.addView(mListView, childParams);
	}

	/**
	 * Copies the given params into FrameLayout params, keeping the gravity of LinearLayout params
	 * and centring anything else; null input yields null.
	 */
	private static FrameLayout.LayoutParams convertEmptyViewLayoutParams(ViewGroup.LayoutParams lp) {
		FrameLayout.LayoutParams newLp = null;
		if (lp != null) {
			newLp = new FrameLayout.LayoutParams(lp);

			if (lp instanceof LinearLayout.LayoutParams) {
				newLp.gravity = ((LinearLayout.LayoutParams) lp).gravity;
			} else {
				newLp.gravity = Gravity.CENTER;
			}
		}

		return newLp;
	}


	/**
	 * These header getters look the view up on every call rather than caching it.
	 */
	public TextView getOn_sacle_more() {
		return (TextView) mShopHeadLayout.findViewById(R.id.on_sacle_more);
	}

	/**
	 * 限时抢购更多
	 */
	public TextView getOn_shan_more() {
		return (TextView) mShopHeadLayout.findViewById(R.id.on_shan_more);
	}

	public LinearLayout getContent() {
		return mContent;
	}

	public NoScrollListView getListView() {
		return mListView;
	}


	/**
	 * This on-sale list lives inside the flash-sale header layout and is separate from mListView.
	 */
	public NoScrollListView getSaleListView() {
		return (NoScrollListView) mShopHeadLayout.findViewById(R.id.onscale_list);
	}

	public AutoScrollViewPager getAtScrollViewPager() {
		return mViewPager;
	}

	public FrameLayout getAdvertLayout() {
		return mAdvertLayout;
	}

	/**
	 * 广告Adaper
	 */
	class ViewPagerAdapter extends PagerAdapter {
		/**
		 * There is one ImageView per advert, created once in the constructor and reused by
		 * instantiateItem and destroyItem, so the pager has exactly as many pages as adverts.
		 */
		private List<ImageView> imageViews;
		private List<AdvertInfoModel> advertInfos;

		public ViewPagerAdapter(List<AdvertInfoModel> advertInfos) {
			this.advertInfos = advertInfos;
			this.imageViews = new ArrayList<ImageView>();

			// 初始化图片ImageView
			ImageView imageV = null;
			// An empty advert list gives no image views, so getCount returns 0.
			for (int i = 0; i < advertInfos.size(); i++) {
				imageV = new ImageView(getContext());
				imageV.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageViews.add(imageV);
			}

			// 重新设置ViewPager的宽度（高度）
			ViewPager viewPager = mViewPager;
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
			int width = MisiHelper.getWidth();

			// The height keeps the 640:240 ratio at full screen width. For example, a width of
			// 1080 gives 1080 / 640 = 1.6875 and a height of (int)(240 × 1.6875) = 405.
			float numerator = width / DEFAULT_AD_WIDTH;
			params.height = (int) (DEFAULT_AD_HEIGHT * numerator);
			params.width = width;
			viewPager.setLayoutParams(params);
		}

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the ImageView itself, since instantiateItem returns the
			// view it adds.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final ImageView v = imageViews.get(position);
			final AdvertInfoModel model = advertInfos.get(position);// 当前数据

			// 设置广告点击
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					boolean launch = false;
					Intent intent = null;

					// Dispatches on the advert type: 101 only toasts the value, and 201 and 301
					// pass it as hashid to the video or product detail screen. 401 parses it as an
					// integer scale id, so a non-numeric value throws NumberFormatException here.
					// Other types do nothing.
					switch (model.getType()) {
					case 101:// 链接地址
						MisiHelper.toast("" + model.getValue());
						break;
					case 201:// 视频播放
						intent = new Intent(getContext(), VideoDetailActivity.class);
						intent.putExtra("hashid", model.getValue());
						getContext().startActivity(intent);
						break;
					case 301:// 商品详情
						intent = new Intent(getContext(), ProductDetailActivity.class);
						intent.putExtra("hashid", model.getValue());
						getContext().startActivity(intent);
						break;
					case 401:// 美妆特卖
						intent = new Intent(getContext(), SpecialScaleActivity.class);
						intent.putExtra("scaleid", Integer.parseInt(model.getValue()));
						getContext().startActivity(intent);
						break;
					}

					if (launch) {
						try {
							getContext().startActivity(intent);
						} catch (Exception ex) {
							AppException.newException(AppException.ERR_TYPE.DATA, ex).toastErr();
						}
					}

				}
			});

			((AutoScrollViewPager) container).addView(v);

			// 加载图片
			int defDrawable = R.drawable.default_1_big;// 默认图
			// The same default drawable is passed for both fallback slots of the loader.
			ImageLoadUtil.loadImage(v, model.getAdvertImage(), defDrawable, defDrawable, getContext());

			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The cached view for this position is removed, and the object argument is not
			// consulted.
			ImageView v = imageViews.get(position);
			((AutoScrollViewPager) container).removeView(v);
		}
	}

	/**
	 * 设置viewpager
	 */
	public void setViewPagerAdapter(List<AdvertInfoModel> advertInfos) {


		// Each call builds a new adapter, which creates new image views and resizes the pager
		// again.
		mViewPager.setAdapter(new ViewPagerAdapter(advertInfos));

		CirclePageIndicator titleIndicator = (CirclePageIndicator) mAdvertLayout.findViewById(R.id.circlePageIndicator);
		titleIndicator.setStrokeColor(Color.TRANSPARENT);
		titleIndicator.setBackgroundColor(Color.TRANSPARENT);
		titleIndicator.setRadius(MisiHelper.dipToPx(getContext(), 3));
		titleIndicator.setFillColor(getResources().getColor(R.color.pink1));
		titleIndicator.setPageColor(getResources().getColor(R.color.translucent_white_70));
		// The indicator follows the pager, and pages then advance every 3000 ms.
		titleIndicator.setViewPager(mViewPager);
			mViewPager.setInterval(3000);
			mViewPager.startAutoScroll();

	}

	/**
	 * 设置 限时抢购
	 */
	public void setshan(final List<goodsModel> shanlits,final Context context) {

		// The list must hold at least three goods. Items 0, 1 and 2 fill the slots, and a shorter
		// list throws IndexOutOfBoundsException at get.
		ImageLoadUtil.loadImage(shan1_image,shanlits.get(0).getCover_img(),R.drawable.product_default,R.drawable.product_default,context);
		ImageLoadUtil.loadImage(shan2_image,shanlits.get(1).getCover_img(),R.drawable.product_default,R.drawable.product_default,context);
		ImageLoadUtil.loadImage(shan3_image,shanlits.get(2).getCover_img(),R.drawable.product_default,R.drawable.product_default,context);
		shan1_text.setText(shanlits.get(0).getTitle());
		shan2_text.setText(shanlits.get(1).getTitle());
		shan3_text.setText(shanlits.get(2).getTitle());
		shan1_price.setText(String.format(context.getString(R.string.price),shanlits.get(0).getPrice()));
		shan2_price.setText(String.format(context.getString(R.string.price),shanlits.get(1).getPrice()));
		shan3_price.setText(String.format(context.getString(R.string.price),shanlits.get(2).getPrice()));
		shan1_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ProductDetailActivity.class);
				// Each slot opens product detail with the item's hashid, the type "shan" and the
				// goods object itself. putExtra accepts that object only as a Serializable or
				// Parcelable.
				intent.putExtra("hashid", shanlits.get(0).getHashid());
				intent.putExtra("type", "shan");
				intent.putExtra("item", shanlits.get(0));
				context.startActivity(intent);
			}
		});
		shan2_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ProductDetailActivity.class);
				intent.putExtra("hashid", shanlits.get(1).getHashid());
				intent.putExtra("type", "shan");
				intent.putExtra("item", shanlits.get(1));
				context.startActivity(intent);
			}
		});
		shan3_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ProductDetailActivity.class);
				intent.putExtra("hashid", shanlits.get(2).getHashid());
				intent.putExtra("type", "shan");
				intent.putExtra("item", shanlits.get(2));
				context.startActivity(intent);
			}
		});


	}


}
