/*
 * Shows the user's orders in four swipeable tabs: all, awaiting payment, awaiting receipt and
 * awaiting review. Each tab is a MyorderFragment told which list it holds by a "type" argument.
 * MyPagerAdapter creates each fragment and stores it in the field for its position, and
 * onAttachFragment stores fragments that the FragmentManager restores, so the four fields point at
 * the live fragments. When a page is selected, the listener calls requestFirstAll on that page's
 * fragment. Tab titles, adapter positions, type strings and the page-selection switch all share
 * one order, so changing one means changing them all.
 */
package com.weldarix.vshop.ui.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.weldarix.vshop.BaseActivity;
import com.weldarix.vshop.R;
import com.weldarix.vshop.event.DefaultEvent;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.widget.pagerslid.PagerSlidingTabStrip;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener {
    private PagerSlidingTabStrip tabs;
    /**
     * One field per tab, filled by getItem or onAttachFragment and read by the page-selection
     * listener.
     */
    private MyorderFragment myorderFragmentAll;
    private MyorderFragment myorderFragmentComment;
    private MyorderFragment myorderFragmentPay;
    private MyorderFragment myorderFragmentSend;
    private ViewPager pager;
    private MyPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_my_order,true);
        initviews();
        initListener();
        initdata();
    }

    private void initdata() {
        // The adapter is set before setViewPager so the strip can read tab titles and count from
        // it.
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        /*
         * 绑定TabContainer
         */
        tabs.setViewPager(pager);
        tabs.setShouldExpand(true);
        // Heights are given in dp and converted to pixels for the strip.
        tabs.setIndicatorHeight(MisiHelper.dipToPx(this, 2f));
        tabs.setUnderlineHeight(MisiHelper.dipToPx(this, 1f));
        tabs.setTabPaddingLeftRight(1000);
        tabs.setIndicatorColor(getResources().getColor(R.color.pink1));
        tabs.setSelectedTextColor(getResources().getColor(R.color.pink1));
        tabs.setTabBackground(0);
        // ViewPager raises any limit below 1 to 1, so neighbouring pages are still kept alive.
        pager.setOffscreenPageLimit(0);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_cancel:
                finish();
                break;
        }
    }

    public void onEvent(DefaultEvent event) {

    }

    /**
     * Tabs restored after the screen is recreated skip getItem, so each one is kept here by its
     * "type", as getItem keeps a new one.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // The type must match the strings getItem puts in the bundle; a fragment with any other
        // type leaves all four fields unchanged.
        String type = fragment.getArguments().getString("type");
        if ("all".equals(type)) {
            myorderFragmentAll = (MyorderFragment) fragment;
        } else if ("notpay".equals(type)) {
            myorderFragmentPay = (MyorderFragment) fragment;
        } else if ("notreceive".equals(type)) {
            myorderFragmentSend = (MyorderFragment) fragment;
        } else if ("notcomment".equals(type)) {
            myorderFragmentComment = (MyorderFragment) fragment;
        }
    }

    private void initListener() {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions follow getItem: 0 all, 1 notpay, 2 notreceive, 3 notcomment. Each call
                // relies on that position's field having been set by getItem or onAttachFragment.
                switch (position) {
                    case 0:
                        myorderFragmentAll.requestFirstAll();
                        break;
                    case 1:
                        myorderFragmentPay.requestFirstAll();
                        break;
                    case 2:
                        myorderFragmentSend.requestFirstAll();
                        break;
                    case 3:
                        myorderFragmentComment.requestFirstAll();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initviews() {
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.viewpager);
        setTitleText("我的订单", getResources().getColor(R.color.white));
        setTitleLeftMenu(R.drawable.back, this);
    }

    public  class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * The title order fixes the tab order and must match getItem and the page-selection
         * switch; its length, 4, is the page count.
         */
        private final String[] TITLES = {"全部" ,"待支付", "待收货", "待评价"};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0–3 return null, and getCount keeps the pager within these four.
            Fragment fragment = null;
            Bundle bundle;
            switch (position) {
                case 0:
                    myorderFragmentAll = new MyorderFragment();
                    bundle = new Bundle();
                    bundle.putString("type", "all");
                    myorderFragmentAll.setArguments(bundle);
                    fragment = myorderFragmentAll;
                    break;
                case 1:
                    myorderFragmentPay = new MyorderFragment();
                    bundle = new Bundle();
                    bundle.putString("type", "notpay");
                    myorderFragmentPay.setArguments(bundle);
                    fragment = myorderFragmentPay;
                    break;
                case 2:
                    myorderFragmentSend = new MyorderFragment();
                    bundle = new Bundle();
                    bundle.putString("type", "notreceive");
                    myorderFragmentSend.setArguments(bundle);
                    fragment = myorderFragmentSend;
                    break;
                case 3:
                    myorderFragmentComment = new MyorderFragment();
                    bundle = new Bundle();
                    bundle.putString("type", "notcomment");
                    myorderFragmentComment.setArguments(bundle);
                    fragment = myorderFragmentComment;
                    break;
            }
            return fragment;
        }

    }


}
