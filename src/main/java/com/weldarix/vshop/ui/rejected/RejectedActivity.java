/*
 * Return-request screen with a spinner of eight fixed reasons and a non-scrolling list of the
 * order's goods. The goods come from the same "/orders/<orderid>/goods" request that the order
 * goods screen uses. requestOrderPro is called once, from initdata, for page index. requestDone
 * appends a non-empty page and advances index.
 */
package com.weldarix.vshop.ui.rejected;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import com.google.gson.reflect.TypeToken;
import com.weldarix.vshop.BaseActivity;
import com.weldarix.vshop.R;
import com.weldarix.vshop.datacenter.DataManager;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.event.DefaultEvent;
import com.weldarix.vshop.model.orderProModel;
import com.weldarix.vshop.ui.widget.NoScrollListView;
import com.weldarix.vshop.util.CollectionUtil;
import com.weldarix.vshop.util.DialogUtil;
import com.weldarix.vshop.util.ParseUtils;
import com.weldarix.vshop.util.SoftKeyboardStateHelper;
import com.weldarix.vshop.util.StringUtil;
import com.weldarix.vshop.util.exception.AppException;
import com.weldarix.vshop.util.resizebug;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RejectedActivity extends BaseActivity implements View.OnClickListener, SoftKeyboardStateHelper.SoftKeyboardStateListener, DataManager.ResponseListener {

    private MaterialSpinner spinner;
    private NoScrollListView list;

    private RejectedAdapter mAdapter;

    /**
     * Page number for the goods request, raised by one after each non-empty reply.
     */
    private int index=1;

    private DataRepeater mDataRepeater;
    private DataManager mDataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_rejected,true);
        initviews();

        initListener();

        initdata();
    }

    private void initdata() {
        // Reason labels shown in the spinner, in this order.
        String[] ITEMS = { "实物与商品描述不符", "收到商品少件/破损/污渍", "效果不好/不喜欢", "假冒品牌", "保质期与商品描述不符", "使用后过敏", "卖家发错货","其他"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ITEMS);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // Rows use the item_rejected layout, bound by RejectedAdapter.
        mAdapter=new RejectedAdapter(this,R.layout.item_rejected);
        list.setAdapter(mAdapter);
        requestOrderPro();
    }

    private void requestOrderPro() {
        mDataManager = new DataManager( this, this , getTAG());
        Map<String,String> params=new HashMap<>();
        // The URL is the order path for the "orderid" extra followed by
        // StringUtil.get_order_goods(index). The loading dialog shown after sending is dismissed
        // in requestDone.
        mDataRepeater=new DataRepeater(String.format("/orders/%1$s/goods", getIntent().getStringExtra("orderid"))+StringUtil.get_order_goods(index));
        mDataRepeater.setRequestTag("/orders/%1$s/goods");
        mDataRepeater.setIsAuth(false);
        mDataManager.sendRequest(mDataRepeater);
        DialogUtil.dialogloading(this);
    }

    private void initListener() {
    }

    private void initviews() {
        spinner= (MaterialSpinner) findViewById(R.id.spinner);

        setTitleText("申请退货",getResources().getColor(R.color.white));
        setTitleLeftMenu(R.drawable.back,this);
        list= (NoScrollListView) findViewById(R.id.list);
        // 解决软件盘挡住输入框
        resizebug.assistActivity(this);
    }

    public void onEvent(DefaultEvent event) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // title_cancel is the back button registered in initviews.
            case R.id.title_cancel:
                finish();
                break;
        }
    }

    @Override
    public void onSoftKeyboardOpened(int keyboardHeightInPx) {

    }

    @Override
    public void onSoftKeyboardClosed() {

    }


    @Override
    public void requestDone(DataRepeater rpt) {
        // The dialog is dismissed before the success check, so it also closes on failure.
        DialogUtil.dialogloadingmiss();
        if (rpt.getIsResponseSuccess()) {
            try {
                JSONObject jo=new JSONObject(rpt.getResponseValue());
                // Same reply shape as the order goods screen: "goods" holds JSON text whose
                // "lists" is the product array. A malformed reply is reported through a data-error
                // toast instead of crashing.
                List<orderProModel> model = ParseUtils.parseJson((new JSONObject(jo.getString("goods"))).getString("lists"), new TypeToken<List<orderProModel>>(){}.getType());
                // An empty page adds nothing and leaves index unchanged.
                if(CollectionUtil.isEmpty(model)){

                }else{
                    mAdapter.addAll(model);
                    index++;
                }
            } catch ( Exception e) {
                AppException.newException(AppException.ERR_TYPE.DATA, e).toastErr();
            }
        }

    }
}
