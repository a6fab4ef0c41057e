/*
 * Binds each orderProModel to an order-goods row: title, price with the currency string resource
 * in front, amount with an "x" in front, and a cover image with a default placeholder.
 */
package com.weldarix.vshop.ui.order;

import android.content.Context;
import android.widget.ImageView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.weldarix.vshop.R;
import com.weldarix.vshop.model.orderProModel;
import com.weldarix.vshop.util.ImageLoadUtil;

public class orderProAdapter extends QuickAdapter<orderProModel> {

    public orderProAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    @Override
    protected void convert(BaseAdapterHelper helper, orderProModel item) {
        ImageView imageview = helper.getView(R.id.imageView_recommend);
        // For example, amount "3" shows as "x3", and the price shows as R.string.yang followed by
        // the price text.
        helper.setText(R.id.title, item.getTitle()).setText(R.id.price, context.getString(R.string.yang) +item.getPrice()).setText(R.id.count, "x"+item.getAmount());
        // product_default is passed for both the placeholder and the error image, so a missing
        // cover shows the same default.
        ImageLoadUtil.loadImage(imageview, item.getCover_img(), R.drawable.product_default, R.drawable.product_default, context);

    }
}
