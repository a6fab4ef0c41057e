/*
 * Shows the paged comment list for one video, picked by the "hashid" intent extra, and lets the
 * user post a new comment. Pulling down resets the page counter `index` to 1, and pulling up
 * requests the next page; both paths go through `requestdata`. Page loads and the comment POST
 * share one callback, `requestDone`, which tells them apart by request method. A successful post
 * clears the input and reloads from page 1. `initviews` must run before `initListener` and
 * `initdata`, since both use the views it looks up.
 */
package com.weldarix.vshop.ui.video.videodetails;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weldarix.vshop.BaseActivity;
import com.weldarix.vshop.R;
import com.weldarix.vshop.datacenter.DataManager;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.event.DefaultEvent;
import com.weldarix.vshop.model.commentsModel;
import com.weldarix.vshop.util.CollectionUtil;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.util.ParseUtils;
import com.weldarix.vshop.util.SoftKeyboardStateHelper;
import com.weldarix.vshop.util.StringUtil;
import com.weldarix.vshop.util.exception.AppException;
import com.weldarix.vshop.util.resizebug;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VideoCommentActivity extends BaseActivity implements SoftKeyboardStateHelper.SoftKeyboardStateListener,View.OnClickListener,DataManager.ResponseListener {
    private PullToRefreshListView listView;
    private RelativeLayout headview;
    private ListView mListView;
    private SoftKeyboardStateHelper helper;
    private RelativeLayout bottom;
    /**
     * Next page to fetch, starting at 1; it advances only after a non-empty page arrives.
     */
    private int index=1;
    private TextView evaluate;
    private DataManager mDataManager;
    private DataRepeater mDataRepeater;
    private EditText et;
    private String hashid;
    /**
     * Backing list handed to the adapter, which appends to it and clears it.
     */
    private List<commentsModel> lists=new ArrayList<commentsModel>();
    private VideoCommentAdapter mAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_video_detail_comment,true);
        resizebug.assistActivity(this);
        initviews();
        initListener();
        initdata();

    }

    private void initdata() {
      hashid=getIntent().getStringExtra("hashid");
        requestdata();
        mAdapter=new VideoCommentAdapter(this,R.layout.item_comment_video,lists);
        // The header is added before `setAdapter`, which older Android ListView versions require.
        mListView.addHeaderView(headview);
        mListView.setAdapter(mAdapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    private void initListener() {
        evaluate.setOnClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Restores pull-up loading, which an earlier empty page may have switched off.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
                index = 1;
                requestdata();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestdata();
            }
        });
    }
    private void requestdata() {
        // A fresh DataManager is made per request; results come back to this activity through
        // `requestDone`.
        mDataManager = new DataManager(this, this, getTAG());
        // Path is the video's comments URL plus a paging suffix built from `index`, so index 3
        // requests the third page.
        mDataRepeater = new DataRepeater(String.format("/videos/%1$s/comments",hashid)+ StringUtil.getvideo_comment(index));
        // The tag is the unformatted template and is shared with the POST in `requestAdd`.
        mDataRepeater.setRequestTag("/videos/%1$s/comments");
        mDataRepeater.setIsAuth(false);
        mDataManager.sendRequest(mDataRepeater);
    }

    private void initviews() {
        listView= (PullToRefreshListView) findViewById(R.id.list);
        mListView=listView.getRefreshableView();
        headview= (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.layout_video_head,null);
        helper=new SoftKeyboardStateHelper(getWindow().getDecorView());
        helper.addSoftKeyboardStateListener(this);
        bottom=(RelativeLayout)findViewById(R.id.bottom);
        evaluate=(TextView)findViewById(R.id.evaluate);
        et=(EditText)findViewById(R.id.et);
        setTitleText("评论详情",getResources().getColor(R.color.white));
        setTitleLeftMenu(R.drawable.back, this);
    }

    public void onEvent(DefaultEvent event){
    }
    @Override
    public void onSoftKeyboardOpened(int keyboardHeightInPx) {

    }

    @Override
    public void onSoftKeyboardClosed() {
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id){
            case R.id.evaluate:
                // The comment is sent only when `loginIntent()` returns true.
                if (loginIntent()) {
                    requestAdd();
                }
                break;
            case R.id.title_cancel:
                finish();
                break;
        }
    }
    private void requestAdd(){
        mDataManager = new DataManager(this, this, getTAG());
        mDataRepeater = new DataRepeater(String.format("/videos/%1$s/comments",hashid));
        // StringUtil.addvideo_comment URL-encodes the comment text for the body.
        mDataRepeater.setBody(StringUtil.addvideo_comment(et.getText().toString()));
        mDataRepeater.setRequestTag("/videos/%1$s/comments");
        mDataRepeater.setMethod("post");
        mDataRepeater.setIsAuth(false);
        mDataManager.sendRequest(mDataRepeater);
    }

    @Override
    public void requestDone(DataRepeater rpt) {
        if (rpt.getIsResponseSuccess()){
            // Any non-POST response is treated as a page of comments.
            if (!rpt.getMethod().equals("post")){
          // A first-page result replaces the list rather than appending, so a pull-down refresh
          // shows no duplicates.
          if (index==1){
              mAdapter.clear();
          }
          try {
              JSONObject jo = new JSONObject(rpt.getResponseValue());
              // The "comments" field is re-parsed as an object, and its "lists" array is read into
              // models through a Gson type token.
              JSONObject commentPage=new JSONObject(jo.getString("comments"));
              List<commentsModel> comments  = ParseUtils.parseJson(commentPage.getString("lists"), new TypeToken<List<commentsModel>>() {}.getType());
              // A non-empty page is appended and the counter moves on, so after page 1 loads, the
              // next pull-up asks for page 2.
              if (!CollectionUtil.isEmpty(comments)){
                  setlistview(comments);
                  index++;
              }else{
                  listView.onRefreshComplete();
                  // An empty page means no more data, so only pull-down stays enabled.
                  listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                  if (index == 1) {

                  } else {

                  }
              }
          }catch (Exception e) {
              MisiHelper.toast(e.getMessage());
              AppException.newException(AppException.ERR_TYPE.DATA, e).toastErr();
          }}else {
                // POST success: re-enable paging both ways, show the server reply, hide the
                // keyboard, clear the input, and reload from page 1 so the new comment appears.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
                //评论发表成功
                MisiHelper.toast(rpt.getResponseValue().toString());
                MisiHelper.hideSoftInputFromWindow(this);
                et.setText("");
                index=1;
                requestdata();
            }
        }else {
            MisiHelper.toast("网络错误");
        }
        // This runs for every response, success or failure, to stop the refresh indicator.
        listView.onRefreshComplete();
    }

    private void setlistview(List<commentsModel> comments) {
mAdapter.addAll(comments);
    }




}
