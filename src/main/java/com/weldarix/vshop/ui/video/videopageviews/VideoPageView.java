/*
 * Builds a pull-to-refresh scrolling page for the video section. The page is a vertical column
 * with an inflated advert banner and auto-scrolling pager on top, and a two-column grid below it.
 * Every constructor calls init right after the superclass constructor, so the getters return ready
 * views. Callers fill the grid through getGridView and the banner through setViewPagerAdapter.
 * That method builds an adapter holding one image view per advert, sized from the screen width,
 * whose taps dispatch on the advert's numeric type.
 */
package com.weldarix.vshop.ui.video.videopageviews;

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
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.weldarix.vshop.R;
import com.weldarix.vshop.model.AdvertInfoModel;
import com.weldarix.vshop.ui.common.productdetail.ProductDetailActivity;
import com.weldarix.vshop.ui.home.special.SpecialScaleActivity;
import com.weldarix.vshop.ui.video.videodetails.VideoDetailActivity;
import com.weldarix.vshop.ui.widget.NoScrollGridView;
import com.weldarix.vshop.util.ImageLoadUtil;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.util.exception.AppException;
import com.weldarix.vshop.widget.autoscrollviewpager.AutoScrollViewPager;
import com.weldarix.vshop.widget.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class VideoPageView extends PullToRefreshScrollView {

	public static final String TAG = "VideoPageView";
	
	private ScrollView mScrollView;

	private LinearLayout mContent;

	private NoScrollGridView mGridView;

	private AutoScrollViewPager mViewPager;

	private FrameLayout mAdvertLayout;

	private View mEmptyView;

	/**
	 * Reference banner size: the banner height is scaled by the ratio of screen width to this
	 * width, keeping the 640:240 aspect.
	 */
	private float DEFAULT_AD_WIDTH = 640f;
	private int DEFAULT_AD_HEIGHT = 240;

	/**
	 * hasNext starts true and pageIndex starts at 1; nothing in this class reads or changes them,
	 * so callers own their updates.
	 */
	public boolean hasNext = true;
	public int pageIndex = 1;

	public VideoPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VideoPageView(Context context, PullToRefreshBase.Mode mode) {
		super(context, mode);
		init();
	}

	public VideoPageView(Context context) {
		super(context);
		init();
	}

	public VideoPageView(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.AnimationStyle animStyle) {
		super(context, mode, animStyle);
		init();
	}

	private void init() {
		// Mode BOTH allows pulling at both the top and the bottom edge.
		setMode(PullToRefreshBase.Mode.BOTH);
		// The refreshable view is the inner ScrollView, which takes a single direct child, so
		// every section goes into mContent rather than into the ScrollView.
		mScrollView = getRefreshableView();
		mScrollView.setVerticalScrollBarEnabled(false);
		mScrollView.setBackgroundColor(getResources().getColor(
				R.color.bg_white));
		
		// 创建内容视图
		mContent = new LinearLayout(getContext());
		mContent.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mScrollView.addView(mContent, contentParams);

		// 内容视图子视图布局
		LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// 添加广告视图
		mAdvertLayout = (FrameLayout) LayoutInflater.from(getContext()).inflate(
				R.layout.layout_home_advert, null);
		// Inflated with a null parent, so the layout root's own params are not applied; the banner
		// becomes the first child of the column, above the grid.
		mContent.addView(mAdvertLayout);
		
		// 广告轮播视图
		mViewPager = (AutoScrollViewPager) mAdvertLayout
				.findViewById(R.id.viewPager_Advert);
		mViewPager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_CYCLE);

		// 添加Grid产品菜单
		mGridView = new NoScrollGridView(getContext(), null);
		mGridView.setNumColumns(2);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// 5 dp converted to pixels for the current screen density, used for the grid padding and
		// for both cell spacings.
		int dpAd = MisiHelper.dipToPx(getContext(), 5);
		mGridView.setPadding(dpAd, dpAd, dpAd, dpAd);
		mGridView.setHorizontalSpacing(dpAd);
		mGridView.setVerticalSpacing(dpAd);
		mGridView.setVerticalScrollBarEnabled(false);
		mContent.addView(mGridView, childParams);
	}

	/**
	 * Returns null for null input. Otherwise it copies the size into FrameLayout params, keeping
	 * the gravity of LinearLayout params and centring every other params type.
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
	
	public NoScrollGridView getGridView() {
		return mGridView;
	}

	public AutoScrollViewPager getAtScrollViewPager(){
		return mViewPager;
	}
	
	public FrameLayout getAdvertLayout(){
		return mAdvertLayout;
	}
	
	/**
	 * Each call installs a new adapter, rebinds the circle indicator to the pager and starts auto
	 * scrolling every 3000 ms. The current dot uses the pink1 colour and the other dots use
	 * translucent_white_70.
	 */
	public void setViewPagerAdapter(List<AdvertInfoModel> list){
		mViewPager.setAdapter(new ViewPagerAdapter(list));
		CirclePageIndicator indicator = (CirclePageIndicator) mAdvertLayout
				.findViewById(R.id.circlePageIndicator);
		indicator.setStrokeColor(Color.TRANSPARENT);
		indicator.setBackgroundColor(Color.TRANSPARENT);
		indicator.setRadius(MisiHelper.dipToPx(getContext(), 3));
		indicator.setFillColor(getResources().getColor(R.color.pink1));
		indicator.setPageColor(getResources().getColor(R.color.translucent_white_70));
		indicator.setViewPager(mViewPager);
		mViewPager.setInterval(3000);
		mViewPager.startAutoScroll();
	}
	
	
	/******************************************************** 广告条 ************************************************************/

	class ViewPagerAdapter extends PagerAdapter{
		
		/**
		 * Holds one ImageView per advert at the same index as advertInfos; a position that is
		 * instantiated again gets the same view back.
		 */
		private List<ImageView> imageViews;
		private List<AdvertInfoModel> advertInfos;
		
		public ViewPagerAdapter(List<AdvertInfoModel> advertInfos) {
			this.advertInfos = advertInfos;
			imageViews = new ArrayList<ImageView>();
			// An empty list gives a count of zero, so the pager shows no page.
			for (int i = 0; i < advertInfos.size(); i++) {
				ImageView iv = new ImageView(getContext());
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageViews.add(iv);
			}
			
			// 重新计算布局的高和宽
			ViewPager vp = mViewPager;
			// The cast requires the pager's parent in layout_home_advert to be a FrameLayout, or
			// it throws ClassCastException.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) vp.getLayoutParams();
			// Example: a width of 1080 px gives ws = 1080 / 640 = 1.6875 and a height of 240 ×
			// 1.6875 = 405 px; the float field makes the division fractional.
			int width = MisiHelper.getWidth();
			float ws = width / DEFAULT_AD_WIDTH;
			params.height = (int)(DEFAULT_AD_HEIGHT * ws);
			params.width = width;
			vp.setLayoutParams(params);
		}
		
		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is keyed by its ImageView, which instantiateItem returns as the object.
			return view == object;
		}
		
		 @Override
         public Object instantiateItem(ViewGroup container, int position) {
              ImageView v = imageViews.get(position);
              // Declared final so the anonymous click listener can capture the advert for this
              // position.
              final AdvertInfoModel model = advertInfos.get(position);
				// 设置点击事件
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						boolean startActivity = false;
						Intent pendingIntent = null;
						// Type 101 toasts the value. Types 201 and 301 pass the value as the
						// hashid extra to the video or product detail screen. Type 401 needs the
						// value to be a decimal integer, since Integer.parseInt throws otherwise,
						// and passes it as scaleid. Any other type does nothing.
						switch (model.getType()) {
						case 101: 
							MisiHelper.toast(model.getValue()+"");
							break;
						case 201: 
							Intent video = new Intent(getContext(),VideoDetailActivity.class);
							video.putExtra("hashid", model.getValue());
							getContext().startActivity(video);
							break;
						case 301: 
							Intent product = new Intent(getContext(),ProductDetailActivity.class);
							product.putExtra("hashid", model.getValue());
							getContext().startActivity(product);
							break;
						case 401: 
							Intent intent = new Intent(getContext(), SpecialScaleActivity.class);
							intent.putExtra("scaleid", Integer.parseInt(model.getValue()));
							getContext().startActivity(intent);
							break;
						default:
							break;
						}
								
						if (startActivity) {
							try {
								getContext().startActivity(pendingIntent);
							} catch (Exception e) {
								AppException.newException(AppException.ERR_TYPE.DATA, e).toastErr();
							}
						}
					}
				});

              AutoScrollViewPager pager = (AutoScrollViewPager) container;
              // The view is attached to the pager before the image load starts.
              pager.addView(v);
              // The same drawable is passed for both placeholder arguments of
              // ImageLoadUtil.loadImage.
              int placeHolder = R.drawable.default_1_big;
              ImageLoadUtil.loadImage(v, model.getAdvertImage(),placeHolder,placeHolder,getContext());
              return v;
         }

         @Override
         public void destroyItem(ViewGroup container, int position, Object object) {
        	 // Finds the view by position rather than through object; both are the same ImageView
        	 // that instantiateItem returned for that position.
        	 ImageView v = imageViews.get(position);
              AutoScrollViewPager pager = (AutoScrollViewPager) container;
              pager.removeView(v);
         }
	}
	
}
