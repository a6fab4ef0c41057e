/*
 * ScrollView that, with any of its constructors, builds a vertical LinearLayout filling its width
 * and height and adds that layout as its child, after logging the screen height from MisiHelper. A
 * ScrollView accepts only one direct child, so any further addView on this view throws
 * IllegalStateException.
 */
package com.weldarix.vshop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.weldarix.vshop.util.LogWrapper;
import com.weldarix.vshop.util.MisiHelper;

public class DampScrollView extends ScrollView implements View.OnTouchListener {
	public static final String TAG = DampScrollView.class.getSimpleName();
	private LinearLayout mContent;
	private int mScreenHeight;

	public DampScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public DampScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DampScrollView(Context context) {
		super(context);
		init();
	}

	private void init() {
		// Read once at construction, so a later change in screen height is not picked up.
		mScreenHeight = MisiHelper.getHeight();
		LogWrapper.print("mscreenHeight==>" + mScreenHeight);
		mContent = new LinearLayout(getContext());
		mContent.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams paramsContent = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		super.addView(mContent, paramsContent);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed, so normal touch handling continues.
		return false;
	}

}
