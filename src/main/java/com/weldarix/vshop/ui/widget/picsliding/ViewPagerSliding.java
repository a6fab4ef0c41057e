/*
 * Wraps a pager of product images, with swiping turned off, and a dot indicator drawn as one
 * bitmap. drawSlidingView is the entry point: it stores the URL list, builds an
 * AdapterDetailViewPager, jumps to a middle item so looping works both ways, and draws the
 * indicator with the first dot selected. For two or more images it registers itself as page
 * listener, so each page change redraws the indicator. It also schedules a one-time placement of
 * the indicator after measurement.
 */
package com.weldarix.vshop.ui.widget.picsliding;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.weldarix.vshop.R;
import com.weldarix.vshop.util.CollectionUtil;
import com.weldarix.vshop.util.MisiHelper;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerSliding extends LinearLayout implements
		ViewPager.OnPageChangeListener {

	private NoScrollViewpager detialViewPager;
	private ImageView pic_point;
	private List<String> mUrls;
	private AdapterDetailViewPager mAdapter;
	private int mUrlSize;

	public ViewPagerSliding(Context context) {
		super(context);
		initView();
	}

	public ViewPagerSliding(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// In the layout editor this is skipped, which leaves the pager and indicator fields null.
		if (!this.isInEditMode()) {
			LayoutInflater.from(getContext()).inflate(
					R.layout.layout_picturesliding, this);
			detialViewPager = (NoScrollViewpager) findViewById(R.id.pic_dgallery);
			detialViewPager.setNoScroll(true);
			pic_point = (ImageView) findViewById(R.id.pic_point);
		}
	}

	public ImageView getImageView(int position) {

		if (mAdapter != null) {
			// Maps a pager position to an adapter index by modulo; without an adapter a new,
			// unattached ImageView is returned, so callers never get null.
			return mAdapter.getImageView(position % mUrlSize);
		} else {
			return new ImageView(getContext());
		}

	}

	/**
	 * 要设置margin必须实际测量
	 */
	private void setPointMargin() {
		ViewTreeObserver vto = pic_point.getViewTreeObserver();
		// Measured sizes exist only after layout, so the margins are computed in the first
		// pre-draw pass and the listener then removes itself.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				int h = pic_point.getMeasuredHeight();
				int w = pic_point.getMeasuredWidth();
				// Centres the indicator horizontally and puts it 10dp above the bottom of a square
				// of screen width: width 1080, indicator 60x30 and 10dp = 30px give left 510 and
				// top 1020.
				int left = (MisiHelper.getWidth() - w) / 2;
				int top = MisiHelper.getWidth() - h
						- MisiHelper.dipToPx(getContext(), 10);
				setViewMargin(left, top, 0, 0);
				pic_point.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});

	}

	/** 设置滑动原点位置 **/
	protected void setViewMargin(int l, int t, int r, int b) {
		// New RelativeLayout params replace any the indicator had, so only these margins and the
		// wrap-content sizes apply.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(l, t, r, b);
		pic_point.setLayoutParams(params);
	}

	public void hidePoint() {
		pic_point.setVisibility(View.INVISIBLE);
	}

	public void showPoint() {
		pic_point.setVisibility(View.VISIBLE);
	}

	public int getSelectedPosition() {
		return detialViewPager.getCurrentItem();
	}

	public void drawSlidingView(List<String> ulist) {
		if (!CollectionUtil.isEmpty(ulist)) {
			mUrlSize = ulist.size();
			mUrls = ulist;
		} else {
			mUrls = new ArrayList<String>();
			// An empty or null list becomes a single empty URL, so the pager still has one page to
			// load.
			mUrls.add("");
			mUrlSize = 1;
		}
		mUrlSize = mUrls.size();
		drawPictures(mUrls);
		// Starting at 200 times the size leaves room to scroll left and lands on index 0: with 3
		// URLs, item 600 maps to 600 % 3 = 0.
		detialViewPager.setCurrentItem(200 * mUrlSize);
		setPointSelected(0);
		if (mUrlSize < 2) {
			// Both branches leave the indicator invisible; showPoint has to be called to display
			// it.
			pic_point.setVisibility(View.INVISIBLE);
		} else {
			pic_point.setVisibility(View.INVISIBLE);
			setPointMargin();
			detialViewPager.setOnPageChangeListener(this);
		}

	}

	private void drawPictures(final List<String> urllist) {
		if (!CollectionUtil.isEmpty(urllist)) {
			mAdapter = new AdapterDetailViewPager(urllist, getContext());
			detialViewPager.setAdapter(mAdapter);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		setPointSelected(position % mUrlSize);
	}

	private void setPointSelected(int selecid) {
		Bitmap bit = drawPoint(selecid, mUrlSize);
		pic_point.setImageBitmap(bit);
	}

	public Bitmap drawPoint(int select_id, int total) {
		int normal_id = R.drawable.circle_white;
		int selected_id = R.drawable.circle_pink;
		// Draws total dots 20dp apart on one bitmap, with the select_id dot pink; a total of 0 or
		// less still gives one dot. With 3 dots and 20dp = 40px, the bitmap is 120px wide and the
		// dots start at 0, 40 and 80. A select_id outside the range leaves all dots white.
		int _total = total > 0 ? total : 1;
		Bitmap normalBit = ((BitmapDrawable) getContext().getResources()
				.getDrawable(normal_id)).getBitmap();
		Bitmap selectBit = ((BitmapDrawable) getContext().getResources()
				.getDrawable(selected_id)).getBitmap();
		Bitmap destBit = Bitmap
				.createBitmap(MisiHelper.dipToPx(getContext(), 20) * _total,
						normalBit.getHeight()
								+ MisiHelper.dipToPx(getContext(), 10),
						Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(destBit);
		// 原点
		int top = 0;
		int left = 0;
		for (int i = 0; i < _total; i++) {

			if (i == select_id) {
				canvas.drawBitmap(selectBit, left, top, null);
			} else {
				canvas.drawBitmap(normalBit, left, top, null);
			}
			left = left + MisiHelper.dipToPx(getContext(), 20);

		}
		return destBit;
	}

}
