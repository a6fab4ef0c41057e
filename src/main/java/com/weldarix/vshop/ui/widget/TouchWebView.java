/*
 * A WebView that keeps an isScroll flag to share vertical scrolling with its parent. onTouchEvent
 * sets the flag from whether the page is at its top or bottom and from the finger's direction
 * since ACTION_DOWN. It passes the flag to the parent's requestDisallowInterceptTouchEvent and
 * reports it to an optional OnWebViewScrollListener. onInterceptTouchEvent returns the same flag
 * for the WebView's own children.
 */
package com.weldarix.vshop.ui.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class TouchWebView extends WebView {
	/**
	 * 是否防止父view拦截事件，比如ViewPager在滚动时的拦截，为了解决使用WebView 后在WebView
	 * 向左右滚动时也会让ViewPager滚动的问题
	 */
	private boolean isScroll = true;
	PointF downP = new PointF();
	PointF curP = new PointF();

	public TouchWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TouchWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchWebView(Context context) {
		super(context);
	}

	public static interface OnWebViewScrollListener {
		public void onWebViewScroll(boolean isScroll);
	}

	private OnWebViewScrollListener mListener;

	public void setOnWebViewScrollListener(OnWebViewScrollListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While isScroll is true, the WebView takes touches away from its child views.
		return isScroll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.isScroll = true;
			curP.x = event.getX();
			// Only y is read later, and curP is set only here, so every MOVE is compared with
			// where the finger first landed.
			curP.y = event.getY();
			if (mListener != null) {
				mListener.onWebViewScroll(true);
			}
			getParent().requestDisallowInterceptTouchEvent(true);
			break;

		case MotionEvent.ACTION_MOVE:
			// Uses the highest-index pointer's Y. The three tests below run in order and later
			// ones win. At the bottom, a downward move sets true. At the top the flag drops to
			// false so the parent can take a downward pull, unless the finger has moved up from
			// its start (curP.y - y1 > 0), which restores true. Otherwise the flag keeps its
			// previous value.
			float y1 = event.getY(event.getPointerCount() - 1);
			if (isBottom() && curP.y - y1 < 0) {
				this.isScroll = true;
			}
			if (isTop()) {
				this.isScroll = false;
			}
			if (isTop() && curP.y - y1 > 0) {
				this.isScroll = true;
			}
			getParent().requestDisallowInterceptTouchEvent(isScroll);
			if (mListener != null) {
				mListener.onWebViewScroll(this.isScroll);
			}
			break;

		case MotionEvent.ACTION_UP:
			// Clears the flag at gesture end; the listener is not told of this change.
			this.isScroll = false;
			break;

		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	// 判断页面是否到底部
	private boolean isBottom() {
		float scale = this.getScale(); // webView的缩放比例
		float webHeight = this.getContentHeight() * scale; // 网页内容的高度
		float webContent = this.getHeight() + this.getScrollY(); // 当前可见区域底部的位置
		// getContentHeight is in CSS pixels, so it is scaled before comparing with the visible
		// bottom. Example: content 1000 at scale 1.5 is 1500px, and an 800px view scrolled to 700
		// reaches 1500; the difference is under 1px, so this returns true.
		return (webHeight - webContent < 1.0f);
	}

	private boolean isTop() {
		return (this.getScrollY()) == 0;
	}

}
