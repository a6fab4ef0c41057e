/*
 * Binds goodsModel wishlist rows into the shared cart row layout, hiding the quantity picker and
 * showing title, formatted price, check state and cover image.
 */
package com.weldarix.vshop.ui.shoppingcart;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.weldarix.vshop.R;
import com.weldarix.vshop.model.goodsModel;
import com.weldarix.vshop.util.ImageLoadUtil;

public class WishesAdapter extends QuickAdapter<goodsModel> {
    public WishesAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    @Override
    protected void convert(BaseAdapterHelper helper, goodsModel item) {
        ImageView imageView = helper.getView(R.id.iamge_product);
        helper.getView(R.id.num_count).setVisibility(View.GONE);
        helper.setText(R.id.product_name, item.getTitle())
                .setText(R.id.price, context.getString(R.string.price, item.getPrice()))
                .setChecked(R.id.checkbox, item.getIschecked());

        // Cover image load through ImageLoadUtil, with default_1_big used for both of its drawable
        // arguments.
        ImageLoadUtil.loadImage(imageView, item.getCover_img(),
                R.drawable.default_1_big, R.drawable.default_1_big, context);
    }


}
