// Stands in for handmark's PullToRefreshAdapterViewBase (not served): the list and grid forms, handing the adapter,
// listeners and empty view on to the inner AbsListView; the empty view goes into the FrameLayout at child index 1.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /**
     * Here the listener goes straight onto the inner list and replaces any it held, whereas
     * handmark's class keeps it and passes on the scroll events its inner list reports.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    public void setEmptyView(View emptyView) {
        if (emptyView.getParent() instanceof ViewGroup) {
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        }
        mWrapper.addView(emptyView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        getRefreshableView().setEmptyView(emptyView);
    }

    @Override
    protected boolean isReadyForPullStart() {
        T v = getRefreshableView();
        return v.getChildCount() == 0
                || v.getFirstVisiblePosition() == 0 && v.getChildAt(0).getTop() >= v.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        T v = getRefreshableView();
        int n = v.getChildCount();
        return n == 0 || v.getLastVisiblePosition() == v.getCount() - 1
                && v.getChildAt(n - 1).getBottom() <= v.getHeight() - v.getPaddingBottom();
    }
}
