/*
 * Binds each sale stage to a list row, setting its title and loading its cover image, with
 * default_1_big used for both fallback slots of the loader. HomeOnscaleActivity builds it with
 * item_home_scal rows over its stage list.
 */
package com.weldarix.vshop.ui.home;

import android.content.Context;
import android.widget.ImageView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.weldarix.vshop.R;
import com.weldarix.vshop.model.stagesModel;
import com.weldarix.vshop.util.ImageLoadUtil;

import java.util.List;

public class stagesLstviewAdapter extends QuickAdapter<stagesModel> {
	private Context mcontext;
	public stagesLstviewAdapter(Context context, int layoutResId,
			List<stagesModel> data) {
		super(context, layoutResId, data);
		mcontext=context;
	}
	@Override
	protected void convert(BaseAdapterHelper helper, final stagesModel item) {
		ImageView imageView=helper.getView(R.id.imageView);
		helper.setText(R.id.title,item.getTitle());
		ImageLoadUtil.loadImage(imageView, item.getCover_img(), R.drawable.default_1_big,R.drawable.default_1_big,mcontext);
	}

}
