/*
 * Binds each OrderModel to one row of the order list: it fills in the order number, item count and
 * total, shows up to three cover images, and picks the status label, its colour and which action
 * views are visible from the order's status string. The status string is mapped through the nested
 * enum by name, so it has to match a constant name exactly. Tapping a row's pay view posts that
 * row's OrderModel on the default EventBus, where the order list fragment receives it and starts a
 * payment request. The adapter sends no request itself.
 */
package com.weldarix.vshop.ui.order;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.weldarix.vshop.R;
import com.weldarix.vshop.model.OrderModel;
import com.weldarix.vshop.util.MisiHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Registers itself as the click listener for each row's state button, while the pay view gets its
 * own per-row listener in convert.
 */
public class MyorderAdapter extends QuickAdapter<OrderModel> implements View.OnClickListener {

    /**
     * Kept to read string and colour resources while rows are bound.
     */
    private Context mContext;

    public MyorderAdapter(Context context, int layoutResId, List<OrderModel> data) {
        super(context, layoutResId, data);
        mContext = context;
    }

    /**
     * QuickAdapter calls this for every row it shows, including recycled rows, so the visibility
     * of the images and action views is set again for each order here rather than left to the
     * layout defaults.
     */
    @Override
    protected void convert(BaseAdapterHelper helper, final OrderModel item) {
        helper.setOnClickListener(R.id.state_button, this);
        // The anonymous listener captures this row's final item, so a pay tap posts the order
        // shown in that row and not whichever order was bound last.
        helper.setOnClickListener(R.id.pay, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(item);
            }
        });

        // Holds the order bound most recently, which onClick reads to show an order id.
        tempItem = item;
        TextView pay = (TextView) helper.getView().findViewById(R.id.pay);
        TextView state = (TextView) helper.getView().findViewById(R.id.order_state);
        TextView state_button = (TextView) helper.getView().findViewById(R.id.state_button);
        TextView send = (TextView) helper.getView().findViewById(R.id.send);
        TextView comment = (TextView) helper.getView().findViewById(R.id.comment);
        // The item count is turned into a string before formatting, so the items_anount resource
        // receives a string argument; an order with 3 items is formatted with "3". The total is
        // passed to pay_all as it comes from the model.
        helper.setText(R.id.order_num, item.getOrderid())
                .setText(R.id.items_amount, String.format(mContext.getResources().getString(R.string.items_anount), (String.valueOf(item.getItems_amount()))))
                .setText(R.id.total_pay, String.format(mContext.getString(R.string.pay_all), (item.getTotal_pay())));

        // Up to three images are shown: with none all three views are hidden, and more than three
        // show the first three, so a recycled row keeps nothing of the order it showed before.
        switch (item.getCover_imgs().size()) {
            case 0:
                helper.getView(R.id.image1).setVisibility(View.GONE);
                helper.getView(R.id.image2).setVisibility(View.GONE);
                helper.getView(R.id.image3).setVisibility(View.GONE);
                break;
            case 1:
                helper.setImageUrl(R.id.image1, item.getCover_imgs().get(0));
                helper.getView(R.id.image2).setVisibility(View.GONE);
                helper.getView(R.id.image3).setVisibility(View.GONE);
                helper.getView(R.id.image1).setVisibility(View.VISIBLE);
                break;
            case 2:
                helper.setImageUrl(R.id.image1, item.getCover_imgs().get(0));
                helper.setImageUrl(R.id.image2, item.getCover_imgs().get(1));
                helper.getView(R.id.image3).setVisibility(View.GONE);
                helper.getView(R.id.image1).setVisibility(View.VISIBLE);
                helper.getView(R.id.image2).setVisibility(View.VISIBLE);
                break;
            case 3:
            default:
                helper.getView(R.id.image1).setVisibility(View.VISIBLE);
                helper.getView(R.id.image2).setVisibility(View.VISIBLE);
                helper.getView(R.id.image3).setVisibility(View.VISIBLE);
                helper.setImageUrl(R.id.image1, item.getCover_imgs().get(0));
                helper.setImageUrl(R.id.image2, item.getCover_imgs().get(1));
                helper.setImageUrl(R.id.image3, item.getCover_imgs().get(2));
                break;

        }
        // getStatus relies on Enum.valueOf, so a null status string, or one that does not exactly
        // match a constant name, throws before any status view changes. The paying case has no
        // break and falls into notpay, so both show the same unpaid label and colour, with the pay
        // view shown.
        switch (status.getStatus(item.getStatus())) {
            case paying:
                //待付款
            case notpay:
                state.setText("待支付");
                send.setVisibility(View.GONE);
                comment.setVisibility(View.GONE);
                pay.setVisibility(View.VISIBLE);
                state.setTextColor(mContext.getResources().getColor(R.color.yello));
                // INVISIBLE hides the state button but keeps its space in the row, whereas the
                // other action views use GONE and give up their space.
                state_button.setVisibility(View.INVISIBLE);
                break;
            case paid:
                //已支付
                state.setText("已支付");
                state_button.setVisibility(View.INVISIBLE);
                state.setTextColor(mContext.getResources().getColor(R.color.c9));
                send.setVisibility(View.GONE);
                comment.setVisibility(View.GONE);
                pay.setVisibility(View.GONE);
                break;
            case allocating:
                //分派中
                state.setText("配货中");
                send.setVisibility(View.GONE);
                comment.setVisibility(View.GONE);
                pay.setVisibility(View.GONE);
                state_button.setVisibility(View.INVISIBLE);
                state.setTextColor(mContext.getResources().getColor(R.color.yello));
                break;
            case allocated:
                //分派完成
                state.setText("配货完成");
                send.setVisibility(View.GONE);
                comment.setVisibility(View.GONE);
                pay.setVisibility(View.GONE);
                state_button.setVisibility(View.INVISIBLE);
                state.setTextColor(mContext.getResources().getColor(R.color.yello));
                break;

            case dispatching:
                //发货中
                state.setText("发货中");
                send.setVisibility(View.GONE);
                comment.setVisibility(View.GONE);
                pay.setVisibility(View.GONE);
                state_button.setVisibility(View.INVISIBLE);
                state.setTextColor(mContext.getResources().getColor(R.color.yello));
                break;
            case dispatched:
                //已发货
                state.setText("已发货");
                send.setVisibility(View.GONE);
                comment.setVisibility(View.GONE);
                pay.setVisibility(View.GONE);
                state_button.setVisibility(View.INVISIBLE);
                state.setTextColor(mContext.getResources().getColor(R.color.yello));
                break;
            case shipping:
                //运送中
                state.setText("运送中");
                // From shipping through delivering the send view is shown; delivered then hides it
                // and shows the comment view instead.
                send.setVisibility(View.VISIBLE);
                comment.setVisibility(View.GONE);
                pay.setVisibility(View.GONE);
                state_button.setVisibility(View.INVISIBLE);
                state.setTextColor(mContext.getResources().getColor(R.color.yello));

                break;
            case shipped:
                //已到仓
                state.setText("已到仓");
                send.setVisibility(View.VISIBLE);
                comment.setVisibility(View.GONE);
                pay.setVisibility(View.GONE);
                state.setTextColor(mContext.getResources().getColor(R.color.yello));
                break;
            case delivering:
                //派送中
                state.setText("派送中");
                send.setVisibility(View.VISIBLE);
                comment.setVisibility(View.GONE);
                pay.setVisibility(View.GONE);
                state.setTextColor(mContext.getResources().getColor(R.color.yello));
                break;
            case delivered:
                //已收货
                state.setText("已收货");
                send.setVisibility(View.GONE);
                // Delivered is the only status that shows the comment view.
                comment.setVisibility(View.VISIBLE);
                pay.setVisibility(View.GONE);
                state.setTextColor(mContext.getResources().getColor(R.color.c9));
                break;
            case finished:
                //已完成
                state.setText("已完成");
                send.setVisibility(View.GONE);
                comment.setVisibility(View.GONE);
                pay.setVisibility(View.GONE);
                state.setTextColor(mContext.getResources().getColor(R.color.c9));
                break;
            case returning:
                //退货处理中
                state.setText("退货处理中");
                send.setVisibility(View.GONE);
                comment.setVisibility(View.GONE);
                pay.setVisibility(View.GONE);
                // The returning and refunding states use colour c8, closed uses c4, and the
                // finished or completed states use c9.
                state.setTextColor(mContext.getResources().getColor(R.color.c8));
                break;
            case returned:
                //退货完成
                state.setText("退货完成");
                send.setVisibility(View.GONE);
                comment.setVisibility(View.GONE);
                pay.setVisibility(View.GONE);
                state.setTextColor(mContext.getResources().getColor(R.color.c9));
                break;
            case refunding:
                //退款处理中
                state.setText("退款处理中");
                send.setVisibility(View.GONE);
                comment.setVisibility(View.GONE);
                pay.setVisibility(View.GONE);
                state_button.setVisibility(View.INVISIBLE);
                state.setTextColor(mContext.getResources().getColor(R.color.c8));
                break;
            case refunded:
                //退款完成
                state.setText("退款完成");
                send.setVisibility(View.GONE);
                comment.setVisibility(View.GONE);
                pay.setVisibility(View.GONE);
                state.setTextColor(mContext.getResources().getColor(R.color.c9));
                break;
            case closed:
                //交易关闭
                state.setText("交易关闭");
                send.setVisibility(View.GONE);
                comment.setVisibility(View.GONE);
                pay.setVisibility(View.GONE);
                state_button.setVisibility(View.INVISIBLE);
                state.setTextColor(mContext.getResources().getColor(R.color.c4));
                break;
        }
    }

    private OrderModel tempItem;


    /**
     * Only a view whose id is pay reaches the toast. The state button registered in convert has a
     * different id, so its clicks match no case and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay:
                // Shows the id of the order bound most recently, not an order looked up from the
                // clicked view.
                MisiHelper.toast(tempItem.getOrderid());
                break;
        }
    }

    /**
     * Each constant name matches a status string carried by OrderModel. Lookup is by name, so the
     * order of declaration has no effect on binding.
     */
    public enum status {

        /**
         * 待支付
         */
        notpay,
        /**
         * 待支付（支付中）
         */
        paying,
        /**
         * 已支付
         */
        paid,
        /**
         * 分派中
         */
        allocating,
        /**
         * 分派完成
         */
        allocated,
        /**
         * 发货中
         */
        dispatching,
        /**
         * 已发货
         */
        dispatched,
        /**
         * 运送中
         */
        shipping,
        /**
         * 已到仓
         */
        shipped,
        /**
         * 派送中
         */
        delivering,
        /**
         * 已收货
         */
        delivered,
        /**
         * 已完成
         */
        finished,
        /**
         * 退货处理中
         */
        returning,
        /**
         * 退货完成
         */
        returned,
        /**
         * 退款处理中
         */
        refunding,
        /**
         * 退款完成
         */
        refunded,
        /**
         * 交易关闭
         */
        closed;

        /**
         * A thin wrapper over valueOf: "shipped" returns shipped, and a string with other casing,
         * such as "Shipped", throws IllegalArgumentException.
         */
        public static status getStatus(String orderstatus) {
            return status.valueOf(orderstatus);
        }
    }

}
