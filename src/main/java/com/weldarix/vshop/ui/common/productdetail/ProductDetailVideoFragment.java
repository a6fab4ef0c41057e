/*
 * Shows a two-column, pull-up-to-load grid of videos tied to one goods item, fetched one page at a
 * time. A GoodsHashEvent whose hashid matches the activity's "hashid" extra is stored and starts
 * the first request. Each pull-up repeats the request with the stored event and the current page
 * number. A successful non-empty page is appended to mVideos and the adapter and moves index
 * forward. Tapping a tile opens VideoDetailActivity for that video.
 */
package com.weldarix.vshop.ui.common.productdetail;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.weldarix.vshop.R;
import com.weldarix.vshop.StackFragment;
import com.weldarix.vshop.datacenter.DataManager;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.event.GoodsHashEvent;
import com.weldarix.vshop.model.VideoModels;
import com.weldarix.vshop.ui.video.FragmentVideoAdapter;
import com.weldarix.vshop.ui.video.videodetails.VideoDetailActivity;
import com.weldarix.vshop.ui.widget.TopScrollGridView;
import com.weldarix.vshop.util.CollectionUtil;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.util.ParseUtils;
import com.weldarix.vshop.util.StringUtil;
import com.weldarix.vshop.util.exception.AppException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 相关视频
 * 
 */
public class ProductDetailVideoFragment extends StackFragment implements DataManager.ResponseListener {
	public static final String TAG = "ProductDetailVideoFragment";

	private TopScrollGridView gv;
	private DataManager mDataManager;
	private DataRepeater mDataRepeater;
	private FragmentVideoAdapter mAdapter;

	/**
	 * Next page to ask for; it starts at 1 and rises by one only after a page that returned
	 * videos, so after two non-empty pages it is 3.
	 */
	private int index = 1;
	private GoodsHashEvent goodsHash;

	/**
	 * Lives as long as the fragment, so a rebuilt view gets a new adapter over the videos already
	 * loaded.
	 */
	private List<VideoModels> mVideos = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// EventBus registration happens only while mContentView is still null; onDestroy undoes
		// it.
		if (mContentView == null) {
			setContentView(R.layout.layout_fragment_shoppingdetail_video, false);
			EventBus.getDefault().register(this);
		}
		// These run on every onCreateView, including when the content view is reused.
		initviews();
		initListener();
		initdata();
		return super.onCreateView(inflater, container, savedInstanceState);

	}

	private void initdata() {
		mAdapter = new FragmentVideoAdapter(getActivity(), R.layout.item_home_recommend, mVideos);
		gv.setAdapter(mAdapter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls this for every GoodsHashEvent. An event for this page's goods requests the
	 * page currently held in index; one for another open detail page is ignored.
	 */
	public void onEvent(GoodsHashEvent event) {
		if (!TextUtils.equals(event.getHashid(), getActivity().getIntent().getStringExtra("hashid"))) {
			return;
		}
		goodsHash = event;
		requestdata(event);
	}

	private void initListener() {
		// A pull-up asks for the next page of this goods' videos.
		gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// goodsHash is set only in onEvent, so a pull-up reuses the hashid of the last
				// matching event.
				requestdata(goodsHash);
			}
		});
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				VideoModels models = (VideoModels) parent.getItemAtPosition(position);

				Intent video = new Intent(getActivity(), VideoDetailActivity.class);
				
				video.putExtra("hashid", models.getHashid());

				getActivity().startActivity(video);
			}
		});
	}

	private void initviews() {
		gv = (TopScrollGridView) findViewById(R.id.list);
		gv.getRefreshableView().setNumColumns(2);
		// PULL_FROM_END lets only a pull at the bottom of the grid trigger onRefresh.
		gv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		gv.setEmptyView(mEmptyView);

		gv.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));

		int padding = MisiHelper.dipToPx(getActivity(), 5);
		gv.setPadding(padding, padding, padding, padding);
	}

	private void requestdata(GoodsHashEvent event) {
		mDataManager = new DataManager(getActivity(), this, getTAG());
		// The path is "/goods/<hashid>/videos" followed by the page part built from index.
		mDataRepeater = new DataRepeater(String.format("/goods/%1$s/videos", event.getHashid()) + StringUtil.get_goods_video(index));
		// The tag is the unformatted path template, so it is the same for every goods item and
		// page.
		mDataRepeater.setRequestTag("/goods/%1$s/videos");
		mDataRepeater.setIsAuth(false);
		mDataManager.sendRequest(mDataRepeater);
	}

	public String getTAG() {
		return TAG;
	}

	@Override
	public void requestDone(DataRepeater rpt) {
		if (rpt.getIsResponseSuccess()) {
			try {
				
				JSONObject jo = new JSONObject(rpt.getResponseValue());

				JSONObject jor = new JSONObject(jo.getString("videos"));

				List<VideoModels> video_list = ParseUtils.parseJson(jor.getString("lists"), new TypeToken<List<VideoModels>>() {
				}.getType());

				// An empty page leaves index unchanged, so the next pull-up asks for the same page
				// again; on page 1 it shows the no-videos message instead.
				if (!CollectionUtil.isEmpty(video_list)) {
					index++;
					mVideos.addAll(video_list);
					mAdapter.addAll(video_list);
				} else if(index==1){
					setEmptyViewNoData("还没有相关视频,等你来发布哦", R.drawable.video_null_data);
				}
			} catch (Exception e) {
				
				// A missing "videos" or "lists" key, or a parse error, ends here as a data-error
				// toast.
				AppException.newException(AppException.ERR_TYPE.DATA, e).toastErr();
			}
		}
		// Runs on success, failure and parse error alike, so the pull indicator always stops.
		gv.onRefreshComplete();
	}

}
