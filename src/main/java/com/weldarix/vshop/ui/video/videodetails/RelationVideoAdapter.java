/*
 * Binds each VideoModels item of a list into a row layout: it loads the cover image from its URL
 * and sets the scene name and title text.
 */
package com.weldarix.vshop.ui.video.videodetails;

import android.content.Context;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.weldarix.vshop.R;
import com.weldarix.vshop.model.VideoModels;

import java.util.List;

public class RelationVideoAdapter extends QuickAdapter<VideoModels>{
    public RelationVideoAdapter(Context context, int layoutResId, List<VideoModels> data) {
        super(context, layoutResId, data);
    }

    @Override
    protected void convert(BaseAdapterHelper helper, VideoModels item) {
            // The helper calls chain, so one statement fills all three views of the row being
            // bound.
            helper.setImageUrl(R.id.video_cover, item.getCover_img())
            .setText(R.id.scene_name, item.getScene_name())
            .setText(R.id.title, item.getTitle());
    }
}
