/*
 * Provides a scroll view that never scrolls by itself to bring a focused or requested child
 * rectangle into view. It also posts each scroll position change to the default EventBus as a
 * ScorllEvent.
 */
package com.weldarix.vshop.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.View;

import com.melnykov.fab.ObservableScrollView;
import com.weldarix.vshop.event.ScorllEvent;

import de.greenrobot.event.EventBus;

public class NoAutoScrollView extends ObservableScrollView{
	public static final String TAG = NoAutoScrollView.class.getSimpleName();

    private GestureDetectorCompat mGestureDetector;
    View.OnTouchListener mGestureListener;
    private ScorllEvent scorllEvent = new ScorllEvent();
    public NoAutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * ScrollView uses this delta when a child gains focus or asks to be shown on screen; returning
     * 0 keeps the current scroll position in every such case.
     */
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(
            Rect rect) {
        // 直接返回0，不允许ScrollView移动
        return 0;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // One ScorllEvent instance is refilled and posted on every change, so a subscriber that
        // keeps the object sees later positions overwrite it.
        scorllEvent.setOldx(oldx);
        scorllEvent.setOldy(oldy);
        scorllEvent.setX(x);
        scorllEvent.setY(y);
        EventBus.getDefault().post(scorllEvent);
    }
}
