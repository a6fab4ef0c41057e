/*
 * setViewPager registers a PageListener and builds one TextView tab per adapter page through
 * notifyDataSetChanged. The listener stores the scroll position and offset, which onDraw uses to
 * slide the indicator between adjacent tabs. It also stores the selected page, which
 * updateTabStyles uses for text colour. The strip scrolls itself to keep the current tab in view.
 * A pager must be set before notifyDataSetChanged, and that method must be called again when the
 * adapter's pages change.
 */
package com.weldarix.vshop.widget.pagerslid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of its ViewPager (titles from getPageTitle). Tapping a tab shows its
 * page; an indicator under the tabs follows the pager and the selected tab's text is coloured.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * The scroll view's only child. Its children are the tabs in page order, so a tab's child
     * index equals its page index.
     */
    private final LinearLayout tabsContainer;
    private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    /**
     * currentPosition and currentPositionOffset follow onPageScrolled and drive the indicator;
     * selectedPosition follows onPageSelected and drives the text colour.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    private int selectedPosition = 0;

    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int textColor = 0xFF666666;
    /**
     * Same default as textColor, so selection shows no colour change until setSelectedTextColor is
     * called.
     */
    private int selectedTextColor = 0xFF666666;
    private boolean shouldExpand = false;
    private int indicatorHeight;
    private int underlineHeight;
    private int tabPadding;
    private int scrollOffset;
    private int tabBackgroundResId = 0;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        // A scroll view skips onDraw by default. This makes the indicator and underline draw.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // All sizes are converted from dp to pixels once, at construction.
        indicatorHeight = dp(3);
        underlineHeight = dp(1);
        tabPadding = dp(24);
        scrollOffset = dp(52);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Each call adds one more listener to the pager; none is removed here.
        pager.addOnPageChangeListener(new PageListener());
        currentPosition = selectedPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        // The pager must have an adapter. Tabs are rebuilt from scratch, so their padding and
        // layout follow the current shouldExpand and tabPadding.
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            addTab(i, pager.getAdapter().getPageTitle(i));
        }
        updateTabStyles();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        // Inserted at its page index; the click listener captures the same index.
        tabsContainer.addView(tab, position, tabLayoutParams(tab));
    }

    /** Expanded tabs share the strip's width evenly and are centred: side padding would only clip their labels. */
    private LinearLayout.LayoutParams tabLayoutParams(View tab) {
        tab.setPadding(shouldExpand ? 0 : tabPadding, 0, shouldExpand ? 0 : tabPadding, 0);
        return shouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setBackgroundResource(tabBackgroundResId);
            // Colours are reset on every tab, so only the selected one differs.
            tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
        }
    }

    private void scrollToChild(int position, int offset) {
        if (tabsContainer.getChildCount() == 0) {
            return;
        }
        // Scrolls so that the tab's left edge plus the in-page offset sits scrollOffset px from
        // the strip's left edge. The first tab with no offset is aligned flush instead. For
        // example, at density 3 (scrollOffset 156), tab left 300 with offset 40 scrolls to 184.
        // HorizontalScrollView clamps the result to its range.
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabsContainer.getChildCount() == 0) {
            return;
        }
        int height = getHeight();
        // currentPosition must stay below the tab count. It comes from the pager, whose page count
        // matches the tabs after notifyDataSetChanged.
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // While scrolling from page n toward n+1, both edges are interpolated linearly. Offset 0.5
        // with tab n at 0 to 200 and tab n+1 at 200 to 300 draws the indicator from 100 to 250.
        // The last tab never interpolates.
        if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft += currentPositionOffset * (nextTab.getLeft() - lineLeft);
            lineRight += currentPositionOffset * (nextTab.getRight() - lineRight);
        }
        rectPaint.setColor(indicatorColor);
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
        rectPaint.setColor(underlineColor);
        // The underline spans the whole tabs container, which can be wider than the visible strip.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            // The index is checked because the pager can report a page before the tabs are
            // rebuilt.
            if (position < tabsContainer.getChildCount()) {
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            updateTabStyles();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling settles, the strip snaps to the current tab with no offset,
            // correcting any rounding left by the scroll offsets.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
        }
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        // Reapplies padding and layout params to existing tabs so the change shows at once.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setLayoutParams(tabLayoutParams(tabsContainer.getChildAt(i)));
        }
    }

    public void setIndicatorHeight(int indicatorLineHeightPx) {
        this.indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    /** Applies to tabs added from now on that are not expanded. */
    public void setTabPaddingLeftRight(int paddingPx) {
        this.tabPadding = paddingPx;
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        updateTabStyles();
    }

    public void setTabBackground(int resId) {
        this.tabBackgroundResId = resId;
        updateTabStyles();
    }
}
