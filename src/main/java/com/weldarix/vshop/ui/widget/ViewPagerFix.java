/*
 * The horizontal support ViewPager counterpart of VerticalViewPagerfixed: both touch entry points
 * catch IllegalArgumentException from the superclass, print it and return false instead of letting
 * it propagate.
 */
package com.weldarix.vshop.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerFix extends ViewPager {

	public ViewPagerFix(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		// False here means the pager does not take the gesture from its child pages for this
		// event.
		return false;
	}
}
