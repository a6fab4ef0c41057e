/*
 * Lets the user search products by keyword and pick one. The keyboard search key or a pull-down
 * requests page 1, and pull-up requests the page in index. requestDone fills arrlist and the
 * adapter together, or shows the empty prompt. Tapping a row posts that ProductModel on the
 * default EventBus and closes the screen, so the choice travels back through the bus.
 */
package com.weldarix.vshop.ui.video.edit;

import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.weldarix.vshop.model.ProductModel;
import com.weldarix.vshop.util.CollectionUtil;
import com.weldarix.vshop.util.DialogUtil;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.util.ParseUtils;
import com.weldarix.vshop.util.StringUtil;
import com.weldarix.vshop.util.exception.AppException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChoiceProductActivity extends BaseActivity implements View.OnClickListener, DataManager.ResponseListener {
    private EditText title_search_et;
    private TextView search_null;
    private PullToRefreshListView list;
    private TextView done;
    private ChoiceAdapter mAdapter;
    private DataManager mDataManager;
    private DataRepeater mDataRepeater;
    /**
     * Initial data handed to the adapter; rows are later added through the adapter and arrlist,
     * not here.
     */
    List<ProductModel> mRecommends = new ArrayList<ProductModel>();
    private String text;
    private List<ProductModel> arrlist = new ArrayList<ProductModel>();//商品列表
    /**
     * Next page to request. A search or pull-down resets it to 1, and it grows only after a
     * non-empty page.
     */
    private int index = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_videoedit_addproduct, true);
        initviews();
        initListener();
        // initdata runs after the listeners are set, which works because no reply can reach
        // requestDone before the user searches or pulls.
        initdata();
    }

    private void initdata() {
        // The prompt text is filled with an HTML font fragment and rendered through Html.fromHtml,
        // so the link words show pink; tapping the prompt only shows a toast.
        text = getString(R.string.product_seach_null, "<font color='#ff6996'>点击这里</font>");
        search_null.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
        mAdapter = new ChoiceAdapter(this, R.layout.item_choice_product, mRecommends);
        list.setAdapter(mAdapter);
    }

    private void requestchoice() {
        mDataManager = new DataManager(this, this, this.getTAG());
        // StringUtil.get_products URL-encodes the keyword as UTF-8, so spaces and Chinese text
        // survive.
        mDataRepeater = new DataRepeater("/products"
                + StringUtil.get_products(title_search_et.getText().toString(), index));
        // The tag stays the bare path, while the URL carries the keyword and page.
        mDataRepeater.setRequestTag("/products");
        mDataRepeater.setIsAuth(false);
        mDataManager.sendRequest(mDataRepeater);
        DialogUtil.dialogloading(this);
    }

    private void initListener() {
        search_null.setOnClickListener(this);
        title_search_et.setFocusable(true);
        title_search_et.setFocusableInTouchMode(true);
        title_search_et.requestFocus();
        title_search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action starts a new search from page 1; other actions return
                // false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    index = 1;
                    list.setMode(PullToRefreshBase.Mode.BOTH);
                    requestchoice();
                    handled = true;
                }
                return handled;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The pull-to-refresh list counts its header as position 0, so row i maps to
                // arrlist index i - 1. The product is posted before finish, so a subscriber
                // receives it as this screen closes.
                EventBus.getDefault().post(arrlist.get(i - 1));
                finish();
            }
        });
    }

    private void initviews() {
        setTitleText("选择商品", getResources().getColor(R.color.white));
        title_search_et = (EditText) findViewById(R.id.title_search_product);
        search_null = (TextView) findViewById(R.id.search_null);
        done = (TextView) findViewById(R.id.done);
        done.setVisibility(View.GONE);
        list = (PullToRefreshListView) findViewById(R.id.list);
        list.setMode(PullToRefreshBase.Mode.BOTH);
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                index = 1;
                list.setMode(PullToRefreshBase.Mode.BOTH);
                requestchoice();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestchoice();
            }
        });
    }

    public void onEvent(DefaultEvent defaultEvent) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.search_null:
                MisiHelper.toast("该功能暂未启用,我们会尽快完善");
                break;
        }
    }

    @Override
    public void requestDone(DataRepeater rpt) {
        // Page 1 clears the list before the result is checked, so a failed first page leaves the
        // list empty.
        if (index == 1) {
            mAdapter.clear();
            arrlist.clear();
        }
        if (rpt.getIsResponseSuccess()) {
            try {
                JSONObject jo = new JSONObject(rpt.getResponseValue());
                // The products field is a JSON string that is parsed again to reach lists; a
                // missing key throws into the catch below.
                JSONObject product = new JSONObject(jo.getString("products"));
                List<ProductModel> list_pro = ParseUtils.parseJson(product.getString("lists"),
                        new TypeToken<List<ProductModel>>() {
                        }.getType());
                if (!CollectionUtil.isEmpty(list_pro)) {
                    index++;
                    arrlist.addAll(list_pro);
                    mAdapter.addAll(list_pro);
                    list.setVisibility(View.VISIBLE);
                    done.setVisibility(View.GONE);
                    search_null.setVisibility(View.GONE);
                } else {
                    // The empty prompt replaces the list only when page 1 is empty. An empty later
                    // page keeps the rows already shown and just turns pull-up off.
                    if (index == 1) {
                        list.setVisibility(View.GONE);
                        done.setVisibility(View.GONE);
                        search_null.setVisibility(View.VISIBLE);
                    }
                    list.onRefreshComplete();
                    list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            } catch (Exception e) {
                AppException.newException(AppException.ERR_TYPE.DATA, e).toastErr();
            }
        }
        // The dialog is dismissed and the refresh completed after every outcome, including a
        // failed request, which shows no message.
        DialogUtil.dialogloadingmiss();
        list.onRefreshComplete();
    }
}
