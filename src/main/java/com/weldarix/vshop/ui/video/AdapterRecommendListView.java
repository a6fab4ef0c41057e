/*
 * Binds each CommonProductModel row of a QuickAdapter list. The product name goes into the priceTv
 * text view, and the thumbnail URL goes into the recommend image view through the helper's image
 * loading.
 */
package com.weldarix.vshop.ui.video;

import android.content.Context;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.weldarix.vshop.R;
import com.weldarix.vshop.model.CommonProductModel;

import java.util.List;

public class AdapterRecommendListView extends QuickAdapter<CommonProductModel> {// 加载商品列表

    public AdapterRecommendListView(Context context, int layoutResId, List<CommonProductModel> data) {
        super(context, layoutResId, data);
    }

    @Override
    protected void convert(BaseAdapterHelper helper, CommonProductModel item) {
        helper.setText(R.id.priceTv, item.getProductName()).
                setImageUrl(R.id.imageView_recommend, item.getThumbnail());//加载商品图片
    }
}
