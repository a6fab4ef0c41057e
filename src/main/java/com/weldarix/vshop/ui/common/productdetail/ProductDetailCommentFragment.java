/*
 * Lists a product's comments in the detail page's comment tab. The fragment registers with
 * EventBus when its view is first built, then waits for a GoodsHashEvent whose hashid matches its
 * activity's intent. On a match it requests page index of that goods' comments, and requestDone
 * fills the adapter's shared list or shows the empty view.
 */
package com.weldarix.vshop.ui.common.productdetail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.weldarix.vshop.R;
import com.weldarix.vshop.StackFragment;
import com.weldarix.vshop.datacenter.DataManager;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.event.GoodsHashEvent;
import com.weldarix.vshop.model.commentsModel;
import com.weldarix.vshop.ui.video.videodetails.VideoCommentAdapter;
import com.weldarix.vshop.ui.widget.TopScrollListView;
import com.weldarix.vshop.util.CollectionUtil;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.util.ParseUtils;
import com.weldarix.vshop.util.StringUtil;
import com.weldarix.vshop.util.exception.AppException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProductDetailCommentFragment extends StackFragment implements DataManager.ResponseListener {
	public static final String TAG = "ProductDetailCommentFragment";
	private TopScrollListView listView;
	private VideoCommentAdapter mAdapter;
	private DataManager mDataManager;
	private DataRepeater mDataRepeater;
	/**
	 * Page number sent with the request. It stays 1, so every response replaces the list rather
	 * than appending to it.
	 */
	private int index =1;
	private List<commentsModel> lists = new ArrayList<>();
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (mContentView == null) {
			setContentView(R.layout.layout_fragment_shoppingdetail_comments, false);
			// Registering only when the content view is first set avoids a second registration
			// when onCreateView runs again; onDestroy unregisters.
			EventBus.getDefault().register(this);
		}
		initviews();
		initListener();
		initdata();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private void initdata() {
		mAdapter = new VideoCommentAdapter(getActivity(), R.layout.item_shoppingdetail_comments, lists);
		listView.setAdapter(mAdapter);
	}

	private void initListener() {

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	public void onEvent(GoodsHashEvent event) {
		// Another open detail page's goods is not this page's.
		if (!TextUtils.equals(event.getHashid(), getActivity().getIntent().getStringExtra("hashid"))) {
			// TextUtils.equals also treats two null hashids as a match.
			return;
		}
		requestdata(event);
	}
	private void initviews() {
		listView = (TopScrollListView) findViewById(R.id.list);
		listView.setEmptyView(mEmptyView);
	}

	private void requestdata(GoodsHashEvent event) {
		mDataManager = new DataManager(getActivity(), this, getTAG());
		mDataRepeater = new DataRepeater(String.format("/goods/%1$s/comments", event.getHashid()) + StringUtil.get_goods_comment(index));
		// The tag is the unformatted path, so it is the same for every goods.
		mDataRepeater.setRequestTag("/goods/%1$s/comments");
		mDataRepeater.setIsAuth(false);
		mDataManager.sendRequest(mDataRepeater);
	}

	public String getTAG() {
		return TAG;
	}

	@Override
	public void requestDone(DataRepeater rpt) {
		// With index fixed at 1, the old comments are cleared first, even when the request then
		// fails.
		if (index == 1) {
			mAdapter.clear();
		}
		if (rpt.getIsResponseSuccess()) {
			try {
				JSONObject jo = new JSONObject(rpt.getResponseValue());
				// The comments field is read as a string and parsed again, so a body like
				// {"comments":{"lists":[...]}} yields the lists array as commentsModel items.
				List<commentsModel> comments = ParseUtils.parseJson(new JSONObject(jo.getString("comments")).getString("lists"), new TypeToken<List<commentsModel>>() {}.getType());
				if (!CollectionUtil.isEmpty(comments)) {
					setlistview(comments);
				} else {
					// An empty or null list shows the empty view set up in initviews, with this
					// text and image.
					setEmptyViewNoData("还没有人评论哦,快来抢沙发吧", R.drawable.comment_null_data);
				}
			} catch (Exception e) {
				// Malformed JSON or a missing key ends up here and is shown as a data error toast.
				AppException.newException(AppException.ERR_TYPE.DATA, e).toastErr();
			}
		} else {
			MisiHelper.toast("网络错误");
		}
	}


	private void setlistview(List<commentsModel> comments) {
		mAdapter.addAll(comments);
	}

}
