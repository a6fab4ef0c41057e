/*
 * Shows a paged grid of videos under an advert pager, with a search title bar and a camera button.
 * init wires the views, the pull-to-refresh listener and the first request. requestvideo sends a
 * page request for the current index, and requestDone parses the reply and fills mVideos and the
 * grid adapter together. requestDone also sets the categories and, once only, the advert posters,
 * then either advances index or stops pull-up paging. Tapping a tile opens its detail screen with
 * the hashid found at the same position in mVideos.
 */
package com.weldarix.vshop.ui.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melnykov.fab.FloatingActionButton;
import com.weldarix.vshop.R;
import com.weldarix.vshop.StackFragment;
import com.weldarix.vshop.datacenter.DataManager;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.model.AdvertInfoModel;
import com.weldarix.vshop.model.CategoriesModel;
import com.weldarix.vshop.model.VideoModels;
import com.weldarix.vshop.model.postersModel;
import com.weldarix.vshop.ui.common.searchresult.SearchVideoResultActivity;
import com.weldarix.vshop.ui.video.videodetails.VideoDetailActivity;
import com.weldarix.vshop.ui.video.videopageviews.VideoPageView;
import com.weldarix.vshop.ui.video.videorecorder.ui.MediaRecorderActivity;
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

public class FragmentVideo extends StackFragment implements View.OnClickListener, MisiTitleBar.OnSearchListener,
        DataManager.ResponseListener {
    public static final String TAG = "FragmentVideo";
    private EditText title_search_et;
    private FloatingActionButton fab;
    private static final String MEDIA = "media";
    private static final int LOCAL_AUDIO = 1;
    private static final int STREAM_AUDIO = 2;
    private static final int RESOURCES_AUDIO = 3;
    private static final int LOCAL_VIDEO = 4;
    private static final int STREAM_VIDEO = 5;
    private FragmentVideoAdapter adapterVideoListView;
    private MisiTitleBar mTitleBar;
    private VideoPageView mVideoView;
    private PullToRefreshListView mListView;
    private DataManager mDataManager;
    private DataRepeater mDataRepeater;
    private TextView tv;
    private GridView gv = null;
    /**
     * Holds the same rows as the grid adapter, and every add and clear is done on both. This
     * matters because the item click handler looks up the tapped video by its position in this
     * list.
     */
    private List<VideoModels> mVideos = new ArrayList<VideoModels>();
    private boolean isRequested = false;
    /**
     * Page number for the next request, starting at 1. It only grows after a page that held
     * videos, and pull-down resets it to 1, so a failed page is asked for again on the next
     * pull-up.
     */
    private int index = 1;
    private List<postersModel> posterlists = new ArrayList<postersModel>();//广告信息
    /**
     * Advert entries built from posterlists and handed to the pager; they are filled only while
     * firstResponse is still true.
     */
    private List<AdvertInfoModel> advertInfos = new ArrayList<AdvertInfoModel>();
    /**
     * True until the first requestDone finishes, whatever its outcome.
     */
    private Boolean firstResponse = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mVideoView != null) {
            if (mVideoView.getGridView().getCount() == 0 && isRequested) {
                init();
            }
        }
        // init runs only when no content view exists yet. A fragment whose view is kept therefore
        // reuses its grid, adapter and loaded videos instead of requesting page 1 again.
        if (null == mContentView) {
            setContentView(R.layout.fragment_video, false);
            init();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void init() {
        initview();
        initListener();
        initdata();
    }

    private void initListener() {
        mVideoView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down restarts at page 1 and restores BOTH modes, undoing setNoMoreData,
                // which turns pull-up off after an empty page.
                index = 1;
                mVideoView.setMode(PullToRefreshBase.Mode.BOTH);
                requestvideo();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-up asks for the page in index, which requestDone has already moved past the
                // last page that held videos.
                requestvideo();
            }
        });
    }

    private void initdata() {
        requestvideo();
    }

    private void requestvideo() {
        // A new DataManager and DataRepeater are made for each request, and the reply arrives in
        // requestDone with this fragment as the listener.
        mDataManager = new DataManager(getActivity(), this, this.getTAG());
        // The path carries the page from StringUtil.getvideo_index(index), while the request tag
        // below stays the bare path.
        mDataRepeater = new DataRepeater("/videos/indexes" + StringUtil.getvideo_index(index));
        mDataRepeater.setRequestTag("/videos/indexes");
        mDataRepeater.setIsAuth(false);
        mDataManager.sendRequest(mDataRepeater);
        // The loading dialog shown here is dismissed first thing in requestDone.
        DialogUtil.dialogloading(getActivity());
    }


    private void initview() {
        mTitleBar = (MisiTitleBar) findViewById(R.id.fragment_search_title);
        mTitleBar.showSearchBar("搜索视频", this);
        mTitleBar.setRightMenuButton(R.drawable.cmera, this);
        title_search_et = (EditText) mTitleBar.findViewById(R.id.title_search_et);
        mVideoView = (VideoPageView) findViewById(R.id.Video_view);
        mVideoView.getAdvertLayout().setVisibility(View.VISIBLE);
        tv = (TextView) findViewById(R.id.title_right_menu);
        gv = mVideoView.getGridView();
        // The adapter starts with mVideos as its data; later changes go to both through clear and
        // addAll in requestDone.
        adapterVideoListView = new FragmentVideoAdapter(getActivity(), R.layout.item_home_recommend, mVideos);
        gv.setAdapter(adapterVideoListView);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
                // The grid position is used directly on mVideos, which only holds while mVideos
                // and the adapter keep the same order.
                intent.putExtra("hashid", mVideos.get(position).getHashid());
                getActivity().startActivity(intent);
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_right_menu:
                // The right menu text reads 取消 while searching; in that case the button leaves
                // search mode instead of opening the recorder.
                if (tv.getText().equals("取消")) {
                    title_search_et.setText("");
                    // Focus is turned off and back on so the search field drops its current focus
                    // while staying focusable for the next tap.
                    title_search_et.setFocusable(false);
                    title_search_et.setFocusableInTouchMode(false);
                    MisiHelper.hideSoftInputFromWindow(getActivity());
                    mTitleBar.setSearchHistoryDisplayed(false);
                    title_search_et.setFocusable(true);
                    title_search_et.setFocusableInTouchMode(true);
                    mTitleBar.setSearchCancleRightMenuButton(R.drawable.cmera, this);
                } else if (loginIntent()) {
                    Intent intent = new Intent(getActivity(), MediaRecorderActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public boolean onSearch(String searchInputText) {
        Intent intent = new Intent(getActivity(), SearchVideoResultActivity.class);
        intent.putExtra("keywords", searchInputText);
        // Search state 0 is passed to the result screen along with the typed keywords.
        intent.putExtra("search_state", 0);
        getActivity().startActivity(intent);
        return true;
    }

    public String getTAG() {
        return TAG;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the right menu button pink when the title bar is still in search mode on returning
        // to this screen.
        if (tv.getText().equals("取消")) {
            tv.setBackgroundColor(getResources().getColor(R.color.pink1));
        }
    }

    /**
     * A successful page 1 clears both lists first. A failed refresh of page 1 keeps the videos
     * already shown.
     */
    @Override
    public void requestDone(DataRepeater rpt) {
        // Dismisses the dialog that requestvideo showed, on success and on failure alike.
        DialogUtil.dialogloadingmiss();
        if (index == 1 && rpt.getIsResponseSuccess()) {
            mVideos.clear();
            adapterVideoListView.clear();
        }
        if (rpt.getIsResponseSuccess()) {
            try {
                // The reply nests JSON as strings. The top object holds an indexes string, which
                // is parsed again to reach the videos, categories and posters fields. A missing
                // field throws and lands in the catch below.
                JSONObject jo = new JSONObject(rpt.getResponseValue());
                JSONObject video = new JSONObject(jo.getString("indexes"));
                List<VideoModels> videos = ParseUtils.parseJson(video.getString("videos"),
                        new TypeToken<List<VideoModels>>() {
                        }.getType());
                if (index == 1) {
                    @SuppressWarnings("static-access")
                    List<CategoriesModel> categories = ParseUtils.parseJson(video.getString("categories"), new TypeToken<List<CategoriesModel>>() {
                    }.getType());
                    // Categories are refreshed on every page-1 reply, including each pull-down.
                    mTitleBar.setcategories(categories);//设置视频分类列表
                    List<postersModel> posters = ParseUtils.parseJson(video.getString("posters"),
                            new TypeToken<List<postersModel>>() {
                            }.getType());//广告条目
                    // firstResponse is set to false at the end of every response, so posters are taken
                    // from the first response only, even if that one failed or held none.
                    if (firstResponse && !CollectionUtil.isEmpty(posters)) {
                        posterlists.addAll(posters);

                        // The loop walks all of posterlists, which held nothing before this block.
                        // Each poster yields one advert with its id, type, value and cover image,
                        // plus the fixed name aad.
                        for (int i = 0; i < posterlists.size(); i++) {
                            AdvertInfoModel advert = new AdvertInfoModel();
                            advert.setAdvertId(posterlists.get(i).getId());
                            advert.setAdvertName("aad");
                            advert.setType(posterlists.get(i).getType());
                            advert.setValue(posterlists.get(i).getValue());
                            advert.setAdvertImage(posterlists.get(i).getCover_img());
                            advertInfos.add(advert);
                        }
                        mVideoView.setViewPagerAdapter(advertInfos);
                    }
                }

                if (!CollectionUtil.isEmpty(videos)) {
                    // Example: page 1 returns 10 videos, so index becomes 2 and the next pull-up
                    // fetches page 2. If page 3 comes back empty, index stays 3 and pull-up is
                    // turned off.
                    index++;
                    mVideos.addAll(videos);
                    adapterVideoListView.addAll(videos);
                } else {
                    setNoMoreData(mVideoView);
                }
            } catch (Exception e) {
                // A parse error shows a data error toast and index is not advanced, although on
                // page 1 the lists were already cleared above.
                AppException.newException(AppException.ERR_TYPE.DATA, e).toastErr();
            }
        } else {
            // A failed request only shows a network error toast; nothing is cleared or advanced.
            MisiHelper.toast("网络错误");
        }
        // Ends the pull animation on every path.
        mVideoView.onRefreshComplete();
        firstResponse = false;
    }

    /**
     * Ends the current pull and limits the view to pull-from-start, so only pull-down can load
     * more until it restores BOTH.
     */
    private void setNoMoreData(PullToRefreshBase<?> refreshView) {
        refreshView.onRefreshComplete();
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }


}
