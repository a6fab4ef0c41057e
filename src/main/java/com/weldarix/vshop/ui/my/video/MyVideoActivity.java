/*
 * Lists the user's videos in a pull-to-refresh list. Local rows from the upload queue, the
 * failed-upload table and drafts are merged with pages of published videos fetched from
 * /users/videos. Each row gets an integer type that MyVideoAdapter uses to pick its look and
 * actions. Page 1 rebuilds the list from local rows before appending server results, and each
 * non-empty page advances the page index. Upload events from the bus reset to page 1 and reload,
 * and progress events update a progress bar in the list.
 */
package com.weldarix.vshop.ui.my.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weldarix.vshop.BaseActivity;
import com.weldarix.vshop.R;
import com.weldarix.vshop.dao.DraftsDaoHelper;
import com.weldarix.vshop.dao.drafts;
import com.weldarix.vshop.dao.uploadqueue;
import com.weldarix.vshop.dao.uploadqueueDaoHelper;
import com.weldarix.vshop.dao.uploadqueuefailed;
import com.weldarix.vshop.dao.uploadqueuefailedDaoHelper;
import com.weldarix.vshop.datacenter.DataManager;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.event.UploadEvent;
import com.weldarix.vshop.event.UploadProgressEvent;
import com.weldarix.vshop.model.MyVideoModel;
import com.weldarix.vshop.model.VideoModel;
import com.weldarix.vshop.ui.video.edit.VideoEditActivity;
import com.weldarix.vshop.ui.video.videodetails.VideoDetailActivity;
import com.weldarix.vshop.util.CollectionUtil;
import com.weldarix.vshop.util.DialogUtil;
import com.weldarix.vshop.util.ParseUtils;
import com.weldarix.vshop.util.StringUtil;
import com.weldarix.vshop.util.exception.AppException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyVideoActivity extends BaseActivity implements
		View.OnClickListener, DataManager.ResponseListener{
	private TextView null_data;
	private PullToRefreshListView list;
	/**
	 * Backing rows: local rows come first, and requestDone appends server rows after them.
	 */
	private List<VideoModel> videoModels = new ArrayList<VideoModel>();
	/**
	 * Next server page to request. It starts at 1, is reset to 1 on pull-down and upload events,
	 * and advances only when a page returns videos.
	 */
	private int index = 1;
	private MyVideoAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_my_video, true);
		initviews();
		initListener();
		initdata();
	}
	
	/**
	 * Appends one row per local record in a fixed order: queued uploads, then failed uploads, then
	 * drafts. Queued rows become type 3 when their isupload flag is set and type 6 otherwise.
	 * Failed rows become type 0 and drafts type 5. Failed rows keep their own id in both
	 * uploadqueueid and draftid, and the adapter later uses draftid to delete them.
	 */
	public void adddata(){
		List<drafts> dra = DraftsDaoHelper.getInstance().getAllData();
		List<uploadqueue> queue = uploadqueueDaoHelper.getInstance().getAllData();
		List<uploadqueuefailed> queuefailed = uploadqueuefailedDaoHelper.getInstance().getAllData();
		if(queue.size()!=0){
			for ( int i=0;i<queue.size();i++){
				VideoModel video = new VideoModel();
				video.setTitle(queue.get(i).getTitle());
				video.setUploadqueueid(queue.get(i).getId());
				video.setVideopath(queue.get(i).getVideopath());
				video.setBookmarkrect(queue.get(i).getBookmarks());
				video.setBookmarks(queue.get(i).getBookmartrect());
				video.setThumb(queue.get(i).getVideothumb());
				if (queue.get(i).getIsupload()){
					video.setType(3);
				}else{
					video.setType(6);
				}
				 video.setProducts(queue.get(i).getProduct());
				videoModels.add(video);
			}
		}
		if(queuefailed.size()!=0){
			for ( int i=0;i<queuefailed.size();i++){
				VideoModel video = new VideoModel();
				video.setTitle(queuefailed.get(i).getTitle());
				video.setUploadqueueid(queuefailed.get(i).getId());
				video.setVideopath(queuefailed.get(i).getVideopath());
				video.setBookmarks(queuefailed.get(i).getBookmarks());
				video.setBookmarkrect(queuefailed.get(i).getBookmartrect());
				video.setThumb(queuefailed.get(i).getVideothumb());
				video.setType(0);
				video.setDraftid(queuefailed.get(i).getId());
				 video.setProducts(queuefailed.get(i).getProduct());
				videoModels.add(video);
			}
		}
		if(dra.size()!=0){
			for ( int i=0;i<dra.size();i++){
				VideoModel video = new VideoModel();
				video.setTitle(dra.get(i).getTitle());
				video.setDraftid(dra.get(i).getId());
				video.setVideopath(dra.get(i).getVideopath());
				video.setBookmarkrect(dra.get(i).getBookmarks());
				video.setBookmarks(dra.get(i).getBookmartrect());
				video.setThumb(dra.get(i).getVideothumb());
				video.setType(5);
				video.setProducts(dra.get(i).getProduct());
				videoModels.add(video);
			}
		}
	}
	/**
	 * Sends the first page request and adds local rows before the adapter is created over
	 * videoModels. Taps act only on drafts, which reopen the editor, and on types 1 and 4, which
	 * open the detail screen with the hashid stored in videopath.
	 */
	private void initdata() {
		requestdata();
		adddata(); 
	
		mAdapter = new MyVideoAdapter(this, R.layout.item_my_video, videoModels);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				VideoModel video = (VideoModel)parent.getItemAtPosition(position);
				if(video.getType()==5){
					Intent intent = new Intent(MyVideoActivity.this,
							VideoEditActivity.class);
					// Starts from this activity's own launch extras when present, so those are
					// forwarded to the editor along with the draft fields, including the draft id
					// as a string.
					Bundle bundle = getIntent().getExtras();
					if (bundle == null)
						bundle = new Bundle();
					bundle.putString("output",video.getVideopath());
					bundle.putString("bookmarks",video.getBookmarks());
					bundle.putString("bookmarkrect",video.getBookmarkrect());
					bundle.putString("products",video.getProducts());
					bundle.putString("id",String.valueOf(video.getDraftid()));
					bundle.putString("title",video.getTitle());
					bundle.putString("thumb",video.getThumb());
					intent.putExtras(bundle);
					startActivity(intent);
				}else if ((video.getType()==1) ||(video.getType()==4)){
					Intent intent = new Intent(MyVideoActivity.this, VideoDetailActivity.class);
					intent.putExtra("hashid", video.getVideopath());
					startActivity(intent);
			    }
			}
		});
	}
	private DataManager mDataManager;
	private DataRepeater mDataRepeater;
	/**
	 * 请求
	 */
	private void requestdata() {
		// Builds a fresh DataManager on each call, with this activity as listener so the response
		// arrives in requestDone. The URL is /users/videos plus a suffix built from the current
		// index, while the tag stays the bare path.
		mDataManager = new DataManager(this, this, getTAG());
		// 创建此次请求的DataRepeater
		mDataRepeater = new DataRepeater("/users/videos"+StringUtil.get_user_video(index));
		mDataRepeater.setRequestTag("/users/videos");
		mDataRepeater.setIsAuth(false);
		// 发送数据
		mDataManager.sendRequest(mDataRepeater);
		// Shows the loading dialog, which requestDone dismisses; requestdataNo sends the same
		// request without it.
		DialogUtil.dialogloading(this);
	}
	
	private void requestdataNo() {
		mDataManager = new DataManager(this, this, getTAG());
		// 创建此次请求的DataRepeater
		mDataRepeater = new DataRepeater("/users/videos"+StringUtil.get_user_video(index));
		mDataRepeater.setRequestTag("/users/videos");
		mDataRepeater.setIsAuth(false);
		// 发送数据
		mDataManager.sendRequest(mDataRepeater);
	}
	
	private void initListener() {

		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Restoring BOTH re-enables pull-up, which requestDone switches off after an empty
				// page.
				index = 1;
				list.setMode(PullToRefreshBase.Mode.BOTH);
				requestdata();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Requests the page at the current index, which already points past the last
				// non-empty page loaded.
				requestdata();
			}
		});
	}

	private void initviews() {
		setTitleText("我的视频", getResources().getColor(R.color.white));
		list = (PullToRefreshListView) findViewById(R.id.list);
		null_data = (TextView) findViewById(R.id.null_data);
		list.setEmptyView(null_data);
		list.setMode(PullToRefreshBase.Mode.BOTH);
		setTitleLeftMenu(R.drawable.back, this);
	}
	public void onEvent(UploadProgressEvent event){
		// Looks up the upload_progress seek bar inside the list's child view at position 1 and
		// sets the event's percent only when that view contains one.
		SeekBar seekbar= ( SeekBar)((FrameLayout)list.getChildAt(1)).findViewById(R.id.upload_progress);
		if(seekbar != null){
			seekbar.setProgress(event.getPercent());
		}
	}
	/**
	 * Every event resets to page 1 and reloads. A published draft is deleted by the editor.
	 */
	public void onEvent(UploadEvent event){
		switch (event) {
		case UPLOAD_EVENT:
			videoModels.clear();
			mAdapter.clear();
			index = 1;
			requestdata();
			break;
		case CHANGE_EVENT:
			videoModels.clear();
			mAdapter.clear();
			index = 1;
			requestdata();
			break;
		// Reloads without the loading dialog. The adapter posts this after a server delete and
		// after retrying a failed upload.
		case REUPLOAD_EVENT:
			videoModels.clear();
			mAdapter.clear();
			index = 1;
			requestdataNo();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_cancel:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	public void requestDone(DataRepeater rpt) {
		DialogUtil.dialogloadingmiss();
		// On failure only the refresh indicator is stopped, and the rows and index are left as
		// they were.
		if (rpt.getIsResponseSuccess()) {
			// Page 1 rebuilds from scratch: rows and adapter are cleared and local rows re-added,
			// so server rows from earlier pages are dropped.
			if(index == 1){
				videoModels.clear();
				mAdapter.clear();
				 adddata();
			}
            
			try {
				if (index == 1)
					mAdapter.addAll(videoModels);
				// The body holds a videos object as a string, which in turn holds a lists array
				// string parsed into MyVideoModel entries.
				JSONObject jo = new JSONObject(rpt.getResponseValue());
				List<MyVideoModel> videoModel = ParseUtils.parseJson(
						new JSONObject(jo.getString("videos")).getString("lists"),
						new TypeToken<List<MyVideoModel>>() {
						}.getType());
                
				List<VideoModel> videoModelTemp = new ArrayList<VideoModel>();
				if (!CollectionUtil.isEmpty(videoModel)) {
					for (int i = 0; i < videoModel.size(); i++) {
						VideoModel video = new VideoModel();
						video.setTitle(videoModel.get(i).getTitle());
						video.setVideopath(videoModel.get(i).getHashid());
						video.setThumb(videoModel.get(i).getCover_img());
						video.setSee(""+videoModel.get(i).getCount_views());
						video.setLike(""+videoModel.get(i).getCount_likes());
						video.setComment(""+videoModel.get(i).getCount_comments());
						// Server status maps to types: verifying to 1, formatting to 7, refused to
						// 2 and normal to 4. Counts are stored as strings for the adapter's text
						// views.
						if(videoModel.get(i).getStatus().equals("verifying")){
							video.setType(1);
						}else if (videoModel.get(i).getStatus().equals("formatting")){
							video.setType(7);
						}else if (videoModel.get(i).getStatus().equals("refused")){
							video.setType(2);
						}
						else if (videoModel.get(i).getStatus().equals("normal")){
							video.setType(4);
						}
						videoModels.add(video);
						videoModelTemp.add(video);

					}
					
					mAdapter.addAll(videoModelTemp);
					// Example: page 1 with videos sets index to 2, so the next pull-up asks for
					// page 2. An empty page leaves the index unchanged.
					index ++;
				} else {
                    if(index == 1){
                  	    // An empty first page still ends with exactly the local rows in the
                  	    // adapter.
                  	    mAdapter.clear();
                  	 mAdapter.addAll(videoModels);
                    }
					list.onRefreshComplete();
					// After an empty page only pull-down stays enabled, until a pull-down restores
					// BOTH.
					list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			} catch (Exception e) {
				// Parse errors are reported through a toast, and the refresh indicator is still
				// completed below.
				AppException.newException(AppException.ERR_TYPE.DATA, e).toastErr();
			}
		}
		list.onRefreshComplete();
	}
}
