/*
 * Fragment version of BaseActivity's shell: setContentView builds the same view tree through
 * BaseActivity's static helpers and stores it, and onCreateView later returns that stored tree.
 * setContentView therefore has to run before onCreateView, and since it uses getActivity, only
 * after the fragment is attached.
 */
package com.weldarix.vshop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;
import com.weldarix.vshop.widget.titlebar.MisiTitleBar;

/**
 * Base of the fragments: the same shell as BaseActivity, kept in mContentView and handed back by
 * onCreateView. Subclasses register with EventBus themselves.
 */
public class StackFragment extends Fragment {
    protected ViewGroup mContentView;
    protected MisiTitleBar mTitleBar;
    protected View mEmptyView;
    protected TextView badge;

    public void setContentView(int layoutResID, boolean withTitleBar) {
        mContentView = BaseActivity.inflateShell(getActivity(), layoutResID, withTitleBar);
        mTitleBar = withTitleBar ? (MisiTitleBar) mContentView.getChildAt(0) : null;
        mEmptyView = mContentView.findViewById(R.id.base_empty);
    }

    /**
     * Searches only inside the stored shell, so it works before the view is attached but throws
     * NullPointerException before setContentView.
     */
    public View findViewById(int id) {
        return mContentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A stored tree may still sit in the previous container when the view is recreated;
        // detaching it first lets the framework add it again without a second parent.
        if (mContentView != null && mContentView.getParent() != null) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
        // Null if setContentView was never called, which leaves the fragment with no view.
        return mContentView;
    }

    public boolean loginIntent() {
        return BaseActivity.loginIntent(getActivity());
    }

    public void setShoppingCartListener(FloatingActionButton fab) {
        badge = BaseActivity.attachBadge(fab);
    }

    public void setEmptyViewNoData(String text, int resid) {
        BaseActivity.showEmptyView(mEmptyView, text, resid);
    }
}
