/*
 * Hosts a two-page ViewPager of fragments with a tab indicator, and closes when the title back
 * icon is clicked. onCreate runs initviews, initListener and initdata in that order. initviews
 * looks up the pager and indicator, and initdata uses both. initdata builds the fragment array and
 * hands it to JifenAdapter, which serves pages straight from that array. It then binds the
 * indicator to the pager.
 */
package com.weldarix.vshop.ui.my.jifen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.weldarix.vshop.BaseActivity;
import com.weldarix.vshop.R;
import com.weldarix.vshop.event.DefaultEvent;
import com.weldarix.vshop.util.CacheHelper;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.widget.viewpagerindicator.MyOrderIndicator;
import com.umeng.socialize.controller.UMSocialService;

public class JifenActivity extends BaseActivity implements View.OnClickListener {

	private UMSocialService mController;
	private ViewPager mViewPager;
	private Fragment[] mFragments;
	private MyOrderIndicator mMyOrderIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_jifen, true);
		// Must come before initdata, which dereferences mViewPager and mMyOrderIndicator; both
		// stay null until initviews looks them up.
		initviews();
		initListener();
		initdata();
		
	};
	
	@SuppressLint("JavascriptInterface")
	private void initdata() {
		 // The array has to exist before the adapter is built, because the adapter keeps this
		 // reference and takes getCount from its length.
		 refreshFragments();
		 mViewPager.setAdapter(new JifenAdapter(this.getSupportFragmentManager(),mFragments,this));
		 // Runs after setAdapter, so the pager already has its adapter when the indicator attaches
		 // to it.
		 mMyOrderIndicator.setViewPager(mViewPager);
		
	}
	
	private void refreshFragments(){
		// The array index is the page position: 0 is JifenFragment and 1 is JifenSendFragment,
		// matching cases 0 and 1 in getPageTitle.
		mFragments = new Fragment[2];
		JifenFragment jifenFragment = new JifenFragment();
		JifenSendFragment jifenSendFragment = new JifenSendFragment();
		mFragments[0] = jifenFragment;
		mFragments[1] = jifenSendFragment;
	}	

	/**
	 * Pager adapter over a fixed fragment array. getItem indexes the array directly, so any
	 * position outside 0 to length-1 throws ArrayIndexOutOfBoundsException.
	 */
	private class JifenAdapter extends FragmentPagerAdapter {

	    public static final String TAG = "MyOrderFragmentAdapter";
	 
	    private FragmentManager fm;
	 
	    private Fragment[] fragments;
	     
	    private Context mContext;

	    public JifenAdapter(FragmentManager fm, Fragment[] fragments,Context ctx) {
	        super(fm);
	         
	        this.fragments = fragments;
	         
	        this.fm = fm;
	         
	        mContext=ctx;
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
	        String result = "";
	        
	        // Position 0 and position 1 each get a fixed title; any other position falls to
	        // default and gets an empty string.
	        switch (position) {
	        case 0:
	        	result="在途积分";
	        	break;
	        case 1:
		        	result = "可用积分";
		        	break;
	        
	        default:
	        	break;
	        }
	        return result;
	    }
	     
	    public void setFragments(Fragment[] fragments) {
	        // The old fragments are removed in one transaction, which executePendingTransactions
	        // runs at once so the manager drops them before the new array is used.
	        // commitAllowingStateLoss lets this commit even after the activity state is saved.
	        if(this.fragments != null){
	           FragmentTransaction ft = fm.beginTransaction();
	            for(Fragment f:this.fragments){
	               ft.remove(f);
	            }
	           ft.commitAllowingStateLoss();
	           fm.executePendingTransactions();
	        }
	        this.fragments = fragments;
	        notifyDataSetChanged();
	    }
	    
	    public int getItemPosition(Object object)
	    {
	        // Returning POSITION_NONE makes the pager treat every existing page as gone on
	        // notifyDataSetChanged, so each page is rebuilt from the current array.
	        return POSITION_NONE;
	    }

	}
	
	@Override
	public void onClick(View v) {
		int i = v.getId();
		// Only the title_cancel id is handled; clicks from any other view are ignored.
		switch (i) {
		case R.id.title_cancel:
			finish();
			break;
		default:
			break;
		}

	}

	private void initListener() {
		
	}

	private void initviews() {
		// Registers this activity as the back icon's listener, so its clicks arrive in onClick.
		setTitleLeftMenu(R.drawable.back, this);
		setIndicator();
		mMyOrderIndicator = getIndicator();
		mViewPager = (ViewPager)findViewById(R.id.myShoppingViewPager);
	}
	
	final class MyWebChromeClient extends WebChromeClient{
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			MisiHelper.toast_custom(message, R.drawable.emotion_right);
			result.confirm();
			return true;
		}
	}
	
	final class JavaScriptInterface{
		
		@JavascriptInterface
		public String access_token(){
			return CacheHelper.getString("access_token", "", false);
		}
		
		@JavascriptInterface
		public String get_host(){
			return System.getProperty("vshop.web", "https://app.store.example");
		}
	}

	public void onEvent(DefaultEvent defaultEvent) {
	}
}
