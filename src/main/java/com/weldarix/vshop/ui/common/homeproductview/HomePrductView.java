/*
 * A pull-to-refresh scroll view whose single vertical LinearLayout stacks, in order, a web view,
 * an auto-scrolling advert pager and an inflated recycler layout. All four constructors funnel
 * into init, which builds this hierarchy once; callers then reach the parts through the getters
 * and call setViewPagerAdapter with advert data to fill and start the pager. The pager adapter
 * sizes the pager from a 640 by 240 reference shape and keeps one ImageView per advert. hasNext
 * and pageIndex are public for callers to track paging, and nothing here reads them.
 */
package com.weldarix.vshop.ui.common.homeproductview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.weldarix.vshop.R;
import com.weldarix.vshop.model.AdvertInfoModel;
import com.weldarix.vshop.ui.widget.GeneralWebView;
import com.weldarix.vshop.ui.widget.NoScrollGridView;
import com.weldarix.vshop.util.ImageLoadUtil;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.util.exception.AppException;
import com.weldarix.vshop.widget.autoscrollviewpager.AutoScrollViewPager;
import com.weldarix.vshop.widget.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class HomePrductView extends PullToRefreshScrollView {

	private ScrollView mScrollView;
	private LinearLayout mContent;
	private AutoScrollViewPager mViewPager;
	private FrameLayout mAdvertLayout;
	private NoScrollGridView mGridView;
	private View mEmptyView;
	private RelativeLayout mRecycleView ;
	/**
	 * Reference advert size; the pager height is scaled from these so the advert keeps this shape
	 * at any width.
	 */
	private float DEFAULT_AD_WIDTH = 640F;
	private int DEFAULT_AD_HEIGHT = 240;
    public boolean hasNext = true;
    public int pageIndex = 1;
    private GeneralWebView  web;

	public HomePrductView(Context context) {
		super(context);
		init();
	}

	public HomePrductView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HomePrductView(Context context, Mode mode) {
		super(context, mode);
		init();
	}

	public HomePrductView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
		init();
	}

	private void init() {
		// BOTH enables both the pull-down and the pull-up gesture.
		setMode(Mode.BOTH);

		mScrollView = getRefreshableView();
		mScrollView.setVerticalScrollBarEnabled(false);
		mScrollView.setBackgroundColor(getResources().getColor(R.color.bg_white));
		mContent = new LinearLayout(getContext());
		mContent.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// A ScrollView holds only one direct child, so every section goes into mContent instead of
		// the scroll view itself.
		mScrollView.addView(mContent, contentParams);
		web=new GeneralWebView(getContext(), null);
		mContent.addView(web, contentParams);
		
		web.loadUrl("http://app.shop-dev.example/htmls/stages/content?stageid=18&msh_access_token=YOUR_ACCESS_TOKEN");
		// 广告
		LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Inflated with a null parent, so its root layout params are dropped and it gets the
		// LinearLayout's default params when added.
		mAdvertLayout = (FrameLayout) LayoutInflater.from(getContext())
				.inflate(R.layout.layout_home_advert, null);
		mContent.addView(mAdvertLayout);
		mViewPager = (AutoScrollViewPager) mAdvertLayout
				.findViewById(R.id.viewPager_Advert);
		// Cycle mode wraps between the last and first advert when swiping past either end.
		mViewPager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_CYCLE);

		// Root is a RelativeLayout; getmRecycleView looks up the RecyclerView inside it.
		mRecycleView=(RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_shop_recycle, null);
		mContent.addView(mRecycleView, childParams);
	}

	public RecyclerView getmRecycleView() {
		return (RecyclerView) mRecycleView.findViewById(R.id.recyclerView);
	}

	/**
	 * Copies width and height into FrameLayout params, keeping a LinearLayout gravity or else
	 * centering; null input gives null.
	 */
	private static FrameLayout.LayoutParams convertEmptyViewLayoutParams(
			ViewGroup.LayoutParams lp) {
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
	
	public LinearLayout getContent() {
		return mContent;
	}
	public NoScrollGridView getGridView(){return mGridView;}
	public AutoScrollViewPager getAtScrollViewPager(){
		return mViewPager;
	}
	public FrameLayout getAdvertLayout(){
		return mAdvertLayout;
	}
	public GeneralWebView getWeb() {
		return web;
	}
	/**
	 * Creating the adapter also resizes the pager; the dot indicator is then styled and bound
	 * before auto-scroll starts.
	 */
	public void setViewPagerAdapter(List<AdvertInfoModel> advertInfos) {
		mViewPager.setAdapter(new ViewPagerAdapter(advertInfos));
		CirclePageIndicator indicator=(CirclePageIndicator) mAdvertLayout.findViewById(R.id.circlePageIndicator);
		indicator.setStrokeColor(Color.TRANSPARENT);
		indicator.setBackgroundColor(Color.TRANSPARENT);
		indicator.setRadius(MisiHelper.dipToPx(getContext(), 3));
		indicator.setFillColor(getResources().getColor(R.color.pink1));
		indicator.setPageColor(getResources().getColor(R.color.translucent_white_70));
		indicator.setViewPager(mViewPager);
		// Advances every 3000 ms, started only once the adapter and indicator are in place.
		mViewPager.setInterval(3000);
		mViewPager.startAutoScroll();
	}

	class ViewPagerAdapter extends PagerAdapter {
		private List<AdvertInfoModel> advertInfos;
		private List<ImageView> imageViews;

		public ViewPagerAdapter(List<AdvertInfoModel> advertInfos) {
			this.advertInfos = advertInfos;
			imageViews = new ArrayList<ImageView>();
			// Views are created up front, one per advert, and reused by position.
			for (int i = 0; i < advertInfos.size(); i++) {
				ImageView iv = new ImageView(getContext());
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageViews.add(iv);
			}
			ViewPager viewPager = mViewPager;
			ViewGroup.LayoutParams imageLayoutParams = viewPager
					.getLayoutParams();
			// The cast requires the pager to sit directly in a FrameLayout.
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageLayoutParams;
			int width = MisiHelper.getWidth();
			// Example: a width of 1080 gives wRatio 1080 / 640 = 1.6875 and a height of 240 ×
			// 1.6875 = 405.
			float wRatio = width / DEFAULT_AD_WIDTH;
			float hRatio = DEFAULT_AD_HEIGHT * wRatio;
			layoutParams.height = (int) (hRatio);
			layoutParams.width = width;
			viewPager.setLayoutParams(layoutParams);
		}

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			final ImageView v = imageViews.get(position);
			final AdvertInfoModel model = advertInfos.get(position);
			// Each instantiation replaces the click listener with one bound to this position's
			// advert; exceptions raised in the handler are shown through AppException's toast
			// instead of propagating.
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isStart = false;
					Intent intent = null;
					try {
						switch (model.getType()) {
						}
						if (isStart) {
							getContext().startActivity(intent);
						}
					} catch (Exception e) {
						AppException.newException(AppException.ERR_TYPE.DATA, e).toastErr();
					}
				}
			});
			// Adds the cached view to the pager and returns that same object, so isViewFromObject
			// can match it by identity.
			AutoScrollViewPager viewPager = (AutoScrollViewPager) container;
			viewPager.addView(v);
			int placeHolder = R.drawable.default_1_big;
			ImageLoadUtil.loadImage(v, model.getAdvertImage(),
					placeHolder, placeHolder,getContext());
			return v;
		}

		/**
		 * Only detaches the view; it stays in imageViews for reuse when the position is
		 * instantiated again.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ImageView v = imageViews.get(position);
			AutoScrollViewPager viewPager = (AutoScrollViewPager) container;
			viewPager.removeView(v);
		}
	}

}
