/*
 * Tracks drags on a pull-to-refresh GridView placed inside another scrolling parent. The logic
 * matches SpecialScrollListView, but visible positions, children and height come from the inner
 * grid returned by getRefreshableView. On each event, mDisallow starts true and turns false only
 * when a drag past the slop reaches the grid's top moving down, or its fully shown last item
 * moving up. The result goes to CanParentDispatch before the pull-to-refresh view handles the
 * event.
 */
package com.weldarix.vshop.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

public class TopScrollGridView extends PullToRefreshGridView {
	private float mLastMotionY = 0;
	private float mStartMotionY = 0;
	private int mTouchSlop;
	private boolean mDragging = false;
	boolean mDisallow;
	private int mListViewHeight;
	private Context mContext;
	public int getmListViewHeight() {
		return mListViewHeight;
	}

	public void setmListViewHeight(int mListViewHeight,boolean capHeight) {
		this.mListViewHeight = mListViewHeight;
		state=capHeight;
	}

	private Boolean state=false;

	public TopScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		init(context);
	}

	private void init(Context context) {
		// Slop in pixels for this display, the same threshold the list variants use.
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mDisallow = true; //默认不能让子ListView的父view不拦截点击事件
		if (mDragging) {
			// Start minus the Y stored by an earlier move: zero or negative means the finger has
			// moved down since ACTION_DOWN.
			float motionYDelta = mStartMotionY - mLastMotionY;// 此次滑动的距离

			if (Math.abs(motionYDelta) > mTouchSlop) {
				// 向下滑动到头 时
				if (motionYDelta <= 0) {
					// 当listView滚动到最顶部时
					if (getRefreshableView().getFirstVisiblePosition() == 0) {
						// Position and child both come from the inner grid, not the
						// pull-to-refresh wrapper.
						View firstView = getRefreshableView().getChildAt(0);
						if (firstView != null && firstView.getTop() == 0) {
							mDisallow=false;//父view的Intercept开放
						}
					}
				}
			}

			// 向上滑动 到最后一个时
			if (motionYDelta > mTouchSlop) {
				// Sits outside the absolute-value test, but requiring a positive delta above the
				// slop gives the same threshold: with an 8px slop, an upward move of 12px
				// qualifies and one of 5px does not.
				int lastVisiblePosition = getRefreshableView().getLastVisiblePosition();
				// At the bottom when the adapter's last item is visible and the grid's last child
				// ends at or above the grid's height, which also holds when all items fit.
				if (getRefreshableView().getAdapter() != null && getRefreshableView().getAdapter().getCount() > 0
						&& lastVisiblePosition == getRefreshableView().getAdapter().getCount()
								- 1) {
					// listview已经滑动到最后一个 item了：
					View bottomView = getRefreshableView().getChildAt(getRefreshableView().getChildCount() - 1);
					// 该条件成立代表要么无可滚动，要么已经滑动到最后一个item了
					if (bottomView != null
							&& (bottomView.getBottom() == getRefreshableView().getHeight() || bottomView
							.getBottom() < getRefreshableView().getHeight())) {
						mDisallow=false;
					}
				}
			}
		}

		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_MOVE: {
			mLastMotionY = ev.getY();
			if (!mDragging) {
				mDragging = true;
			}
		}
			break;
		case MotionEvent.ACTION_DOWN: {
			mLastMotionY = ev.getY();
			mStartMotionY = ev.getY();
		}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			mDragging = false;
		}
			break;
		}
		// Applied on every event before the pull-to-refresh view sees it, so the parent's
		// interception is settled first.
		CanParentDispatch(mDisallow);
		return super.dispatchTouchEvent(ev);
	}
	public void CanParentDispatch(Boolean flag){
		// Reads the mDisallow field, which holds the same value that dispatchTouchEvent passes as
		// flag.
		getParent().requestDisallowInterceptTouchEvent(mDisallow);
	}

}
