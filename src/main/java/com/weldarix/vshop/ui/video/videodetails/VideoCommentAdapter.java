/*
 * Adapter that fills one row per comment with its avatar, nickname, text and creation time,
 * reusing row views through QuickAdapter.
 */
package com.weldarix.vshop.ui.video.videodetails;

import android.content.Context;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.weldarix.vshop.R;
import com.weldarix.vshop.model.commentsModel;
import com.weldarix.vshop.util.ImageLoadUtil;
import com.weldarix.vshop.util.roundbitmap.RoundedImageView;

import java.util.List;

public class VideoCommentAdapter extends QuickAdapter<commentsModel> {

    private Context mcontext;

    public VideoCommentAdapter(Context context, int layoutResId, List<commentsModel> data) {
        super(context, layoutResId, data);
        this.mcontext=context;
    }

    @Override
    protected void convert(BaseAdapterHelper helper, commentsModel item) {
        // The avatar goes into a RoundedImageView and uses the same placeholder drawable for both
        // image slots; the text fields are chained setters on the row helper.
        ImageLoadUtil.loadImage((RoundedImageView) helper.getView(R.id.head_avater),item.getAvatar_url(), R.drawable.user_head_placehold, R.drawable.user_head_placehold,context);
        helper.setText(R.id.nickname,item.getNickname()).setText(R.id.content,item.getContent())
                .setText(R.id.time,item.getCreate_time());
    }


}
