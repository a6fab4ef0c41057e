/*
 * Pager adapter for the shopping-cart screen's two tabs. It serves the caller's fragment array by
 * position and takes each tab's title from TITLES at the same position.
 */
package com.weldarix.vshop.ui.shoppingcart;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 购物车 / 心愿单 两个标签页.
 */
public class ShoppingCartIndatorAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = {"购物车", "心愿单"};
    /**
     * Position i of this array is shown under TITLES[i], so the cart fragment must come first and
     * the wish-list fragment second.
     */
    private Fragment[] fragments;

    public ShoppingCartIndatorAdapter(FragmentManager fm, Fragment[] fragments, Context ctx) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
