/*
 * Hosts the cart and wishlist tabs in a ViewPager with an indicator, and opens on the wishlist tab
 * when the intent's "type" extra is "whishes". Each time the cart tab is selected, its fragment is
 * told to reload through changedata. A GoHome event or the title button closes the screen.
 */
package com.weldarix.vshop.ui.shoppingcart;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.weldarix.vshop.BaseActivity;
import com.weldarix.vshop.R;
import com.weldarix.vshop.event.DefaultEvent;
import com.weldarix.vshop.event.GoHome;
import com.weldarix.vshop.widget.viewpagerindicator.MyOrderIndicator;

public class ShoppingCartActivity extends BaseActivity implements
        View.OnClickListener {
    private MyOrderIndicator mMyOrderIndicator;
    private ViewPager mViewPager;
    private Fragment[] mFragments;
    private ShoppingCartIndatorAdapter mAdapter;
    private FragmentShoppingCart fragmentShoppingCart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_shopingcart, true);
        initviews();
        initListener();
        initdata();
    }

    private void refreshFragments() {
        // Slot 0 is the cart and slot 1 the wishlist. The "whishes" jump and the page-0 check in
        // onPageSelected rely on this order.
        mFragments = new Fragment[2];
        fragmentShoppingCart = new FragmentShoppingCart();
        FragmentWishs fragmentWishs = new FragmentWishs();
        mFragments[0] = fragmentShoppingCart;
        mFragments[1] = fragmentWishs;
    }

    private void initdata() {
        refreshFragments();
        mAdapter = new ShoppingCartIndatorAdapter(getSupportFragmentManager(), mFragments, this);
        mViewPager.setAdapter(mAdapter);
        mMyOrderIndicator.setViewPager(mViewPager);
        // The null check comes before equals, so a missing extra leaves the pager on the cart tab.
        if (getIntent().getStringExtra("type") != null
                && getIntent().getStringExtra("type").equals("whishes"))
            mViewPager.setCurrentItem(1);
        // The listener is added after setCurrentItem, so that jump does not trigger it.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Only the cart tab is reloaded on selection, and the wishlist tab gets no call.
                if (position == 0) {
                    fragmentShoppingCart.changedata();

                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initListener() {

    }

    private void initviews() {
        setIndicator();
        setTitleLeftMenu(R.drawable.back, this);
        this.mMyOrderIndicator = getIndicator();
        this.mViewPager = (ViewPager) findViewById(R.id.myShoppingViewPager);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The title button closes the screen.
            case R.id.title_cancel:
                finish();
                break;
        }
    }

    /**
     * EventBus delivers by these onEvent method names. A DefaultEvent is received and ignored,
     * while a GoHome event finishes the activity.
     */
    public void onEvent(DefaultEvent defaultEvent) {

    }

    public void onEvent(GoHome go) {
        finish();

    }
}
