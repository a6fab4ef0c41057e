/*
 * A single Runnable posted on a Handler bound to the constructing thread's looper advances the
 * page and reposts itself. startAutoScroll removes any pending post before posting, so only one
 * chain runs. A touch down cancels the chain; up or cancel restarts it if auto-scroll has been
 * started. Detaching cancels it and attaching restarts it.
 */
package com.weldarix.vshop.widget.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A ViewPager that moves to the next page every interval (after the last page it goes back to the
 * first). A touch pauses it until the finger lifts. In cycle border mode, dragging past the first
 * or last page jumps to the other end.
 */
public class AutoScrollViewPager extends ViewPager {
    public static final int SLIDE_BORDER_MODE_NONE = 0;
    public static final int SLIDE_BORDER_MODE_CYCLE = 1;

    private long interval = 1500;
    private int slideBorderMode = SLIDE_BORDER_MODE_NONE;
    /**
     * Set by startAutoScroll; it decides whether touches and re-attachment restart the chain.
     */
    private boolean isAutoScroll = false;
    private float downX;
    private final int touchSlop;
    private final Handler handler = new Handler();
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // Wraps around with modulo: with 4 pages, page 3 goes to 0. With fewer than 2
                // pages nothing moves, but the task still reposts.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void startAutoScroll() {
        isAutoScroll = true;
        // Removing first keeps repeated calls from stacking several chains, which would advance
        // pages faster than the interval.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, interval);
    }

    /**
     * Takes effect at the next post; a post already pending keeps its old delay.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            // Stops the chain as soon as a finger lands, so a page cannot change under the finger.
            handler.removeCallbacks(scrollTask);
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            PagerAdapter adapter = getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            // Only an ACTION_UP with a drag beyond the touch slop wraps around. On page 0, a swipe
            // right by more than the slop jumps to the last page; on the last page, a swipe left
            // jumps to page 0.
            if (slideBorderMode == SLIDE_BORDER_MODE_CYCLE && action == MotionEvent.ACTION_UP && count > 1) {
                int current = getCurrentItem();
                if (current == 0 && ev.getX() - downX > touchSlop) {
                    setCurrentItem(count - 1, true);
                } else if (current == count - 1 && downX - ev.getX() > touchSlop) {
                    setCurrentItem(0, true);
                }
            }
            if (isAutoScroll) {
                startAutoScroll();
            }
        }
        return handled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isAutoScroll) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending task so the handler does not keep running it for a detached view.
        // onAttachedToWindow restarts it.
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
