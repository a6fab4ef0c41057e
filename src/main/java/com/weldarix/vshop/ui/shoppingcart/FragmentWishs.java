/*
 * Shows the user's wishlist as a pull-to-refresh list loaded page by page, where rows can be
 * checked, deleted in a batch or by long press, and added to the cart. Each request goes through a
 * new DataManager and DataRepeater, and each reply comes back to requestDone, which uses the
 * request tag to tell a delete from a page load. The field index holds the next page number and
 * canloadmore gates loading on scroll. Check state is kept on each goodsModel, and checkallstate
 * keeps the "check all" box in step with it.
 */
package com.weldarix.vshop.ui.shoppingcart;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weldarix.vshop.R;
import com.weldarix.vshop.StackFragment;
import com.weldarix.vshop.datacenter.DataManager;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.event.ChangeHomeEvent;
import com.weldarix.vshop.model.goodsModel;
import com.weldarix.vshop.model.userModel;
import com.weldarix.vshop.util.CacheHelper;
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
import java.util.Map;

import org.json.JSONObject;

public class FragmentWishs extends StackFragment implements DataManager.ResponseListener, DialogUtil.OnCommonDialogClickListener, AbsListView.OnScrollListener, View.OnClickListener {
    /**
     * Passed, through getTAG, to each DataManager built here.
     */
    public static final String TAG = "StackFragment";

    private PullToRefreshListView wish_product_list;
    private DataManager mDataManager;
    private DataRepeater mDataRepeater;
    private CheckBox checkall;
    private TextView delete, add_cart;
    private userModel user;
    private WishesAdapter mAapter;
    /**
     * Next page to request. It is raised only after a non-empty page and set back to 1 on
     * pull-down or after a delete. While it is 1, pull-up and scroll loading send nothing.
     */
    private int index = 1;
    private TextView emptyView;

    /**
     * Scratch flag for checkallstate. It is set false at the first unchecked row and always put
     * back to true afterwards.
     */
    private Boolean ischeckall = true;
    /**
     * Turns false when a page comes back empty or the adapter holds fewer than 10 rows, and
     * onScroll loads more only while it is true.
     */
    private Boolean canloadmore = true;
    /**
     * Row picked by long press, kept until the dialog's left button confirms its deletion.
     */
    private goodsModel deletegoods;

