/*
 * Shows the goods of one stage, chosen by the "scaleid" intent extra, in a pull-to-refresh list,
 * with the stage's promotion page in a web view above it. onCreate finds the views, creates both
 * adapters and sends the first request, then registers the refresh callbacks. requestDone sets the
 * title, loads the promotion URL and appends the page to the goods list that both adapters share.
 * The right title button switches between grid and list. onPause and onResume pass the same
 * lifecycle calls on to the web view through reflection.
 */
package com.weldarix.vshop.ui.home.special;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.melnykov.fab.FloatingActionButton;
import com.weldarix.vshop.BaseActivity;
import com.weldarix.vshop.R;
import com.weldarix.vshop.adapter.NormalRecyclerViewAdapter;
import com.weldarix.vshop.datacenter.DataManager;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.event.DefaultEvent;
import com.weldarix.vshop.model.goodsModel;
import com.weldarix.vshop.model.stagesdetalModel;
import com.weldarix.vshop.ui.common.homeproductview.HomePrductView;
import com.weldarix.vshop.ui.widget.FullyGridLayoutManager;
import com.weldarix.vshop.ui.widget.FullyLinearLayoutManager;
import com.weldarix.vshop.ui.widget.GeneralWebView;
import com.weldarix.vshop.util.CollectionUtil;
import com.weldarix.vshop.util.DialogUtil;
import com.weldarix.vshop.util.ParseUtils;
import com.weldarix.vshop.util.StringUtil;
import com.weldarix.vshop.util.exception.AppException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SpecialScaleActivity extends BaseActivity implements DataManager.ResponseListener ,View.OnClickListener {


    protected ViewGroup mContentView;
    private HomePrductView mProductView;//放主体的
    private GeneralWebView webView;
    private DataManager mDataManager;
    private DataRepeater mDataRepeater;
    private NormalRecyclerViewAdapter mGridAdapter;
    private NormalRecyclerViewAdapter mListAdapter;
    private FloatingActionButton fab;//购物车
    /**
     * Stage id read from the intent; it goes into the request path.
     */
    private   int scaleid;
    private static final String MEDIA = "media";
    private static final int LOCAL_AUDIO = 1;
    private static final int STREAM_AUDIO = 2;
    private static final int RESOURCES_AUDIO = 3;
    private static final int LOCAL_VIDEO = 4;
    private static final int STREAM_VIDEO = 5;
    /**
     * True while the grid layout is shown.
     */
    private Boolean state=true;
    /**
     * Next page to request; the value 1 makes requestDone replace the list.
     */
    private int index=1;
    private List<goodsModel> goods=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_specialscale, true);
        initview();
        initdata();
        initlistener();
    }

    private void initlistener() {


        mProductView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
                    public void  onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                        // Back to page 1 so the list is rebuilt, with pull-up enabled again.
                        index= 1;
                        mProductView.setMode(PullToRefreshBase.Mode.BOTH);
                        requeststages();
                    }

                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // Requests the page in index, which requestDone has already moved past the
                        // last page received.
                        requeststages();
                    }
                });
    }

    private void initdata() {
        // A missing extra gives 0, so the request path becomes "/malls/stages/0".
        scaleid=getIntent().getIntExtra("scaleid",0);

        mGridAdapter=new NormalRecyclerViewAdapter(SpecialScaleActivity.this,true,goods);
        mListAdapter=new NormalRecyclerViewAdapter(SpecialScaleActivity.this,false,goods);
        mProductView.getmRecycleView().setAdapter(mGridAdapter);
        requeststages();

    }

    private void initview(){

        setTitleLeftMenu(R.drawable.back,this);
        // Temporary title from the caller; requestDone replaces it with the stage title from the
        // response.
        setTitleText(getIntent().getStringExtra("title"),getResources().getColor(R.color.white));
        setRightMenuButton(R.drawable.arrange_square,this);
        mProductView = (HomePrductView) findViewById(R.id.Video_view);
        // Kept for loading the promotion page and for forwarding pause and resume.
        webView=mProductView.getWeb();
        mProductView.getAdvertLayout().setVisibility(View.GONE);//隐藏轮播图
        if (state)
            //格子形式
            mProductView.getmRecycleView().setLayoutManager(new FullyGridLayoutManager(this,2));


    }

    public void onEvent(DefaultEvent event) {

    }
    @Override
    protected void onPause() {
        super.onPause();
        // Looks up a public no-argument onPause on the web view's runtime class and calls it; any
        // reflection failure is only printed, so the activity still pauses.
        try {
            webView.getClass()
                    .getMethod("onPause")
                    .invoke(webView, (Object[]) null);

        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
        } catch(InvocationTargetException ite) {
            ite.printStackTrace();
        } catch(NoSuchMethodException nsme) {
            nsme.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same reflective call for onResume; failures are printed and ignored.
        try {
            webView.getClass()
                    .getMethod("onResume")
                    .invoke(webView, (Object[]) null);

        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
        } catch(InvocationTargetException ite) {
            ite.printStackTrace();
        } catch(NoSuchMethodException nsme) {
            nsme.printStackTrace();
        }
    }

    /**
     * A new DataManager and DataRepeater are built on every call; the loading dialog stays up
     * until requestDone closes it.
     */
    private void requeststages(){
        mDataManager = new DataManager(SpecialScaleActivity.this, this, this.getTAG());
        //拼接url
        // With scaleid 5 the path starts "/malls/stages/5", followed by the page query for index.
        mDataRepeater = new DataRepeater(String.format("/malls/stages/%1$s",scaleid)+StringUtil.get_goods_stages(index));
        mDataRepeater.setRequestTag("/malls/stages");
        mDataRepeater.setIsAuth(false);
        mDataManager.sendRequest(mDataRepeater);
        DialogUtil.dialogloading(SpecialScaleActivity.this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_cancel:
                finish();
                break;
            // Layout manager and adapter change together: grid with mGridAdapter, list with mListAdapter.
            // Both share the goods list.
            case R.id.title_right_menu:
                if(state){

                    state=false;//切换状态
                    //列表形式
                    mProductView.getmRecycleView().setLayoutManager(new FullyLinearLayoutManager(this));
                    mProductView.getmRecycleView().setAdapter(mListAdapter);
                }else {

                    state=true;
                    //格子形式
                    mProductView.getmRecycleView().setLayoutManager(new FullyGridLayoutManager(this,2));
                    mProductView.getmRecycleView().setAdapter(mGridAdapter);
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void requestDone(DataRepeater rpt) {
        DialogUtil.dialogloadingmiss();
        if (index==1){
            goods.clear();
            mGridAdapter.notifyDataSetChanged();
            mListAdapter.notifyDataSetChanged();
        }
        if (rpt.getIsResponseSuccess()) {
            try {
                JSONObject jo = new JSONObject(rpt.getResponseValue());
                JSONObject stageslist = new JSONObject(jo.getString("stages"));

                stagesdetalModel stagesdetal = ParseUtils.parseJson(stageslist.getString("details"), new TypeToken<stagesdetalModel>() {
                }.getType());
                setTitleText(stagesdetal.getTitle());
                webView.loadUrl(stagesdetal.getPromotion_content_url());
                List<goodsModel> page = ParseUtils.parseJson(stageslist.getString("lists"), new TypeToken<List<goodsModel>>() {
                }.getType());
                if (!CollectionUtil.isEmpty(page)) {
                    goods.addAll(page);
                    mGridAdapter.notifyDataSetChanged();
                    mListAdapter.notifyDataSetChanged();
                    index++;
                } else {
                    // An empty page stops pull-up until the next pull-down sets Mode.BOTH again.
                    mProductView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    if (index == 1) {
                    }

                }
            } catch (Exception e) {
                AppException.newException(AppException.ERR_TYPE.DATA, e).toastErr();
            }
        }
        mProductView.onRefreshComplete();
    }
}
