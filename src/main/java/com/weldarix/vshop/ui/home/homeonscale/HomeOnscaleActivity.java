/*
 * Shows a pull-to-refresh list of sale stages, fetched page by page from /malls/stages; tapping a
 * row opens SpecialScaleActivity with that stage's id. The field index is the next page to fetch.
 * Pull-down resets it to 1, and requestDone clears the list when index is 1. requestDone advances
 * index only when a page brings at least one stage, so pull-up asks for the following page. Each
 * reply arrives in requestDone, which ends the refresh animation whether or not the request
 * succeeded.
 */
package com.weldarix.vshop.ui.home.homeonscale;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weldarix.vshop.BaseActivity;
import com.weldarix.vshop.R;
import com.weldarix.vshop.datacenter.DataManager;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.event.DefaultEvent;
import com.weldarix.vshop.model.stagesModel;
import com.weldarix.vshop.ui.home.special.SpecialScaleActivity;
import com.weldarix.vshop.ui.home.stagesLstviewAdapter;
import com.weldarix.vshop.util.CollectionUtil;
import com.weldarix.vshop.util.ParseUtils;
import com.weldarix.vshop.util.StringUtil;
import com.weldarix.vshop.util.exception.AppException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeOnscaleActivity extends BaseActivity implements DataManager.ResponseListener, View.OnClickListener{
    private PullToRefreshListView listview;
    private LinearLayout headview;
    private stagesLstviewAdapter stagesAapter;
    private ListView mListView;
    private int index = 1;
    private DataManager mDataManager;
    private DataRepeater mDataRepeater;
    private List<stagesModel> stageslits = new ArrayList<stagesModel>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.layout_home_onscale, true);
        initviews();
        initdata();
    }
    private void initdata() {
		requeststages();
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Going back to page 1 makes requestDone clear the old rows, and mode BOTH turns
				// pull-up paging back on.
				index = 1;
				listview.setMode(PullToRefreshBase.Mode.BOTH);
				requeststages();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				requeststages();
			}
		});
	}
    private void requeststages() {
		// A new DataManager and DataRepeater are built for each request. The tag stays the bare
		// path, while the URL carries a suffix built from index.
		mDataManager = new DataManager(this, this, getTAG());
		mDataRepeater = new DataRepeater(
				"/malls/stages" + StringUtil.get_goods_stages(index));
		mDataRepeater.setRequestTag("/malls/stages");
		mDataRepeater.setIsAuth(false);
		mDataManager.sendRequest(mDataRepeater);
	}

	private void initviews() {
		setTitleText("美妆特卖", getResources().getColor(R.color.white));
		setTitleLeftMenu(R.drawable.back, this);
		headview=(LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_list_top, null);
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		mListView = listview.getRefreshableView();
		// The header row cannot be selected and takes up list positions ahead of the stages.
		mListView.addHeaderView(headview,null,false);
		stagesAapter=new stagesLstviewAdapter(this, R.layout.item_home_scal, stageslits);
	    mListView.setAdapter(stagesAapter);
	    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				Intent intent=new Intent(HomeOnscaleActivity.this, SpecialScaleActivity.class);
				// ListView positions count header rows, so 2 is subtracted before indexing
				// stageslits; position 2 maps to the first stage.
				intent.putExtra("scaleid",stageslits.get(position-2).getId());
				HomeOnscaleActivity.this.startActivity(intent);
			}
	    });
	}

	    public void onEvent(DefaultEvent e) {
	    }
		
		@Override
		public void requestDone(DataRepeater rpt) {
			// Clearing happens before the success check, so a failed page-1 load leaves the list
			// empty.
			if (1 == index) {
				stageslits.clear();
				stagesAapter.clear();
			}
			if (rpt.getIsResponseSuccess()) {
				try {
					JSONObject jo = new JSONObject(rpt.getResponseValue());
					
					// The response's stages field holds JSON text that is parsed a second time,
					// and its lists field is the array of stages.
					List<stagesModel> stages=ParseUtils.parseJson(new JSONObject(jo.getString("stages")).getString("lists"),new TypeToken<List<stagesModel>>(){}.getType());
					if (!CollectionUtil.isEmpty(stages)) {
						// An empty page leaves index unchanged, so the next pull-up requests the
						// same page again. stageslits is filled along with the adapter because row
						// taps read from it.
						index++;
						stageslits.addAll(stages);
						stagesAapter.addAll(stages);
					}
			
				} catch (Exception e) {
					// A parse failure shows a data-error toast, and rows added earlier stay in
					// place.
					AppException.newException(AppException.ERR_TYPE.DATA, e)
							.toastErr();
				}
			}
			listview.onRefreshComplete();
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			// This activity is the title bar's left-menu click listener, and only title_cancel is
			// handled, which closes the screen.
			case R.id.title_cancel:
				this.finish();
				break;
			}
		}
		  
}
