/*
 * Shows a paged grid of videos, either for one category (when the "search_state" extra is 1) or
 * for a keyword typed into the title-bar search. Every request goes through a new DataManager with
 * this activity as listener, so each response reaches requestDone. requestDone parses the page,
 * appends it to the grid adapter and advances index, the page number that the next request sends.
 * Pull-down and a new search set index back to 1 and re-enable pull-up. An empty page switches the
 * grid to pull-from-start only. Tapping a cell opens VideoDetailActivity with the item's hashid.
 */
package com.weldarix.vshop.ui.common.searchresult;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.weldarix.vshop.BaseActivity;
import com.weldarix.vshop.R;
import com.weldarix.vshop.datacenter.DataManager;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.event.DefaultEvent;
import com.weldarix.vshop.model.VideoModels;
import com.weldarix.vshop.ui.video.FragmentVideoAdapter;
import com.weldarix.vshop.ui.video.videodetails.VideoDetailActivity;
import com.weldarix.vshop.util.CollectionUtil;
import com.weldarix.vshop.util.DialogUtil;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.util.ParseUtils;
import com.weldarix.vshop.util.StringUtil;
import com.weldarix.vshop.util.exception.AppException;
import com.weldarix.vshop.widget.titlebar.MisiTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchVideoResultActivity extends BaseActivity implements
		View.OnClickListener, DataManager.ResponseListener, MisiTitleBar.OnSearchListener {
	public static final String TAG = "SearchVideoResultActivity";
	private PullToRefreshGridView grid;
	private SearchVideoResultAdapter mAdapter;
	private List<VideoModels> mVideos = new ArrayList<>();
	private DataManager mDataManager;
	private DataRepeater mDataRepeater;
	private FragmentVideoAdapter adapterVideoListView;
	/**
	 * Page to request next: it starts at 1, rises only after a non-empty page arrives, and goes
	 * back to 1 on pull-down or a new search. For example, after pages 1 and 2 have loaded it is
	 * 3, so a pull-up asks for page 3.
	 */
	private int index=1;
	private String search_result; 
	private String cate_id; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_search_video, true);
		initviews();
		initListener();
		initdata();
	}

	private void initdata() {
		Intent intent=getIntent();
		// A missing extra yields -1, so any value other than 1 falls through to keyword mode.
		int state=intent.getIntExtra("search_state", -1);
		if(state==1){
			String cate_name = intent.getStringExtra("name");
			cate_id= intent.getStringExtra("category_id");
			setTitleText(cate_name, getResources()
					.getColor(R.color.white));
			requestcategory_search();
			grid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<GridView> refreshView) {

					// Page 1 makes requestDone clear the grid on success, and BOTH restores the
					// pull-up that setNoMoreData may have turned off.
					index = 1;
					grid.setMode(PullToRefreshBase.Mode.BOTH);
					requestcategory_search();
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<GridView> refreshView) {
					// index already points one past the last loaded page, so this fetches the next
					// one.
					requestcategory_search();
				}
			});
		}else{
		mTitleBar.showSearchBar_right("搜索视频", this);
		search_result = intent.getStringExtra("keywords");
		mTitleBar.setSearchBar_right(search_result);
		requestresult_search();
		grid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				index = 1;
				grid.setMode(PullToRefreshBase.Mode.BOTH);
				requestresult_search();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				requestresult_search();
			}
		});
		}
		// requestDone clears and appends through this adapter, which is built over mVideos.
		adapterVideoListView = new FragmentVideoAdapter(
				this, R.layout.item_home_recommend, mVideos);
		grid.setAdapter(adapterVideoListView);
	}

	/**
	 * Keyword query with an empty category. It uses the same request tag as the category query but
	 * shows no loading dialog.
	 */
	private void requestresult_search() {
		mDataManager = new DataManager(this, this, getTAG());
		// search_result must be non-null. StringUtil.getvideos URL-encodes it.
		mDataRepeater = new DataRepeater("/videos"
				+ StringUtil.getvideos("",
						search_result, index));
		mDataRepeater.setRequestTag("/videos/indexes");
		mDataRepeater.setIsAuth(false);
		mDataManager.sendRequest(mDataRepeater);

	}

	private void requestcategory_search() {
		mDataManager = new DataManager(this, this, getTAG());
		mDataRepeater = new DataRepeater("/videos"
				+ StringUtil.getvideos(cate_id,
						"", index));
		mDataRepeater.setRequestTag("/videos/indexes");
		mDataRepeater.setIsAuth(false);
		mDataManager.sendRequest(mDataRepeater);
		// The dialog is dismissed at the start of requestDone, whatever the outcome.
		DialogUtil.dialogloading(this);
	}

	private void initListener() {
	}

	private void initviews() {
		setTitleLeftMenu(R.drawable.back, this);
		grid = (PullToRefreshGridView) findViewById(R.id.grid);
		// mEmptyView is hidden here so it does not appear before the first response decides
		// whether there is data.
		grid.setEmptyView(mEmptyView);
		mEmptyView.setVisibility(View.GONE);
		// A transparent selector, so tapped cells show no highlight.
		grid.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		int padding = MisiHelper.dipToPx(this, 5);
		grid.setPadding(padding, padding, padding, padding);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The model is taken from the grid's adapter at the tapped position.
				VideoModels item = (VideoModels) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(SearchVideoResultActivity.this,
						VideoDetailActivity.class);
				intent.putExtra("hashid", item.getHashid());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_cancel:
			finish();
			break;

		}

	}

	public void onEvent(DefaultEvent defaultEvent) {
	}

	@Override
	public void requestDone(DataRepeater rpt) {
		DialogUtil.dialogloadingmiss();
		// Only a successful page-1 answer empties the grid; a failed reload keeps what is shown.
		if (1 == index && rpt.getIsResponseSuccess()) {
			mVideos.clear();
			adapterVideoListView.clear();
		}
		if (rpt.getIsResponseSuccess()) {
			try {
				// Expects "videos" to hold an object whose "lists" field is a JSON array. Any
				// parse failure is shown as a data-error toast, and the refresh indicator still
				// stops below.
				JSONObject jo = new JSONObject(rpt.getResponseValue());
				JSONObject video = new JSONObject(jo.getString("videos"));
				List<VideoModels> video_list = ParseUtils
						.parseJson(video.getString("lists"),
								new TypeToken<List<VideoModels>>() {
								}.getType());

				if (!CollectionUtil.isEmpty(video_list)) {
					// index advances only when a page has items, so a repeated pull-up after an
					// empty page asks for the same page.
					index++;
					adapterVideoListView.addAll(video_list);
				} else {
					// An empty page ends paging by turning off pull-up. On page 1 it also means
					// there are no results at all, so the empty view gets a message.
					setNoMoreData(grid);
					if (index == 1) {
						setEmptyViewNoData("还没有相关视频,等你来发布哦", R.drawable.video_null_data);
					}
				}
			} catch (Exception e) {
				AppException.newException(AppException.ERR_TYPE.DATA, e).toastErr();
			}
		}
		// Runs on success and on failure alike, so the pull indicator never stays spinning.
		grid.onRefreshComplete();
	}

	private void setNoMoreData(PullToRefreshBase<?> refreshView) {
		refreshView.onRefreshComplete();
		refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	@Override
	public boolean onSearch(String searchInputText) {
		// A new keyword restarts paging from page 1 with both pull directions allowed.
		index = 1;
		grid.setMode(PullToRefreshBase.Mode.BOTH);
		MisiHelper.hideSoftInputFromWindow(this);
		search_result = searchInputText;
		requestresult_search();
		return false;
	}

}
