/*
 * Binds each ProductModel row of the product picker list. It shows the product name and loads the
 * cover image, passing the product default drawable for both fallback images.
 */
package com.weldarix.vshop.ui.video.edit;

import android.content.Context;
import android.widget.ImageView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.weldarix.vshop.R;
import com.weldarix.vshop.model.ProductModel;
import com.weldarix.vshop.util.ImageLoadUtil;

import java.util.List;

public class ChoiceAdapter extends QuickAdapter<ProductModel> {//商品列表
    public ChoiceAdapter(Context context, int layoutResId, List<ProductModel> data) {
        super(context, layoutResId, data);
    }
    @Override
    protected void convert(BaseAdapterHelper helper, ProductModel item) {
        // Image loading is given the adapter context held by the QuickAdapter base.
        ImageLoadUtil.loadImage((ImageView)helper.getView(R.id.image),item.getCover_img(), R.drawable.product_default, R.drawable.product_default,context);
        helper.setText(R.id.name, item.getName());
    }
}
