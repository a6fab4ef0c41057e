/*
 * Provides a ListView for use inside another scrolling parent. onMeasure gives it either a capped
 * height or room for all rows, chosen by setmListViewHeight. dispatchTouchEvent decides on each
 * event whether the parent may intercept. It stores the Y at ACTION_DOWN and the latest move Y,
 * and during a drag keeps parent interception blocked unless the list is at its top with the
 * finger moving down, or at its last row's bottom with the finger moving up, so the outer
 * container takes over only at the edges.
 */
package com.weldarix.vshop.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.weldarix.vshop.util.MisiHelper;

public class SpecialScrollListView extends ListView {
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

	/**
	 * capHeight decides whether onMeasure caps the height at mListViewHeight. The height is in dp and is
	 * converted at measure time.
	 */
	public void setmListViewHeight(int mListViewHeight,boolean capHeight) {
		this.mListViewHeight = mListViewHeight;
		state=capHeight;
	}

	/**
	 * Set by setmListViewHeight and read only by onMeasure.
	 */
	private Boolean state=false;

	public SpecialScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		init(context);
	}

	private void init(Context context) {
		// Moves shorter than this slop never release the parent, so small jitters keep the touch
		// in the list.
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightSpec;
        // Example: setmListViewHeight(200, true) measures the list at most 200dp converted to
        // pixels, and it scrolls within that.
        if(state){
            heightSpec = View.MeasureSpec.makeMeasureSpec(
                    MisiHelper.dipToPx(mContext,mListViewHeight), View.MeasureSpec.AT_MOST);
        }else{
            // An AT_MOST spec this large lets ListView measure every row, so the list takes its
            // full content height and a parent scroll view does the scrolling. The shift keeps the
            // size clear of the top bits MeasureSpec uses for its mode.
            heightSpec = View.MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightSpec);
		
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mDisallow = true; //默认不能让子ListView的父view不拦截点击事件
		if (mDragging) {
			// The delta uses Y values stored by earlier events, since this event's Y is recorded
			// only further down; start minus last is zero or negative when the finger has moved
			// down.
			float motionYDelta = mStartMotionY - mLastMotionY;// 此次滑动的距离

			// Example with an 8px slop: down at y=100, then a move to y=130, gives -30. That is
			// past the slop with the finger moving down, so at the top the parent is released on
			// the following event.
			if (Math.abs(motionYDelta) > mTouchSlop) {
				// 向下滑动到头 时
				if (motionYDelta <= 0) {
					// 当listView滚动到最顶部时
					if (getFirstVisiblePosition() == 0) {
						View firstView = getChildAt(0);
						if (firstView != null && firstView.getTop() == 0) {
							mDisallow=false;//父view的Intercept开放
						}
					}
				}

				// 向上滑动 到最后一个时
				if (motionYDelta > 0) {
					int lastVisiblePosition = getLastVisiblePosition();
					// Releases the parent only when the adapter's last row is on screen and its
					// bottom is at or above the list's bottom edge, which also holds when all rows
					// fit.
					if (getAdapter() != null && getAdapter().getCount() > 0
							&& lastVisiblePosition == getAdapter().getCount()
									- 1) {
						// listview已经滑动到最后一个 item了：
						View bottomView = getChildAt(getChildCount() - 1);
						// 该条件成立代表要么无可滚动，要么已经滑动到最后一个item了
						if (bottomView != null
								&& (bottomView.getBottom() == getHeight() || bottomView
										.getBottom() < getHeight())) {
							mDisallow=false;
						}
					}
				}
			}
		}

		// getAction is compared unmasked, so multi-touch actions carrying a pointer index match no
		// case and leave the stored state unchanged.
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
		// Called on every event. On ACTION_DOWN mDisallow is normally true, because the previous
		// UP or CANCEL cleared mDragging.
		CanParentDispatch(mDisallow);
		return super.dispatchTouchEvent(ev);
	}
	public void CanParentDispatch(Boolean flag){
		// true stops the parent consulting its onInterceptTouchEvent for this gesture; false lets
		// it intercept again.
		getParent().requestDisallowInterceptTouchEvent(flag);
	}

}
