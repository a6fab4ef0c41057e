/*
 * Builds the lower page of the product detail screen: a tab strip bound to a view pager whose
 * adapter supplies one child fragment per title. onCreateView sets the layout only on first
 * creation, then looks up the pager and tabs, attaches a new adapter and styles the strip.
 * initviews must run before initdata, because initdata uses the views it looks up.
 */
package com.weldarix.vshop.ui.common.productdetail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldarix.vshop.R;
import com.weldarix.vshop.StackFragment;
import com.weldarix.vshop.model.product;
import com.weldarix.vshop.ui.widget.ViewPagerFix;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.widget.pagerslid.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class BottomFragment extends StackFragment implements View.OnClickListener {
	private PagerSlidingTabStrip tabs;
	private ViewPagerFix viewpager_detail;
	private MyPagerAdapter mAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The content view is kept across onCreateView calls, so the layout is set only once,
		// while the views are looked up and the adapter rebuilt on every call.
		if (mContentView == null) {
			setContentView(R.layout.layout_fragment_shoppingdetail_comment,false);
		}
		initviews();
		initListener();
		initdata();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private void initdata() {
		mAdapter = new MyPagerAdapter(getFragmentManager());
		List<product> mRecommends = new ArrayList<>();
		for(int i=0;i<25;i++){
			product item = new product();
			item.setTitle("123");
			mRecommends.add(item);
		}
		viewpager_detail.setAdapter(mAdapter);
		// A limit of 3 covers more than the two pages beside any one of the three tabs, so once
		// created, every tab fragment stays alive while switching.
		viewpager_detail.setOffscreenPageLimit(3);
		tabs.setViewPager(viewpager_detail);
		tabs.setShouldExpand(true);
		tabs.setIndicatorHeight(MisiHelper.dipToPx(getActivity(),2));
		tabs.setUnderlineHeight(MisiHelper.dipToPx(getActivity(),1));
		tabs.setTabPaddingLeftRight(1000);
		tabs.setIndicatorColor(getResources().getColor(R.color.pink1));
		tabs.setSelectedTextColor(getResources().getColor(R.color.pink1));
		tabs.setTabBackground(0);
	}

	private void initListener() {

	}

	private void initviews() {
		viewpager_detail = (ViewPagerFix) findViewById(R.id.viewpager_detail);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

	}

	@Override
	public void onClick(View v) {

	}
	public class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * The page count and the titles both come from this array, so its three entries must stay
		 * in step with the three cases in getItem.
		 */
		private final String[] TITLES = { "图文详情", "相关视频", "评论" };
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
			// A position outside 0 to 2 would return null, but getCount keeps the pager within
			// that range.
			StackFragment fragment = null;
			switch(position){
			case 0:
				fragment= new ProductDetailWebFragment();
				break;
			case 1:
				fragment = new ProductDetailVideoFragment();
				break;
			case 2:
				fragment = new ProductDetailCommentFragment();
				break;
			}
			return fragment;
		}
	}
}