    @Override
    public View onCreateView(LayoutInflater inflater,
                                @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views, listeners and the adapter are set up only while mContentView is null, so a reused
        // content view keeps them, while requestfirst still runs on every call and reloads the
        // current page.
        if (mContentView == null) {
            setContentView(R.layout.layout_fragment_shoppingcartwishs, false);
            initviews();
            initListener();
            initdata();
        }
        requestfirst();
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    /**
     * Reads the cached user, builds the request for page index without auth, sends it and shows
     * the loading dialog. The reply reaches requestDone under the plain "/users/wishlists" tag.
     */
    private void requestfirst() {
        user = (userModel) CacheHelper.openObject("user_info", true);
        mDataManager = new DataManager(getActivity(), this, getTAG());
        Map<String, Object> params = new HashMap<>();
        // Only the URL carries the page query. The tag stays fixed so requestDone matches a reply
        // from any page.
        mDataRepeater = new DataRepeater("/users/wishlists" + StringUtil.get_user_whishes(index));
        mDataRepeater.setRequestTag("/users/wishlists");
        mDataRepeater.setIsAuth(false);
        mDataManager.sendRequest(mDataRepeater);
        DialogUtil.dialogloading(getActivity());
    }

    private void initdata() {
        mAapter = new WishesAdapter(getActivity(), R.layout.item_shopping_cart);
        wish_product_list.setAdapter(mAapter);

    }


    private void initListener() {
        add_cart.setOnClickListener(this);
        checkall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the box's new state onto every loaded row, then redraws the rows.
                if (checkall.isChecked()) {

                    for (int i = 0; i < mAapter.getCount(); i++) {
                        mAapter.getItem(i).setIschecked(true);

                    }

                } else {

                    for (int i = 0; i < mAapter.getCount(); i++) {
                        mAapter.getItem(i).setIschecked(false);
                    }

                }
                mAapter.notifyDataSetChanged();
                updateCheck();
            }
        });

        ListView lv = wish_product_list.getRefreshableView();
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The parent's getItemAtPosition is used because the list's positions count any
                // header rows. Returning true consumes the long press, so the row's check does not
                // also toggle.
                deletegoods = (goodsModel) parent.getItemAtPosition(position);
                DialogUtil.showCommonDialog(getActivity(), "是否确认删除", FragmentWishs.this);

                return true;
            }
        });

        wish_product_list
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        goodsModel goodsModel = (goodsModel) parent.getItemAtPosition(position);
                        // Toggles the row's own flag, then checkallstate brings the header box in
                        // line.
                        if (goodsModel.getIschecked()) {
                            goodsModel.setIschecked(false);
                        } else {
                            goodsModel.setIschecked(true);
                        }

                        mAapter.notifyDataSetChanged();
                        checkallstate();

                    }
                });
        wish_product_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 1 with both pull directions on, so requestDone clears
                // the adapter before adding the fresh page.
                canloadmore = true;
                index = 1;
                wish_product_list.setMode(PullToRefreshBase.Mode.BOTH);
                requestfirst();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up sends a request only once a first page has been loaded.
                if (index != 1) {
                    requestfirst();
                }

            }


        });

        wish_product_list.setOnScrollListener(this);
    }

    /**
     * Sets the header box to checked only when every row is checked. For rows [checked, unchecked]
     * it becomes unchecked, and an empty adapter leaves it checked.
     */
    private void checkallstate() {
        for (int i = 0; i < mAapter.getCount(); i++) {
            if (!mAapter.getItem(i).getIschecked()) {
                ischeckall = false;
                break;
            }
        }
        checkall.setChecked(ischeckall);
        // Restored so the next call starts from "all checked".
        ischeckall = true;
    }

    private void updateCheck() {


    }

    public String getTAG() {
        return TAG;
    }

    private void initviews() {
        wish_product_list = (PullToRefreshListView) findViewById(R.id.wish_product_list);
        // BOTH enables pull-down refresh and pull-up loading. requestDone drops to PULL_FROM_START
        // when no rows are left to load.
        wish_product_list.setMode(PullToRefreshBase.Mode.BOTH);
        checkall = (CheckBox) findViewById(R.id.checkall);
        delete = (TextView) findViewById(R.id.delete);
        add_cart = (TextView) findViewById(R.id.add_cart);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ChangeHomeEvent is posted at once, without waiting for the delete reply.
                requestdelete();
                EventBus.getDefault().post(ChangeHomeEvent.CHANGE_HOME_EVENT);

            }
        });
        emptyView = (TextView) findViewById(R.id.text_detail);
        wish_product_list.setEmptyView(emptyView);
    }

    /**
     * Gathers the checked rows in adapter order and hands them to the batch delete.
     */
    private void requestdelete() {
        List<goodsModel> temp = new ArrayList<>();
        for (int i = 0; i < mAapter.getCount(); i++) {
            if (mAapter.getItem(i).getIschecked()) {
                temp.add(mAapter.getItem(i));
            }

        }
        requestdelete(temp);
    }

    private void requestdelete(List<goodsModel> temp) {
        // An empty selection sends no request and shows no loading dialog.
        if (temp.size() != 0) {
            mDataManager = new DataManager(getActivity(), this, getTAG());
            Map<String, Object> params = new HashMap<>();
            // The ids of the chosen rows go into the query through get_user_whishes_batch, and the
            // request is sent with the "delete" method.
            mDataRepeater = new DataRepeater("/users/wishlists/batches" + StringUtil.get_user_whishes_batch(temp));
            mDataRepeater.setRequestTag("/users/wishlists/batches");
            mDataRepeater.setIsAuth(false);
            mDataRepeater.setMethod("delete");
            mDataManager.sendRequest(mDataRepeater);

            DialogUtil.dialogloading(getActivity());
        }
    }

    @Override
    public void requestDone(DataRepeater rpt) {
        DialogUtil.dialogloadingmiss();
        // A failed reply leaves the rows as they are and only ends the refresh below.
        if (rpt.getIsResponseSuccess()) {
            // A successful reply while index is 1 clears the list first; a failed one keeps the
            // rows shown.
            if (index == 1) {
                mAapter.clear();
            }
            if (rpt.getRequestTag().equals("/users/wishlists/batches")) {
                // After a delete, the list reloads from page 1 with paging on again. checkempty runs
                // before that reply arrives, so it sees the list as it stands now.
                index = 1;
                canloadmore = true;
                wish_product_list.setMode(PullToRefreshBase.Mode.BOTH);
                requestfirst();
                MisiHelper.toast_custom(rpt.getResponseValue(), R.drawable.emotion_right);
                checkempty();
            } else {
                try {
                    // "wishlists" is read as a string and parsed again, then its "lists" array is
                    // turned into goodsModel rows through the Gson type token.
                    JSONObject jo = new JSONObject(rpt.getResponseValue());
                    List<goodsModel> goodsModels = ParseUtils.parseJson(new JSONObject(jo.getString("wishlists")).getString("lists"), new TypeToken<List<goodsModel>>() {
                    }.getType());
                    if (!CollectionUtil.isEmpty(goodsModels)) {
                        // Only a non-empty page moves the page number on.
                        index++;
                        mAapter.addAll(goodsModels);
                        checkall.setChecked(false);
                        // This counts all rows in the adapter, not the page size. A first page of
                        // 7 gives 7 < 10 and stops paging, while pages of 10 and then 3 give 13,
                        // so paging goes on until a page comes back empty.
                        if (mAapter.getCount() < 10) {
                            canloadmore = false;
                        }
                    } else {
                        if (index == 1) {


                        }

                        // Nothing more to load, so pull-up is switched off and only pull-down
                        // refresh remains.
                        canloadmore = false;
                        wish_product_list.onRefreshComplete();
                        wish_product_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                    }
                } catch (Exception e) {
                    // A parse failure is shown as a toast. On page 1 the adapter has already been
                    // cleared by then, so the list shows empty.
                    AppException.newException(AppException.ERR_TYPE.DATA, e).toastErr();
                }
            }
        }

        DialogUtil.dialogloadingmiss();
        // Ends the pull indicator whether the reply succeeded or not.
        wish_product_list.onRefreshComplete();
    }

    /**
     * Shows the no-data view when no rows remain, and always unchecks the header box.
     */
    private void checkempty() {
        if (mAapter.getCount() == 0) {
            setEmptyViewNoData("", R.drawable.emotion_right);
        }
        checkall.setChecked(false);
    }


    /**
     * The left dialog button confirms the long-press deletion as a one-row batch, then posts
     * ChangeHomeEvent.
     */
    @Override
    public void onLeftClick() {
        List<goodsModel> temp = new ArrayList<>();
        temp.add(deletegoods);
        requestdelete(temp);
        EventBus.getDefault().post(ChangeHomeEvent.CHANGE_HOME_EVENT);
    }

    @Override
    public void onRightClick() {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last visible row is at most one short of the end. For example, first 5,
        // visible 6 and total 12 gives 11 >= 11. An empty list never counts.
        boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount - 1
                && totalItemCount > 0;
        if (canloadmore && loadMore) {
            // Scroll loading waits until page 1 has arrived, the same gate as pull-up.
            if (index != 1) {
                wish_product_list.setPullUpToRefreshing(wish_product_list);
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.add_cart:
                boolean added = false;
                // Goes through every loaded row, and each checked row is either unchecked or added
                // to the cart.
                for (int i = 0; i < mAapter.getCount(); i++) {
                    if (mAapter.getItem(i).getIschecked()) {
                        // items with is_product == 1 are unchecked instead of added to the cart
                        if (mAapter.getItem(i).getIs_product() == 1) {
                            mAapter.getItem(i).setIschecked(false);
                        } else {
                            MisiHelper.addcart(getActivity(), mAapter.getItem(i));
                            added = true;
                        }
                    }
                }
                mAapter.notifyDataSetChanged();
                // Only said when some row went to the cart.
                if (added) {
                    MisiHelper.toast_custom("成功加入购物车", R.drawable.emotion_right);
                }
                break;
        }
    }

}
