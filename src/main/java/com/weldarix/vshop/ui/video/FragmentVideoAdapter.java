/*
 * Binds each VideoModels row into a square grid tile. The image view is resized to half of the
 * screen width minus 15dp, then the title, like count and scene name are set. The cover image is
 * loaded with the video default drawable as fallback.
 */
package com.weldarix.vshop.ui.video;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.weldarix.vshop.R;
import com.weldarix.vshop.model.VideoModels;
import com.weldarix.vshop.util.ImageLoadUtil;
import com.weldarix.vshop.util.MisiHelper;

import java.util.List;

public class FragmentVideoAdapter extends QuickAdapter<VideoModels> {// 加载视频列表
    private Context mcontext;

    public FragmentVideoAdapter(Context context, int layoutResId, List<VideoModels> data) {
        super(context, layoutResId, data);
        mcontext = context;
    }

    @Override
    protected void convert(BaseAdapterHelper helper, VideoModels item) {
        ImageView imageView = (ImageView) helper.getView(R.id.imageView_recommend);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);//实际显示位置
        // Example: with a 1080 px screen and dipToPx returning 45 for 15dp, each side is (1080 -
        // 45) / 2 = 517 px, which fits two tiles per row.
        lp.width = (MisiHelper.getWidth() - MisiHelper.dipToPx(context, 15)) / 2;
        lp.height = (MisiHelper.getWidth() - MisiHelper.dipToPx(context, 15)) / 2;
        helper.getView().findViewById(R.id.imageView_recommend).setLayoutParams(lp);
        helper.setText(R.id.priceTv, item.getTitle()
        ).setText(R.id.count_likes, String.valueOf(item.getCount_likes())).setText(R.id.scene_name, item.getScene_name());
        ImageLoadUtil.loadImage(imageView, item.getCover_img(), R.drawable.video_default, R.drawable.video_default, context);
    }
}
