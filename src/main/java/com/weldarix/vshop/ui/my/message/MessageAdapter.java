/*
 * Adapts msgModel items for a ListView via QuickAdapter, which inflates the given layout for each
 * row and passes each row helper and item to convert.
 */
package com.weldarix.vshop.ui.my.message;

import android.content.Context;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.weldarix.vshop.model.msgModel;

import java.util.List;

public class MessageAdapter extends QuickAdapter<msgModel> {
	/**
	 * Context, layout resource and data list go straight to QuickAdapter.
	 */
	public MessageAdapter(Context context, int layoutResId, List<msgModel> data) {
		super(context, layoutResId, data);
	}

	@Override
	protected void convert(BaseAdapterHelper helper, msgModel item) {

	}
}
