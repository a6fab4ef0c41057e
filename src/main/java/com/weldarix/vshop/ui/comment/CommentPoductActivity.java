/*
 * Lists the goods of one order for review, paging them from the order's goods endpoint into a
 * CommentAdapter. onCreate builds the views and adapter, and onResume resets to page 1 and
 * requests data, so returning from the edit screen reloads the list. index is shared state:
 * pull-down resets it to 1, pull-up requests the page it names, and requestDone clears the adapter
 * when it is 1 and advances it after a non-empty page.
 */
package com.weldarix.vshop.ui.comment;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weldarix.vshop.BaseActivity;
import com.weldarix.vshop.R;
import com.weldarix.vshop.datacenter.DataManager;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.event.DefaultEvent;
import com.weldarix.vshop.model.orderProModel;
import com.weldarix.vshop.util.CollectionUtil;
import com.weldarix.vshop.util.DialogUtil;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.util.ParseUtils;
import com.weldarix.vshop.util.StringUtil;
import com.weldarix.vshop.util.exception.AppException;

import java.util.List;

import org.json.JSONObject;

/**评价商品
 */
public class CommentPoductActivity extends BaseActivity implements DataManager.ResponseListener {
    private PullToRefreshListView listview;
    private CommentAdapter mAdapter;
    private DataManager mDataManager;
    private DataRepeater mDataRepeater;
    /**
     * Next page number to request; starts at 1 and grows by one after each page that returns
     * goods.
     */
    private int index=1;
    private TextView orderid,view_lable;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_comment_product, true);
        initviews();
        initListener();
        initdata();
    }

    private void initdata() {
    	orderid.setText(getIntent().getStringExtra("orderid"));
        mAdapter = new CommentAdapter(this,R.layout.item_comment_product, getIntent().getStringExtra("orderid"));
        listview.setAdapter(mAdapter);
    }
    private void requestdata(){
        mDataManager = new DataManager(this, this, getTAG());
        // The path carries the order id from the launching intent, followed by the string
        // StringUtil.get_order_goods builds from index.
        mDataRepeater = new DataRepeater(String.format("/orders/%1$s/goods", getIntent().getStringExtra("orderid")) + StringUtil.get_order_goods(index));
        // The tag is the unformatted template, so it is the same for every order id.
        mDataRepeater.setRequestTag("/orders/%1$s/goods");
        mDataRepeater.setIsAuth(false);
        mDataManager.sendRequest(mDataRepeater);
        DialogUtil.dialogloading(this);
    }
    private void initListener() {
    	
    	listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting to 1 makes requestDone clear the adapter before adding, so a pull-down
				// replaces the list instead of appending to it.
				index=1;
				requestdata();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up keeps index as advanced by the last non-empty page, so the next page is
				// fetched and appended.
				requestdata();
			}
		});
    }
    @Override
    protected void onResume() {
        super.onResume();
        index=1;
        requestdata();
    }

    private void initviews() {
        setTitleText("评价商品", getResources().getColor(R.color.white));
        listview = (PullToRefreshListView) findViewById(R.id.list);
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        orderid=(TextView) findViewById(R.id.orderid);
        
    }

    public void onEvent(DefaultEvent defaultEvent) {

    }
	@Override
	public void requestDone(DataRepeater rpt) {
		DialogUtil.dialogloadingmiss();
		// Clearing happens before the success check, so a failed page-1 request leaves the list
		// empty; Mode.BOTH restores pull-up after an earlier empty page switched it off.
		if(index==1){mAdapter.clear();listview.setMode(PullToRefreshBase.Mode.BOTH);}
        if (rpt.getIsResponseSuccess()) {
    	try {
			JSONObject jo=new JSONObject(rpt.getResponseValue());
            // Items sit under goods.lists; goods is read as a string and parsed again, and a
            // missing key throws into the catch below.
            List<orderProModel> goods = ParseUtils.parseJson(new JSONObject(jo.getString("goods")).getString("lists"),
                    new TypeToken<List<orderProModel>>() {
                    }.getType());
            if(!CollectionUtil.isEmpty(goods)){
            	mAdapter.addAll(goods);
            	index=index+1;
            }else{
            	listview.onRefreshComplete();
            	// An empty page means no more data, so only pull-down stays enabled and index is
            	// not advanced: if pages 1 and 2 return goods and page 3 is empty, index stays 3.
            	listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
		}
        catch (Exception e) {
			AppException.newException(AppException.ERR_TYPE.DATA, e).toastErr();
		}
        }else MisiHelper.toast("网络错误");
        // Called on every path so the refresh indicator stops even after an error.
        listview. onRefreshComplete();
    
	}
}
