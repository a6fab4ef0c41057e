/*
 * Provides a VerticalViewPager whose touch handling catches an IllegalArgumentException thrown
 * inside the library's onTouchEvent or onInterceptTouchEvent. It prints the stack trace and
 * returns false, so the event counts as neither consumed nor intercepted and the exception does
 * not propagate.
 */
package com.weldarix.vshop.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

public class VerticalViewPagerfixed extends VerticalViewPager {

	public VerticalViewPagerfixed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		// Reached only after a caught exception.
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		return false;
	}
}
