// Stands in for handmark's PullToRefreshBase (not served). A vertical LinearLayout: child 0 a "refreshing" text,
// child 1 a FrameLayout holding the refreshable view, child 2 a "loading" text. Dragging down at the start or up at
// the end goes through pullToRefresh, which fires the listeners as the mode allows until onRefreshComplete.
// The mode may be given in XML (ptrMode, from the library's R as aapt makes it). It cannot do here: the pull
// animations, loading art and the other ptr* XML attributes.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * The library's Mode also has MANUAL_REFRESH_ONLY; this stub has only these four.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allows(boolean fromStart) {
            return this == BOTH || this == (fromStart ? PULL_FROM_START : PULL_FROM_END);
        }
    }

    public enum AnimationStyle {
        ROTATE, FLIP
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    final FrameLayout mWrapper;
    private final T mRefreshableView;
    private final TextView mHeader, mFooter;
    private final int mTouchSlop, mPullDistance;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mRefreshing;
    private float mDownY;
    private int mPulling;

    public PullToRefreshBase(Context context) {
        this(context, (AttributeSet) null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullDistance = (int) (60 * getResources().getDisplayMetrics().density);
        mHeader = label("正在刷新...");
        mFooter = label("正在加载...");
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        mMode = Mode.values()[a.getInt(R.styleable.PullToRefresh_ptrMode, mMode.ordinal())];
        a.recycle();
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setId(NO_ID);
        mWrapper = new FrameLayout(context);
        mWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public PullToRefreshBase(Context context, Mode mode) {
        this(context, (AttributeSet) null);
        mMode = mode;
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle style) {
        this(context, mode);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    private TextView label(String text) {
        TextView v = new TextView(getContext());
        v.setText(text);
        v.setGravity(Gravity.CENTER);
        v.setPadding(0, mTouchSlop, 0, mTouchSlop);
        v.setVisibility(GONE);
        return v;
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    /**
     * Setting either listener here leaves the other in place, so pullToRefresh can fire both. In
     * the library each setter clears the other listener, so only one fires.
     */
    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    /** A pull from the start (down) or the end (up): fires the listeners if the mode allows it and no refresh runs. */
    public final boolean pullToRefresh(boolean fromStart) {
        if (mRefreshing || !mMode.allows(fromStart)) {
            return false;
        }
        mRefreshing = true;
        (fromStart ? mHeader : mFooter).setVisibility(VISIBLE);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
        if (mOnRefreshListener2 != null) {
            if (fromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
        return true;
    }

    public final void setPullUpToRefreshing(PullToRefreshBase<?> view) {
        view.pullToRefresh(false);
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    private boolean track(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPulling == 0 && !mRefreshing && Math.abs(dy) > mTouchSlop) {
                    boolean fromStart = dy > 0;
                    if (mMode.allows(fromStart) && (fromStart ? isReadyForPullStart() : isReadyForPullEnd())) {
                        mPulling = fromStart ? 1 : -1;
                    }
                }
                if (mPulling != 0) {
                    mWrapper.setTranslationY(mPulling * Math.max(0, mPulling * dy) / 2);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mPulling != 0 && mPulling * dy >= mPullDistance) {
                    pullToRefresh(mPulling > 0);
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                mPulling = 0;
                mWrapper.setTranslationY(0);
                break;
        }
        return mPulling != 0;
    }
}
