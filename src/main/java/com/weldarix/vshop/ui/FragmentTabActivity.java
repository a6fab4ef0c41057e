/*
 * Shows three bottom tabs, for video, home and user fragments, in a FragmentTabHost whose tab ids
 * are the strings "0" to "2". The "hostTab" extra picks the starting tab, and the "tab" extra is
 * passed on to the video fragment. A tab-change listener swaps each indicator's icon between the
 * normal and highlighted arrays and tracks the highlighted index.
 */
package com.weldarix.vshop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.weldarix.vshop.BaseActivity;
import com.weldarix.vshop.R;
import com.weldarix.vshop.event.DefaultEvent;
import com.weldarix.vshop.ui.home.FragmentHome;
import com.weldarix.vshop.ui.my.UserFragment;
import com.weldarix.vshop.ui.video.FragmentVideo;

public class FragmentTabActivity extends BaseActivity{
	public static final String TAG = "FragmentTabActivity";
	private FragmentTabHost mTabHost;
	/**
	 * Both arrays are indexed by tab position and must line up with R.array.tabs and the switch
	 * cases 0 to 2.
	 */
	private int[] imageIds = { R.drawable.video, R.drawable.mall,
			R.drawable.icon_my };
	private int[] imageIdsSelected = { R.drawable.video_highlight,
			R.drawable.mall_highlight, R.drawable.icon_my_choosed };
	/**
	 * Starts at 0 because the host shows the first tab once tabs are added.
	 */
	private int lastSelectedTab = 0;

	private int viewPagerTab = 0;
	private int hostTab = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_fragmenttab, false);
		Intent intent = getIntent();
		// -1 means no inner tab was requested, and FragmentVideo then gets no arguments.
		viewPagerTab = intent.getIntExtra("tab", -1);
		hostTab = intent.getIntExtra("hostTab", 0);
		init();
	}
	private void init() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.mycontent);
		for (int i = 0; i < imageIds.length; i++) {
			addTabs(i);
		}
		// The highlight is applied before the listener exists because the listener ignores an
		// index equal to lastSelectedTab.
		changeTab(hostTab, true);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				int index = Integer.valueOf(tabId);
				if (index != lastSelectedTab) {
					// The new tab is highlighted before the old one is reset.
					changeTab(index, true);
					changeTab(lastSelectedTab, false);
					lastSelectedTab = index;
				}
			}
		});
        // Called after the listener is set, so a non-zero hostTab passes through onTabChanged and
        // tab 0 is un-highlighted.
        mTabHost.setCurrentTab(hostTab);
	}

	private void changeTab(int index, boolean isSelected) {
		View tabView = mTabHost.getTabWidget().getChildAt(index);
		// getChildAt returns null for an out-of-range index, so an unknown hostTab is skipped
		// without touching the arrays.
		if (tabView == null) {
			return;
		}
		TextView tv = (TextView) tabView.findViewById(R.id.tabNameTv);
		int color = R.color.tab_selected;
		int imgRes = imageIds[index];
		if (isSelected) {
			color = R.color.tab_selected;
			imgRes = imageIdsSelected[index];
		}
		tv.setTextColor(getResources().getColor(color));
		tv.setCompoundDrawablesWithIntrinsicBounds(0, imgRes, 0, 0);
	}

	private void addTabs(int index) {
		String[] tabStr = getResources().getStringArray(R.array.tabs);
		View indicator = getIndicateView(tabStr[index], imageIds[index]);
		Class<?> clazz = null;

		Bundle args = null;
		switch (index) {
		case 0:
			clazz = FragmentVideo.class;
			if (viewPagerTab != -1) {
				args = new Bundle();
				args.putInt("tab", viewPagerTab);
			}
			break;
		case 1:
			clazz = FragmentHome.class;
			break;
		case 2:
			clazz = UserFragment.class;
			break;
		}
		// The index string becomes the tab id, which onTabChanged parses back with
		// Integer.valueOf.
		mTabHost.addTab(mTabHost.newTabSpec("" + index).setIndicator(indicator),
				clazz, args);
	}

	private View getIndicateView(String tag, int drawableRes) {
		View tab = getLayoutInflater().inflate(R.layout.fragment_tabbar, null);
		TextView tabName = (TextView) tab.findViewById(R.id.tabNameTv);
		tabName.setText(tag);
		tabName.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
		return tab;
	}

	public void onEvent(DefaultEvent defaultEvent) {

	}

	@Override
	public String getTAG() {
		return TAG;
	}
}
