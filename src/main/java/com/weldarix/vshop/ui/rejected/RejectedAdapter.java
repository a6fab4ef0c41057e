/*
 * Binds an orderProModel to a return-request row, setting the image URL, amount, title and price
 * straight from the model's text. It has one constructor that takes initial data and one that
 * starts empty for a later addAll.
 */
package com.weldarix.vshop.ui.rejected;

import android.content.Context;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.weldarix.vshop.R;
import com.weldarix.vshop.model.orderProModel;

import java.util.List;

public class RejectedAdapter extends QuickAdapter<orderProModel> {

    public RejectedAdapter(Context context, int layoutResId, List<orderProModel> data) {
        super(context, layoutResId, data);
    }

    public RejectedAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    @Override
    protected void convert(BaseAdapterHelper helper, orderProModel item) {
            // Unlike orderProAdapter, the amount has no "x" and the price has no currency prefix.
            helper.setImageUrl(R.id.image,item.getCover_img()).setText(R.id.count,item.getAmount()).setText(R.id.title,item.getTitle()).setText(R.id.price,item.getPrice());
    }
}
