package com.weldarix.vshop.ui.logistics;

import android.content.Context;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.weldarix.vshop.R;
import com.weldarix.vshop.model.LogisticsModel;

/**
 * Binds each tracking event, a LogisticsModel.DataEntity, to one list row.
 */
public class LogisticsAdapter extends QuickAdapter<LogisticsModel.DataEntity>{
    /**
     * Creates a new QuickAdapter, with a given layout ressource id.
     *
     * @param context        The context.
     * @param layoutResId    The layout resource id of each item.
     */
    public LogisticsAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    @Override
    protected void convert(BaseAdapterHelper helper, LogisticsModel.DataEntity item) {
        // The row layout must contain R.id.msg and R.id.time; the event text goes to msg and its
        // timestamp to time.
        helper.setText(R.id.msg,item.getContext())
                .setText(R.id.time,item.getTime());

    }


}
