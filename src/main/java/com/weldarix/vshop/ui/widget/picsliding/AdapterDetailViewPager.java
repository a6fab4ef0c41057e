/*
 * Builds the pages of a product image pager that loops without end. The constructor creates one
 * ProductLayout wrapping a square ImageView for each URL. instantiateItem maps any pager position
 * onto those prebuilt views by taking the position modulo the image count, and starts the image
 * load through ImageLoadUtil with the ProductLayout as target. destroyItem removes nothing, so
 * instantiateItem detaches a view from its old parent before adding it again.
 */
package com.weldarix.vshop.ui.widget.picsliding;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weldarix.vshop.R;
import com.weldarix.vshop.util.ImageLoadUtil;
import com.weldarix.vshop.util.MisiHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Class Desc:产品详情大图查看器
 */
@SuppressLint("HandlerLeak")
public class AdapterDetailViewPager extends PagerAdapter {
	public static final String TAG = "AdapterDetailViewPager";
	private List<ImageView> mImageViews;
	private int mImgSize;

	private List<View> mViews;
	private Context mContext;

	private List<ProductLayout> mLayouts;
	private List<String> mUrls = new ArrayList<>();
	public AdapterDetailViewPager(List<String> urllist, Context context) {
		 mUrls.addAll(urllist);
		 int size=urllist.size();
			// Two URLs are doubled to four so that, in the looping pager, the current page and its
			// neighbours on both sides map to different view objects, since a view can have only
			// one parent.
			if(size==2){
				mUrls.addAll(urllist);
			}
		mViews = new ArrayList<View>();
		mContext = context;

		 mLayouts = new  ArrayList<>();
		mImageViews = new ArrayList<ImageView>();
		mImgSize = mUrls.size();

		for (int i = 0; i < mImgSize; i++) {
			ImageView iv = new ImageView(context);
			ProductLayout pl = new ProductLayout(context, iv);
			iv.setLayoutParams(new LinearLayout.LayoutParams(MisiHelper.getWidth(), MisiHelper.getWidth()));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mImageViews.add(iv);
			mLayouts.add(pl);
			pl.addView(iv);
			mViews.add(pl);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}


	}

	public ImageView getImageView(int position) {
		return mImageViews.get(position);
	}

	@Override
	public int getCount() {

		// Fewer than two images gives the real count (0 or 1) and no looping; otherwise
		// Integer.MAX_VALUE lets the user scroll either way from a middle start item.
		return mImgSize<2?mImgSize:Integer.MAX_VALUE;
	}



	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// Example: with 3 images, position 601 gives index 1; mImgSize cannot be 0 here, because
		// getCount then returns 0 and no item is requested.
		int po = position % mImgSize;
		final ProductLayout pl = mLayouts.get(po);

		ImageLoadUtil.loadProductImage(
				pl,
				mUrls.get(po),
				R.drawable.default_1_big,
				R.drawable.default_1_big,
				mContext);

		View v = mViews.get(po);
		ViewGroup vp = (ViewGroup) v.getParent();
		if (vp != null) {
			vp.removeView(v);
		}

		((ViewPager) container).addView(v);
		return mViews.get(po);
	}

	public void dealBitmap(Bitmap b, ImageView iv) {
		int width = MisiHelper.getWidth();
		if (b != null) {
			int bw = b.getWidth();
			int bh = b.getHeight();
			// Scales the bitmap to screen width and centres it vertically in a square of that
			// width: width 1080 and a 540x270 bitmap give sx 2, height 540 and a top margin of
			// 270.
			float sx = (float) (width) / bw;

			int yy = (int) (bh * sx);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, yy);
			if (yy < width) {
				params.setMargins(0, (width - yy) / 2, 0, 0);
			}
			iv.setLayoutParams(params);
		}
	}

}
