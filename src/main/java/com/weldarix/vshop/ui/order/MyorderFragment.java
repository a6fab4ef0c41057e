/*
 * Shows one pageable list of the user's orders, filtered by the "type" argument, and starts
 * payments for those orders. Views, listeners and the adapter are built once in onCreateView,
 * which also registers the fragment on EventBus. Each request goes through a fresh DataManager
 * whose reply arrives in requestDone, and the request tag decides whether the reply is read as an
 * order page or as a payment charge. index is the shared paging cursor: a pull-down or an
 * "orderchanged" event resets it to 1, each non-empty page advances it, and any successful reply
 * received at index 1 replaces the rows.
 */
package com.weldarix.vshop.ui.order;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weldarix.vshop.R;
import com.weldarix.vshop.StackFragment;
import com.weldarix.vshop.datacenter.DataManager;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.model.OrderModel;
import com.weldarix.vshop.model.PaymentsModel;
import com.weldarix.vshop.util.CollectionUtil;
import com.weldarix.vshop.util.DialogUtil;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.util.ParseUtils;
import com.weldarix.vshop.util.StringUtil;
import com.weldarix.vshop.util.exception.AppException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyorderFragment extends StackFragment implements View.OnClickListener, DataManager.ResponseListener {

    public static final String TAG = "MyorderFragment";
    private ListView mlistview;
    private MyorderAdapter mAdapter;
    private List<OrderModel> mOrders = new ArrayList<>();
    private DataManager mDataManager;
    private DataRepeater mDataRepeater;
    private PullToRefreshListView mpulllistview;
    /**
     * Set only inside setUserVisibleHint, and nothing else in the class reads it.
     */
    private boolean mHasLoadedOnce = false;
    /**
     * Paging cursor sent with the type in every order URL. It starts at 1, goes up by one for each
     * non-empty page, and goes back to 1 on a refresh.
     */
    private int index = 1;
    /**
     * Becomes true once the views, listeners and adapter exist; setUserVisibleHint checks it.
     */
    private boolean isPrepared;
    private static final int REQUEST_CODE_PAYMENT = 1;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mContentView is already set on later calls, so views, listeners, the adapter and the
        // EventBus registration are created only once per instance.
        if (mContentView == null) {
            setContentView(R.layout.layout_fragment_my_order, false);
            // Without a "type" argument nothing is built or registered, and the base view is
            // returned as it is.
            if (getArguments().getString("type") == null) {
                return super.onCreateView(inflater, container, savedInstanceState);
            }
            isPrepared = true;
            initviews();
            initListener();
            initdata();
            EventBus.getDefault().register(this);
            // Only the "all" list loads as soon as its view is built. Lists of other types wait
            // for a pull or an "orderchanged" event.
            if (getArguments().getString("type").equals("all")) {
                if (mAdapter.getCount() == 0) {
                    requestFirstAll();
                }
            }

        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected void requestFirstAll() {
        if (mAdapter.getCount() == 0) {
            // A new DataManager is made for each request, with this fragment as the listener, so
            // every reply comes back through requestDone.
            mDataManager = new DataManager(getActivity(), this, getTAG());
            HashMap<String, String> params = new HashMap<String, String>();
            mDataRepeater = new DataRepeater("/orders" + StringUtil.get_user_order(getArguments().getString("type"), index));
            // requestDone uses this tag, not the URL, to tell an order page from a payment charge.
            mDataRepeater.setRequestTag("/orders");
            mDataRepeater.setIsAuth(false);
            mDataManager.sendRequest(mDataRepeater);
            DialogUtil.dialogloading(getActivity());
        }
    }

    protected void requestAll() {
        mDataManager = new DataManager(getActivity(), this, getTAG());
        HashMap<String, String> params = new HashMap<String, String>();
        mDataRepeater = new DataRepeater("/orders" + StringUtil.get_user_order(getArguments().getString("type"), index));
        mDataRepeater.setRequestTag("/orders");
        mDataRepeater.setIsAuth(false);
        mDataManager.sendRequest(mDataRepeater);
        DialogUtil.dialogloading(getActivity());
    }

    /**
     * Same request as requestAll but without the loading dialog, so a background refresh caused by
     * an event does not block the screen.
     */
    protected void requestAll_noload() {
        mDataManager = new DataManager(getActivity(), this, getTAG());
        HashMap<String, String> params = new HashMap<String, String>();
        mDataRepeater = new DataRepeater("/orders" + StringUtil.get_user_order(getArguments().getString("type"), index));
        mDataRepeater.setRequestTag("/orders");
        mDataRepeater.setIsAuth(false);
        mDataManager.sendRequest(mDataRepeater);

    }

    public String getTAG() {
        return TAG;
    }

    private void initdata() {
        mAdapter = new MyorderAdapter(getActivity(), R.layout.item_my_order, mOrders);
        mlistview.setAdapter(mAdapter);
    }

    private void initListener() {
        mpulllistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting index to 1 makes the reply replace the list, and mode BOTH turns
                // pull-up back on after an empty page has switched it off.
                index = 1;
                mpulllistview.setMode(PullToRefreshBase.Mode.BOTH);
                requestAll();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up sends the current index, which has already moved past the last page
                // loaded.
                requestAll();
            }
        });
        mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                // The row position is lowered by one before the adapter is read, so position 1
                // opens the adapter's first order.
                intent.putExtra("state", mAdapter.getItem(position - 1).getStatus());
                intent.putExtra("orderid", mAdapter.getItem(position - 1).getOrderid());
                intent.putExtra("orderitem", mAdapter.getItem(position - 1));
                getActivity().startActivity(intent);
            }
        });
    }

    private void initviews() {
        mpulllistview = (PullToRefreshListView) findViewById(R.id.list);
        mpulllistview.setMode(PullToRefreshBase.Mode.BOTH);
        mlistview = mpulllistview.getRefreshableView();
        mpulllistview.setEmptyView(mEmptyView);


    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Every reply ends here, whether it was an order page or a payment request, and successful or
     * not.
     */
    @Override
    public void requestDone(DataRepeater rpt) {
        if (rpt.getIsResponseSuccess()) {
            // Any successful response that arrives while index is 1 clears the rows first,
            // whatever its tag; a failed one keeps the rows shown.
            if (index == 1) {
                mAdapter.clear();
            }
            if (rpt.getRequestTag().equals("/payments")) {
                try {
                    PaymentsModel data = ParseUtils.parseJson(rpt.getResponseValue(), new TypeToken<PaymentsModel>() {
                    }.getType());
                    if (data != null) {
                        Intent intent = new Intent();
                        String packageName = getActivity().getPackageName();
                        // The target activity's name is built from the app's own package name, so
                        // for a package p it is p.wxapi.WXPayEntryActivity. The charge goes under
                        // the extra key written here.
                        ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                        intent.setComponent(componentName);
                        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data.getPayments().getCharge());
                        // REQUEST_CODE_PAYMENT routes the payment result to onActivityResult.
                        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
                    }
                } catch (Exception e) {
                    AppException.newException(AppException.ERR_TYPE.DATA, e).toastErr();
                }
            } else {
                try {
                    JSONObject jo = new JSONObject(rpt.getResponseValue());
                    List<OrderModel> newsOrders = null;
                    // The reply has to be an object whose orders field holds a JSON object with a
                    // lists array. If a field is missing, a JSONException is thrown and
                    // AppException reports it.
                    JSONObject data = new JSONObject(jo.getString("orders"));
                    newsOrders = ParseUtils.parseJson(data.getString("lists"), new TypeToken<List<OrderModel>>() {
                    }.getType());
                    if (!CollectionUtil.isEmpty(newsOrders)) {
                        mAdapter.addAll(newsOrders);
                        // index advances only after a non-empty page, so an empty or failed reply
                        // leaves the next pull-up asking for the same index.
                        index++;
                    } else {
                        mpulllistview.onRefreshComplete();
                        // An empty page leaves only pull-from-start enabled, which stops further
                        // pull-up loads until a pull-down or an event sets BOTH again.
                        mpulllistview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        // The empty message appears only when the very first page is empty. Any
                        // type other than all, notpay or notreceive gets the last message.
                        if (index == 1) {
                            if (getArguments().getString("type").equals("all")) {
                                setEmptyViewNoData("您还没有订单,赶快去逛逛吧~", R.drawable.order_null);
                            } else if (getArguments().getString("type").equals("notpay")) {
                                setEmptyViewNoData("您还没有待支付的订单,赶快去逛逛吧~", R.drawable.order_null);
                            } else if (getArguments().getString("type").equals("notreceive")) {
                                setEmptyViewNoData("您还没有待收货的订单,赶快去逛逛吧~", R.drawable.order_null);
                            } else {
                                setEmptyViewNoData("您还没有待评价的订单,赶快去逛逛吧~", R.drawable.order_null);
                            }
                        }
                    }
                } catch (Exception e) {
                    AppException.newException(AppException.ERR_TYPE.DATA, e).toastErr();
                }
            }
        } else {
            MisiHelper.toast("网络错误");
        }
        // The loading dialog and the refresh spinner are dismissed after every reply, success or
        // failure.
        DialogUtil.dialogloadingmiss();
        mpulllistview.onRefreshComplete();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // All five conditions must hold. Because isPrepared becomes true in onCreateView, a
        // fragment whose views were built never sets the flag here.
        if (isVisible() && !isPrepared && isVisibleToUser && !mHasLoadedOnce && mAdapter.getCount() == 0) {
            mHasLoadedOnce = true;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Marks the fragment as visible before the base class handles the activity being created.
        setUserVisibleHint(true);
        super.onActivityCreated(savedInstanceState);
    }

    public void onEvent(Object defaultEvent) {
        // Acts only on an event whose string form is "orderchanged". It resets paging and reloads
        // the list without a loading dialog.
        if (defaultEvent.toString().equals("orderchanged")) {
            index = 1;
            mpulllistview.setMode(PullToRefreshBase.Mode.BOTH);
            requestAll_noload();
        }
    }


    public void onEvent(OrderModel item) {
        // Every registered instance receives the posted order, and only one whose menu is visible
        // sends the payment request, so a single tap does not send several requests.
        if (isMenuVisible()) {
            mDataManager = new DataManager(getActivity(), this, getTAG());
            HashMap<String, String> params = new HashMap<String, String>();
            // The payment URL is built from the order id and that order's pay channel.
            mDataRepeater = new DataRepeater("/payments" + StringUtil.get_payment(item.getOrderid(), item.getPay_channel()));
            mDataRepeater.setRequestTag("/payments");
            mDataRepeater.setIsAuth(false);
            mDataManager.sendRequest(mDataRepeater);
            DialogUtil.dialogloading(getActivity());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, so the fragment receives no more events
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_CODE_PAYMENT){
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg");
                // The three extras are joined into one string, so a missing one shows up as "null"
                // in the toast.
                MisiHelper.toast(result+errorMsg+extraMsg);

            }
        }
    }
}
