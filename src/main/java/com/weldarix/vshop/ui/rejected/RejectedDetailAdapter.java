/*
 * Adapter over RejectBetailModel rows whose data is fixed at construction. convert binds nothing,
 * so each row shows its inflated layout as it is.
 */
package com.weldarix.vshop.ui.rejected;

import android.content.Context;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.weldarix.vshop.model.RejectBetailModel;

import java.util.List;

public class RejectedDetailAdapter extends QuickAdapter<RejectBetailModel>{


    public RejectedDetailAdapter(Context context, int layoutResId, List<RejectBetailModel> data) {
        super(context, layoutResId, data);
    }
    @Override
    protected void convert(BaseAdapterHelper helper, RejectBetailModel item) {

    }
}
