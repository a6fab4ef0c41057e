/*
 * Binds each CommonProductModel to a grid cell, putting its product name in the priceTv text view
 * and loading its thumbnail URL into imageView_recommend.
 */
package com.weldarix.vshop.ui.common.searchresult;

import android.content.Context;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.weldarix.vshop.R;
import com.weldarix.vshop.model.CommonProductModel;

import java.util.List;

public class SearchVideoResultAdapter extends QuickAdapter<CommonProductModel> {

	public SearchVideoResultAdapter(Context context, int layoutResId,
			List<CommonProductModel> data) {
		super(context, layoutResId, data);

	}

	@Override
	protected void convert(BaseAdapterHelper helper, CommonProductModel item) {
		helper.setText(R.id.priceTv, item.getProductName()).setImageUrl(
				R.id.imageView_recommend, item.getThumbnail());

	}

}
