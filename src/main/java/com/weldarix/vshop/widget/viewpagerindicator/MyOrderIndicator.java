/*
 * Builds a horizontal row of text tabs from a ViewPager adapter's page titles and keeps them in
 * step with the pager. setViewPager must run after the pager has its adapter. It clears any old
 * tabs, adds one TextView per page whose tap moves the pager to that page, and registers a
 * page-change listener. It then marks the current page. Each selection repaints every child: the
 * chosen tab gets white background and pink1 text, the rest white text on a transparent
 * background.
 */
package com.weldarix.vshop.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldarix.vshop.R;
import com.weldarix.vshop.util.MisiHelper;

/**
 * Title-bar tabs for a ViewPager: one tab per page title, the current one highlighted, a tap
 * selects its page.
 */
public class MyOrderIndicator extends LinearLayout {
    /**
     * Read by the tab click listeners at tap time, not when the tabs are built.
     */
    private ViewPager mViewPager;

    public MyOrderIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        removeAllViews();
        // 12 dp converted to pixels once and used as left and right padding on every tab.
        int padding = MisiHelper.dipToPx(getContext(), 12);
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            // Final copy so each click listener captures its own page index instead of the shared
            // loop counter.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(viewPager.getAdapter().getPageTitle(i));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Each tab is as wide as its text and as tall as the strip.
            addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // onPageSelected fires only on later changes, so the page already showing is highlighted
        // here.
        select(viewPager.getCurrentItem());
    }

    /**
     * Casts every child to TextView; a position outside the child range leaves all tabs
     * unhighlighted.
     */
    private void select(int position) {
        int pink = getResources().getColor(R.color.pink1);
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? pink : Color.WHITE);
            tab.setBackgroundColor(i == position ? Color.WHITE : Color.TRANSPARENT);
        }
    }
}
