/*
 * Shows a paged product list in a pull-to-refresh view, with a countdown to 10:00 GMT+8 that is
 * redrawn every second. onCreate posts the countdown tick, finds the views, registers the refresh
 * callbacks and then asks for the first page. requestDone adds each page to one goods list that
 * both the grid adapter and the list adapter read, and moves index forward. The title bar's right
 * button switches between grid and list. onDestroy removes the tick so it stops rescheduling
 * itself.
 */
package com.weldarix.vshop.ui.home.shan;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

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
import com.weldarix.vshop.ui.common.homeproductview.HomePrductView;
import com.weldarix.vshop.ui.widget.FullyGridLayoutManager;
import com.weldarix.vshop.ui.widget.FullyLinearLayoutManager;
import com.weldarix.vshop.util.CollectionUtil;
import com.weldarix.vshop.util.DialogUtil;
import com.weldarix.vshop.util.ParseUtils;
import com.weldarix.vshop.util.StringUtil;
import com.weldarix.vshop.util.exception.AppException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

public class shanActivity extends BaseActivity implements DataManager.ResponseListener ,View.OnClickListener{

    private HomePrductView mProductView;//放主体的
    private DataManager mDataManager;
    private DataRepeater mDataRepeater;
    private FloatingActionButton mShippingCart;//购物车
    private NormalRecyclerViewAdapter mGridAdapter;
    private NormalRecyclerViewAdapter mListAdapter;
    /**
     * Milliseconds left until the next 10:00 GMT+8, recomputed on each tick.
     */
    private long time;
    private TextView time_text;
    /**
     * Delay in milliseconds between countdown ticks.
     */
    private  int TIME = 1000;// 1秒
    Handler handler=new Handler();
    /**
     * Next page number to request; while it is 1 the next response replaces the list instead of
     * appending to it.
     */
    private int index =1;
    /**
     * True while the grid layout is shown, false while the list layout is shown.
     */
    private Boolean state=true;
    /**
     * Both adapters wrap this one list, so switching layout keeps the loaded items without another
     * request.
     */
    private List<goodsModel> goods=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.layout_activity_shan,true);
        // The tick runs on the handler only after onCreate returns, so time_text has already been
        // found by initviews when it first draws.
        handler.postDelayed(runnable, TIME);//每隔1s执行
        initviews();
        initListener();
        initdata();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the runnable keeps posting itself after the activity is destroyed.
        handler.removeCallbacks(runnable);//停止倒计时
    }

    /**
     * The adapters must exist before the request goes out, because requestDone notifies both of
     * them.
     */
    private void initdata() {
        mGridAdapter=new NormalRecyclerViewAdapter(shanActivity.this,true,goods);
        mListAdapter=new NormalRecyclerViewAdapter(shanActivity.this,false,goods);
        mProductView.getmRecycleView().setAdapter(mGridAdapter);
        requestshan();
    }

    /**
     * Each call builds a new DataManager and DataRepeater for the page in index; the reply comes
     * back in requestDone, which closes the loading dialog shown here.
     */
    private void requestshan() {

        mDataManager = new DataManager(shanActivity.this, this, getTAG());
        //拼接url
        mDataRepeater = new DataRepeater("/goods/shans" + StringUtil.get_goods_shan(index));
        mDataRepeater.setRequestTag("/goods/shans");
        mDataRepeater.setIsAuth(false);
        mDataManager.sendRequest(mDataRepeater);
        DialogUtil.dialogloading(this);
    }



    private void initListener() {
        setShoppingCartListener(mShippingCart);
        mProductView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
                    public void  onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                        // Going back to page 1 makes requestDone clear goods, and Mode.BOTH turns
                        // pull-up back on after an empty page turned it off.
                        index= 1;
                        mProductView.setMode(PullToRefreshBase.Mode.BOTH);
                        requestshan();
                    }

                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // Pull-up asks for the page in index without resetting it, so the result
                        // is appended.
                        requestshan();
                    }
                });
    }
    private void initviews() {
        setRightMenuButton(R.drawable.arrange_square,this);
        setTitleText("十点闪购", getResources().getColor(R.color.white));
        setTitleLeftMenu(R.drawable.back,this);
        time_text= (TextView) findViewById(R.id.time_text);
        mProductView = (HomePrductView) findViewById(R.id.Video_view);
        mProductView.getWeb().setVisibility(View.GONE);//隐藏富文本
        mProductView.getAdvertLayout().setVisibility(View.GONE);//隐藏轮播图
        mShippingCart = (FloatingActionButton) findViewById(R.id.shopingcart);
        // state starts true, so the grid layout pairs with mGridAdapter, which initdata installs.
        if (state)
            //格子形式
            mProductView.getmRecycleView().setLayoutManager(new FullyGridLayoutManager(this,2));
    }

    public void onEvent(DefaultEvent event) {

    }
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try{
                // Rescheduling comes first, so the next tick still happens if the code below
                // throws into the catch.
                handler.postDelayed(this,TIME);
                long startTime = System.currentTimeMillis();
                long endTime;
                Calendar calendar=Calendar.getInstance();
                // The zone is set before the time, so the fields are computed in GMT+8 and the
                // target is 10:00 GMT+8 whatever the device zone.
                calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.HOUR_OF_DAY,10);
                calendar.set(Calendar.SECOND,0);
                calendar.set(Calendar.MILLISECOND,0);
                endTime=calendar.getTimeInMillis();
                // Once today's 10:00 has passed, the target moves to tomorrow; at 11:30 GMT+8 the
                // wait becomes 22 h 30 min.
                if (startTime>endTime){
                    calendar.add(Calendar.DATE, 1);
                    endTime=calendar.getTimeInMillis();
                }
                time= endTime-startTime;

                // The wait is at most one day (86,400,000 ms), so the int cast keeps the value
                // before dividing down to seconds.
                int second=(int)time/1000;
                if (second<60){//60s以内显示s
                    time_text.setText(String.format(getString(R.string.time),0,0,second));
                }
                else {//显示分s
                    // For 3725 s this gives minute 62, and the branch below turns that into 1 h 2
                    // min 5 s.
                    int minute=second/60;

                    if (minute<60){//60分钟以内显示时间
                        second=second%60;
                        time_text.setText(String.format(getString(R.string.time),0,minute,second));//设置时间
                    }
                    else {//显示时分s
                        second=second%60;
                        int hours=minute/60;
                        minute=minute%60;
                        time_text.setText(String.format(getString(R.string.time),hours,minute,second));//设置时间
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            }
     };
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_cancel:
                finish();
                break;
            // Layout manager and adapter swap together: the list uses mListAdapter and the grid uses
            // mGridAdapter.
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
                JSONObject shans = new JSONObject(jo.getString("shans"));
                List<goodsModel> page = ParseUtils.parseJson(shans.getString("lists"), new TypeToken<List<goodsModel>>() {}.getType());
                if (!CollectionUtil.isEmpty(page)) {
                    goods.addAll(page);
                    mGridAdapter.notifyDataSetChanged();
                    mListAdapter.notifyDataSetChanged();
                    index++;
                } else {
                    // Turns off pull-up until a pull-down sets the mode back to BOTH.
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
