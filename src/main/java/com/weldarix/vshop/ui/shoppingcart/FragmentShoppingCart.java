/*
 * Shows the signed-in user's shopping cart, kept in a local database keyed by the user's hashid,
 * and lets the user check rows, delete them and submit the checked ones for order preparation.
 * list holds the rows loaded from the database, and the adapter is refilled from it on each
 * reload. updatePayMoney walks both in step to total the checked rows into all and count, and the
 * submit request then sends those totals. Row toggles, quantity changes, a "change" string and
 * payment completion arrive as EventBus events, registered once in onCreateView and dropped in
 * onDestroy. The preparation reply either opens order confirmation with the submitted rows or
 * rewrites the cart and reloads it.
 */
package com.weldarix.vshop.ui.shoppingcart;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.weldarix.vshop.R;
import com.weldarix.vshop.StackFragment;
import com.weldarix.vshop.dao.ShoppingCart;
import com.weldarix.vshop.dao.ShoppingCartDaoHelper;
import com.weldarix.vshop.datacenter.DataManager;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.event.OrderPayState;
import com.weldarix.vshop.model.orderPrepareModel;
import com.weldarix.vshop.model.userModel;
import com.weldarix.vshop.ui.common.productdetail.ProductDetailActivity;
import com.weldarix.vshop.ui.order.ConfirmOrderActivity;
import com.weldarix.vshop.util.CacheHelper;
import com.weldarix.vshop.util.DialogUtil;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.util.ParseUtils;
import com.weldarix.vshop.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentShoppingCart extends StackFragment implements View.OnClickListener, DataManager.ResponseListener {
    private static final String TAG = "FragmentShoppingCart";
    private RelativeLayout footview;
    private ListView buy_product_list;
    private ShoppingCartAdapter mAapter;
    private TextView pay, allmoney;
    private TextView delete;
    /**
     * Rows of the current user's cart; every reload reassigns it and then clears and refills the
     * adapter from it, so both hold the same rows in the same order.
     */
    private List<ShoppingCart> list = new ArrayList<>();
    private userModel user;
    private CheckBox checkall;
    /**
     * Working flag for checkallstate, which sets it back to true after each use.
     */
    private Boolean ischeckall = false;
    /**
     * Checked total price, recomputed from zero by updatePayMoney and sent as the order total by
     * requestpreparations.
     */
    Double all = 0.0;
    /**
     * Checked total quantity, the sum of the counts rather than the number of rows.
     */
    int count = 0;
    private TextView allmoneyfoot;
    private DataManager mDataManager;
    private DataRepeater mDataRepeater;
    private List<ShoppingCart> finallist; //将要购买的list
    private TextView emptyView;

    @Override
    public void onResume() {
        super.onResume();
        // changedata unchecks the box; checkallstate then sets it again from the freshly loaded
        // rows, so the order matters.
        changedata();//changes made on other screens are stored: show them
        checkallstate();//检查购物车中选择的商品
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration, views, listeners and data are set up once: a view made again from the kept
        // content would add its footer a second time.
        if (mContentView == null) {

            setContentView(R.layout.layout_fragment_shoppingcart, false);
            EventBus.getDefault().register(this);
            initviews();
            initListener();
            initdata();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    //付款完成——>清楚购物车
    public void onEvent(OrderPayState event) {
        // Deletes by id only the rows sent in the last submit, then reloads whatever the cart
        // still holds.
        list.clear();
        for (int i = 0; i < finallist.size(); i++) {
            ShoppingCartDaoHelper.getInstance().deleteData(finallist.get(i).getId());
        }

        mAapter.clear();
        list = ShoppingCartDaoHelper.getInstance().getDataByKey(user.getDetial().getHashid());//保险起见再取一次
        mAapter.addAll(ShoppingCartDaoHelper.getInstance().getDataByKey(user.getDetial().getHashid()));//重新填充数据
        updatePayMoney();//根据选择的商品，刷新总价和商品总数
        checkall.setChecked(false);
    }


    private void initdata() {
        // The cached user's hashid is the key for every cart query in this class.
        user = (userModel) CacheHelper.openObject("user_info", true);
        list = ShoppingCartDaoHelper.getInstance().getDataByKey(user.getDetial().getHashid());//从数据库取得当前用户的购物车商品
        mAapter = new ShoppingCartAdapter(getActivity(), R.layout.item_shopping_cart, list);
        // The footer is added before setAdapter and marked not selectable, so it shows the total
        // without counting as a clickable item.
        buy_product_list.addFooterView(footview, null, false);
        buy_product_list.setAdapter(mAapter);
        setemptystate();
        buy_product_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                // A position maps straight to an adapter item; the footer is not selectable, so
                // its position does not take this path.
                intent.putExtra("hashid", mAapter.getItem(position).getHashid());
                getActivity().startActivity(intent);
            }
        });
        updatePayMoney();
    }


    private void updatePayMoney() {
        // For example, checked rows priced 12.5 × 2 and 3 × 1 give all = 28.0 and count = 3, so
        // the button reads 结算(3).
        all = 0.0;
        count = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getIschecked()) {
                // The checked flag is read from list but price and count from the adapter, so both
                // must hold the same rows at the same indexes.
                all = all + mAapter.getItem(i).getPrice() * mAapter.getItem(i).getCount();
                count = count + mAapter.getItem(i).getCount();
            }
        }
        pay.setText("结算(" + count + ")");
        allmoneyfoot.setText(String.format(getString(R.string.pay_money), MisiHelper.DotDouble(all)));
        allmoney.setText(String.format(getString(R.string.pay_money), MisiHelper.DotDouble(all)));
    }

    private void checkallstate() {
        // Any unchecked row leaves the box unchecked. With an empty list the loop is skipped and
        // the box takes the flag's current value.
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).getIschecked()) {
                ischeckall = false;
                break;
            }
        }
        checkall.setChecked(ischeckall);
        ischeckall = true;
    }

    private void initListener() {
        pay.setOnClickListener(this);
        checkall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is only set on the rows in memory here. It is not written to the
                // database, so the next reload in changedata reads the stored flags.
                if (checkall.isChecked()) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setIschecked(true);
                    }
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setIschecked(false);
                    }
                }
                mAapter.notifyDataSetChanged();
                updatePayMoney();
            }
        });
        delete.setOnClickListener(this);
    }

    private void initviews() {
        buy_product_list = (ListView) findViewById(R.id.buy_product_list);
        pay = (TextView) findViewById(R.id.pay);
        allmoney = (TextView) findViewById(R.id.allmoney);
        delete = (TextView) findViewById(R.id.delete);
        footview = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_productlist_foot, null);
        checkall = (CheckBox) findViewById(R.id.checkall);
        allmoneyfoot = (TextView) footview.findViewById(R.id.pay_all);
        emptyView = (TextView) findViewById(R.id.text_detail);
        buy_product_list.setEmptyView(emptyView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete:
                // Each checked row is removed from the database first; the list is then reloaded
                // rather than edited in place.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getIschecked()) {
                        ShoppingCartDaoHelper.getInstance().deleteList(list.get(i));
                    }
                }
                list = ShoppingCartDaoHelper.getInstance().getDataByKey(user.getDetial().getHashid());
                mAapter.clear();
                mAapter.addAll(list);
                setemptystate();
                updatePayMoney();
                break;
            case R.id.pay:

                // Only checked rows go to preparation; an empty selection stops with a toast and
                // sends no request.
                List<ShoppingCart> temp = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getIschecked()) {
                        temp.add(list.get(i));
                    }
                }
                if (temp.size() == 0) {
                    MisiHelper.toast_custom("没有选择任何商品", R.drawable.emotion_wrong);
                    return;
                }
                requestpreparations(temp);

                break;
        }
    }

    private void setemptystate() {
        if (list.size() == 0) {
            checkall.setChecked(false);
        }
    }


    /*提交确认订单信息*/
    private void requestpreparations(List<ShoppingCart> temp) {
        DecimalFormat df = new DecimalFormat("#0.00");
        mDataManager = new DataManager(getActivity(), this, getTAG());
        HashMap<String, String> args = new HashMap<String, String>();
        // The query carries the selected rows, their row count, the total quantity and the total
        // price, with the price formatted by df to two decimals, for example 28.0 becomes "28.00".
        mDataRepeater = new DataRepeater("/orders/preparations" + StringUtil.get_user_order_prepare(temp, String.valueOf(temp.size()), String.valueOf(count), df.format(all)));
        mDataRepeater.setRequestTag("/orders/preparations");
        mDataRepeater.setIsAuth(false);
        mDataManager.sendRequest(mDataRepeater);
        DialogUtil.dialogloading(getActivity());
        // Kept for requestDone and for the payment event, which both use the rows from the latest
        // submit.
        finallist = temp;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(Object event) {
        // Only a posted string equal to "change" triggers a recompute of the totals.
        if (event.toString().equals("change")) {
            updatePayMoney();//定点刷新Total价格
        }
    }

    //更新购物车中商品数量
    public void onEvent(ShoppingCartAdapter.ChangeData event) {
        // Only the quantity in memory changes here; the totals stay as they are until
        // updatePayMoney runs again.
        list.get(event.getPosition()).setCount(event.getCount());
    }

    /**
     * Toggles one item. The new state is saved to the database, on the first row stored under the
     * item's hashid. Only the cart on screen toggles it: the rows are shared with any
     * cart opened under it.
     */
    public void onEvent(ShoppingCart item) {
        if (!isResumed()) {
            return;
        }
        if (item.getIschecked()) {
            item.setIschecked(false);
        } else {
            item.setIschecked(true);
        }
        ShoppingCart temp = (ShoppingCart) ShoppingCartDaoHelper.getInstance().getDataByHash(item.getHashid()).get(0);
        temp.setIschecked(item.getIschecked());
        ShoppingCartDaoHelper.getInstance().addData(temp);
        mAapter.notifyDataSetChanged();
        checkallstate();
        updatePayMoney();
    }

    public String getTAG() {
        return TAG;
    }

    @Override
    public void requestDone(DataRepeater rpt) {
        DialogUtil.dialogloadingmiss();
        if (rpt.getIsResponseSuccess()) {
            orderPrepareModel prepareModel = ParseUtils.parseJson(rpt.getResponseValue(),
                    new TypeToken<orderPrepareModel>() {
                    }.getType());
            if (prepareModel != null) {
                // With no removals and no updates the cart matches the server, so the confirmation
                // screen opens with the server details and the submitted rows.
                if (prepareModel.getPreparations().getNeed_removes() == 0 && prepareModel.getPreparations().getNeed_updates() == 0) {

                    try {
                        Intent intent = new Intent(getActivity(), ConfirmOrderActivity.class);
                        intent.putExtra("ordetails", prepareModel.getPreparations().getDetails());
                        intent.putExtra("goods", (Serializable) finallist);
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                } else {
                    /*2.去掉多余的，更新更改过的*/
                    checkall.setChecked(false);
                    if (prepareModel.getPreparations().getUpdates().size() != 0) {
                        for (int i = 0; i < prepareModel.getPreparations().getUpdates().size(); i += 1) {
                            // Each update is applied to the first stored row with that hashid. A
                            // row that is missing or whose amount or price fails to parse is
                            // skipped, and the loop goes on.
                            List<ShoppingCart> cartTemp = ShoppingCartDaoHelper.getInstance().getDataByHash(prepareModel.getPreparations().getUpdates().get(i).getHashid());
                            /*截取，再进行项目更改*/
                            try {

                                orderPrepareModel.PreparationsEntity.UpdatesEntity up = prepareModel.getPreparations().getUpdates().get(i);
                                cartTemp.get(0).setCount(Integer.parseInt(up.getAmount()));
                                // Updated rows come back checked, so the user can submit them
                                // again at once.
                                cartTemp.get(0).setIschecked(true);//check状态
                                cartTemp.get(0).setAmount_per_user(up.getAmount_per_user());
                                cartTemp.get(0).setCoverimg(up.getCover_img());
                                cartTemp.get(0).setTitle(up.getTitle());
                                cartTemp.get(0).setType(up.getType());
                                cartTemp.get(0).setPrice(Double.parseDouble(up.getPrice()));
                                ShoppingCartDaoHelper.getInstance().addData(cartTemp.get(0));
                                MisiHelper.toast_custom("购物车部分商品信息有了变化,我们为您更新了购物车,请重新提交订单", R.drawable.emotion_sad);
                            } catch (Exception e) {

                            }

                        }
                    }
                    if (prepareModel.getPreparations().getRemoves() != null
                            && prepareModel.getPreparations().getRemoves().size() != 0) {
                        for (int i = 0; i < prepareModel.getPreparations().getRemoves().size(); i += 1) {
                            List<ShoppingCart> cartTemp = ShoppingCartDaoHelper.getInstance().getDataByHash(prepareModel.getPreparations().getRemoves().get(i).getHashid());
                            /*截取，再进行项目更改*/
                            try {
                                // Only the first stored row per removed hashid is deleted.
                                ShoppingCartDaoHelper.getInstance().deleteList(cartTemp.get(0));
                                MisiHelper.toast_custom("购物车部分商品信息有了变化,我们为您更新了购物车,请重新提交订单", R.drawable.emotion_sad);
                            } catch (Exception e) {

                            }
                        }
                    }
                    /*3.刷新数据*/
                    list = ShoppingCartDaoHelper.getInstance().getDataByKey(user.getDetial().getHashid());
                    // After the database has changed, the adapter is refilled from the new list
                    // and the totals are recomputed.
                    mAapter.clear();
                    mAapter.addAll(list);
                    setemptystate();
                    updatePayMoney();

                }
            }
        }

    }

    /**
     * Reloads the cart, unchecks the box and recomputes the totals.
     */
    public void changedata() {
        // Called from onResume before checkallstate, so the box it unchecks is set again straight
        // away from the stored flags.
        list = ShoppingCartDaoHelper.getInstance().getDataByKey(user.getDetial().getHashid());
        mAapter.clear();
        mAapter.addAll(list);
        checkall.setChecked(false);
        updatePayMoney();
    }

}
