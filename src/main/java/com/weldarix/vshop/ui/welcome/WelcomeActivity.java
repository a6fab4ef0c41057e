/*
 * Shows a swipeable intro with one full-screen page per image resource id from the "pics" intent
 * extra, or three built-in splash drawables if the extra is absent, followed by a transparent
 * page, with a row of tappable dots under the pager. initViews builds the pages and adapter, then
 * initPoints builds one dot per image. Page swipes reach onPageSelected and dot taps reach
 * onClick; both move the highlight through setCurDot, which keeps mCurrentIndex as the one
 * disabled dot. Selecting the trailing transparent page starts FragmentTabActivity and finishes
 * this activity, and when the "Tag" extra equals "Main" the back key is swallowed.
 */
package com.weldarix.vshop.ui.welcome;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weldarix.vshop.BaseActivity;
import com.weldarix.vshop.R;
import com.weldarix.vshop.event.GetTokenEvent;
import com.weldarix.vshop.ui.FragmentTabActivity;
import com.weldarix.vshop.util.ImageLoadUtil;
import com.weldarix.vshop.util.MisiHelper;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("CutPasteId")
public class WelcomeActivity extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	public static final String TAG = WelcomeActivity.class.getSimpleName();

	private ViewPager mViewPager;
	private WelcomeAdapter mAdapter;
	private List<View> mViews;

	// 图片资源id
	private ArrayList<Integer> mPictures;
	// 底部小圆点
	private ImageView[] mPoints;
	// 记录当前选中位置
	private int mCurrentIndex;
	private String mTag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome, false);
		// Either extra may be absent: a null list falls back to the built-in images in initViews,
		// and a null tag never equals "Main".
		mPictures = getIntent().getIntegerArrayListExtra("pics");
		mTag = getIntent().getStringExtra("Tag");
		initViews();
	}

	private void initViews() {
		if (mPictures == null) {
			mPictures = new ArrayList<Integer>();
			mPictures.add(R.drawable.splash1);
			mPictures.add(R.drawable.splash2);
			mPictures.add(R.drawable.splash3);
		}

		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		mViews = new ArrayList<View>();

		// Uses <= so one more page than pictures is built: with 3 pictures, pages 0-2 show images
		// and page 3 is the transparent page that triggers the exit in onPageSelected.
		for (int i = 0; i <= mPictures.size(); i++) {
			// 初始化图片资源
			ImageView iv = new ImageView(this);
			// 最后多出的一页为透明，用以显示下面的背景
			if (i < mPictures.size()) {
				iv.setLayoutParams(mParams);
				iv.setImageBitmap(ImageLoadUtil.readBitMap(getResources(),
						mPictures.get(i)));
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				iv.setLayoutParams(mParams);
				iv.setImageResource(R.color.transparent);
			}
			mViews.add(iv);
		}
		mViewPager = (ViewPager) findViewById(R.id.viewpager_welcome);
		mAdapter = new WelcomeAdapter(mViews);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);
		initPoints();
	}

	/** 初始化底部小圆点 */
	private void initPoints() {
		LinearLayout layout_point = (LinearLayout) findViewById(R.id.layout_point);
		// Dots cover only real pictures, so with 3 pictures there are dots 0-2 and none for the
		// transparent page; the bounds checks in setCurView and setCurDot rely on this.
		mPoints = new ImageView[mPictures.size()];

		for (int i = 0; i < mPictures.size(); i++) {
			mPoints[i] = new ImageView(this);
			// Every dot except the last gets a 20dp right margin, spacing the dots without a
			// trailing gap.
			if (i < mPictures.size() - 1) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, MisiHelper.dipToPx(this, 20), 0);
				mPoints[i].setLayoutParams(params);
			}
			mPoints[i].setClickable(true);
			mPoints[i].setBackgroundResource(R.drawable.selector_point_bottom);
			mPoints[i].setEnabled(true);
			// The activity handles dot taps, and onClick casts the position tag set below back to
			// Integer, so the tag must stay a boxed int.
			mPoints[i].setOnClickListener(this);
			// 设置位置tag，方便取出与当前位置对应
			mPoints[i].setTag(i);
			// 添加
			layout_point.addView(mPoints[i]);
		}
		mCurrentIndex = 0;
		// The disabled state marks the current dot; only one dot is disabled at a time, and
		// setCurDot swaps it.
		mPoints[mCurrentIndex].setEnabled(false);
	}

	/** 设置当前view */
	private void setCurView(int position) {
		// Also rejects the transparent page index, so a tap can never jump straight to the exit
		// page.
		if (position < 0 || position >= mPictures.size()) {
			return;
		}
		mViewPager.setCurrentItem(position);
	}

	/** 设置当前view底部小点 */
	private void setCurDot(int positon) {
		// Returns when the dot is already current, so onClick followed by the pager's own
		// onPageSelected does no extra work; position == mPictures.size() (the transparent page)
		// is ignored and leaves the last image's dot highlighted.
		if (positon < 0 || positon > mPictures.size() - 1
				|| mCurrentIndex == positon) {
			return;
		}
		mPoints[positon].setEnabled(false);
		mPoints[mCurrentIndex].setEnabled(true);

		mCurrentIndex = positon;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		setCurDot(position);
		// Landing on the extra transparent page (position == mPictures.size()) opens
		// FragmentTabActivity and closes this screen.
		if (position >= mPictures.size()) {
			startActivity(new Intent(this, FragmentTabActivity.class));
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping dot 1 sets the pager to page 1 and moves the highlight at once; the
		// onPageSelected callback that follows finds dot 1 already current.
		int position = (Integer) v.getTag();
		setCurView(position);
		setCurDot(position);
	}

	public void onEvent(GetTokenEvent event) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back press, so this screen cannot be left with back when
		// opened with Tag "Main"; other tags get the default behaviour.
		if(KeyEvent.KEYCODE_BACK == keyCode &&  "Main".equals(mTag))
			return true;
		return super.onKeyDown(keyCode, event);
	}

}
