/*
 * Shows the goods of one order in a pull-to-refresh list, filled from one of two sources chosen by
 * the launching intent. When the intent carries a "goods" extra, the cart entries are copied into
 * orderProModel rows and paging is switched off. Otherwise the goods for the "orderid" extra are
 * fetched from the server one page at a time. requestOrderPro and requestDone share the page
 * counter index: each request asks for page index, and each non-empty reply appends rows and
 * advances it, while a reply for page 1 clears the list first.
 */
package com.weldarix.vshop.ui.order;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weldarix.vshop.BaseActivity;
import com.weldarix.vshop.R;
import com.weldarix.vshop.dao.ShoppingCart;
import com.weldarix.vshop.datacenter.DataManager;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.event.DefaultEvent;
import com.weldarix.vshop.model.orderProModel;
import com.weldarix.vshop.util.CollectionUtil;
import com.weldarix.vshop.util.DialogUtil;
import com.weldarix.vshop.util.ParseUtils;
import com.weldarix.vshop.util.StringUtil;
import com.weldarix.vshop.util.exception.AppException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrderProductActivity  extends BaseActivity implements DataManager.ResponseListener, View.OnClickListener {

    private DataManager mDataManager;

    private PullToRefreshListView product_list;
    private TextView view_lable;

    private orderProAdapter mAapter;

    /**
     * Next page to request, starting at 1; pull-down resets it to 1 and each non-empty reply
     * raises it by one.
     */
    private int index=1;

    private DataRepeater mDataRepeater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_order_product,true);
        initviews();

        initListener();

        initdata();
    }

    private void initdata() {
        mAapter=new orderProAdapter(this,R.layout.item_rejected_detail);
        product_list.getRefreshableView().setAdapter(mAapter);
         // The "goods" extra selects the local path. Here the total "price" is read as a String,
         // while the server path below reads it as a double, so each caller must put the extra
         // with the matching type.
         if(getIntent().getSerializableExtra("goods")!=null){
             view_lable.setText("商品  "+getIntent().getIntExtra("count",0)+"件 共¥"+getIntent().getStringExtra("price"));
             // No paging here, because the whole list arrives in the intent.
             product_list.setMode(PullToRefreshBase.Mode.DISABLED);
             List<ShoppingCart> cartList=(List<ShoppingCart>)getIntent().getSerializableExtra("goods");
             List<orderProModel> orderProModelList=new ArrayList<>();
             // Each ShoppingCart becomes one row; count and price are joined with an empty string
             // to give text, e.g. a count of 3 becomes "3".
             for (int i=0;i<cartList.size();i++){
                 orderProModel proModel=new orderProModel();
                 proModel.setAmount(cartList.get(i).getCount()+"");
                 proModel.setTitle(cartList.get(i).getTitle());
                 proModel.setCover_img(cartList.get(i).getCoverimg());
                 proModel.setHashid(cartList.get(i).getHashid());
                 proModel.setType(cartList.get(i).getType());
                 proModel.setPrice(cartList.get(i).getPrice()+"");
                 orderProModelList.add(proModel);
             }
             mAapter.addAll(orderProModelList);
         }else {
             // Server path; the list fills later, when requestDone runs.
             view_lable.setText("商品  "+getIntent().getIntExtra("count",0)+"件 共¥"+getIntent().getDoubleExtra("price",0));
             requestOrderPro();
         }
    }

    /**
     * Builds the page URL from the "orderid" extra and the current index, e.g. index 2 gives
     * "/orders/<orderid>/goods" followed by the text from StringUtil.get_order_goods(2). A new
     * DataManager is made on every call, and the loading dialog stays up until requestDone
     * dismisses it.
     */
    private void requestOrderPro() {
        mDataManager = new DataManager( this, this , getTAG());
        Map<String,String> params=new HashMap<>();
        mDataRepeater=new DataRepeater(String.format("/orders/%1$s/goods", getIntent().getStringExtra("orderid"))+StringUtil.get_order_goods(index));
        // The tag keeps the unformatted pattern, so it is the same for every order id.
        mDataRepeater.setRequestTag("/orders/%1$s/goods");
        mDataRepeater.setIsAuth(false);
        mDataManager.sendRequest(mDataRepeater);
        DialogUtil.dialogloading(this);
    }

    private void initListener() {

    }

    private void initviews() {
        setTitleLeftMenu(R.drawable.back,this);
        setTitleText("订单商品",getResources().getColor(R.color.white));

        product_list= (PullToRefreshListView) findViewById(R.id.product_list);
        // BOTH allows pull-down to reload from page 1 and pull-up to load the next page.
        product_list.setMode(PullToRefreshBase.Mode.BOTH);
        view_lable= (TextView) findViewById(R.id.view_lable);
        product_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting index makes requestDone clear the old rows before it adds page 1. The
                // mode is restored because an empty page limits it to pull-from-start.
                index=1;
                product_list.setMode(PullToRefreshBase.Mode.BOTH);
                requestOrderPro();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestOrderPro();
            }
        });
    }

    public void onEvent(DefaultEvent event) {

    }

    @Override
    public void requestDone(DataRepeater rpt) {
        DialogUtil.dialogloadingmiss();
        // The clear for page 1 runs before the success check, so a failed reload also empties the
        // list.
        if (index == 1) {
            mAapter.clear();
        }
        if (rpt.getIsResponseSuccess()) {
            try {
                JSONObject jo=new JSONObject(rpt.getResponseValue());
                // Expected reply: a "goods" field holding JSON text whose "lists" field is the
                // product array. A missing field or a parse failure falls into the catch below.
                List<orderProModel> model = ParseUtils.parseJson((new JSONObject(jo.getString("goods"))).getString("lists"), new TypeToken<List<orderProModel>>(){}.getType());
                // An empty page marks the end: pull-up is turned off by limiting the mode to
                // PULL_FROM_START, and index is not advanced.
                if(CollectionUtil.isEmpty(model)){
                    product_list.onRefreshComplete();
                    product_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }else{
                    mAapter.addAll(model);
                    index++;
                }
            } catch ( Exception e) {
                AppException.newException(AppException.ERR_TYPE.DATA, e).toastErr();
            }
        }
        // Ends the refresh animation whether the request succeeded, failed or threw.
        product_list.onRefreshComplete();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // title_cancel is the left title button, registered with this listener in initviews.
            case R.id.title_cancel:
                finish();
                break;
        }
    }
}
