/*
 * Binds the products attached to a video edit screen and draws one row as selected. The row at
 * selectItem shows its edit and delete buttons, a pink background, the side views and a 62dp
 * image. Every other row hides these behind a white background with a 40dp image. Edit opens
 * ChoiceProductActivity, whose pick comes back over EventBus, and delete posts the plain string
 * delete_pro on the default bus.
 */
package com.weldarix.vshop.ui.video.edit;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.weldarix.vshop.R;
import com.weldarix.vshop.model.ProductModel;
import com.weldarix.vshop.util.ImageLoadUtil;
import com.weldarix.vshop.util.MisiHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

public class EditVideoProAdapter extends QuickAdapter<ProductModel> {//商品列表
    /**
     * Position of the highlighted row. -1 matches no position, so nothing is highlighted until
     * setSelectItem is called.
     */
    private int selectItem = -1;

    public EditVideoProAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    public EditVideoProAdapter(Context context, int layoutResId, List<ProductModel> data) {
        super(context, layoutResId, data);
    }

    public int getSelectItem() {
        return selectItem;
    }

    /**
     * Only stores the position; the highlight moves once the list rebinds its rows and convert
     * runs again.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    @Override
    protected void convert(BaseAdapterHelper helper, ProductModel item) {
        ImageLoadUtil.loadImage((ImageView) helper.getView(R.id.image), item.getCover_img(), R.drawable.product_default, R.drawable.product_default, context);
        helper.setText(R.id.name, item.getName());
        helper.setOnClickListener(R.id.edit_pro, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChoiceProductActivity.class);
                context.startActivity(intent);
            }
        });
        helper.setOnClickListener(R.id.delete_pro, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event carries no item or position, so the row to remove cannot be read from
                // the event itself.
                EventBus.getDefault().post("delete_pro");
            }
        });
        ImageView imageView = (ImageView) helper.getView(R.id.image);
        View left = helper.getView(R.id.left);
        View right = helper.getView(R.id.right);
        // Both branches set every visibility, color and size, because a recycled row view would
        // otherwise keep the look of the row it showed before.
        if (helper.getPosition() == selectItem) {
            helper.getView(R.id.edit_pro).setVisibility(View.VISIBLE);
            helper.getView(R.id.delete_pro).setVisibility(View.VISIBLE);
            helper.getView().setBackgroundColor(context.getResources().getColor(R.color.pink2));
            left.setVisibility(View.VISIBLE);
            right.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.height = MisiHelper.dipToPx(context, 62);
            lp.width = MisiHelper.dipToPx(context, 62);
            lp.setMargins(MisiHelper.dipToPx(context, 10), MisiHelper.dipToPx(context, 10), MisiHelper.dipToPx(context, 10), MisiHelper.dipToPx(context, 10));
            imageView.setLayoutParams(lp);
        } else {
            // INVISIBLE keeps the buttons' space in the layout, while the side views use GONE and
            // free their space.
            helper.getView(R.id.edit_pro).setVisibility(View.INVISIBLE);
            helper.getView(R.id.delete_pro).setVisibility(View.INVISIBLE);
            helper.getView().setBackgroundColor(context.getResources().getColor(R.color.white));
            left.setVisibility(View.GONE);
            right.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.height = MisiHelper.dipToPx(context, 40);
            lp.width = MisiHelper.dipToPx(context, 40);
            lp.setMargins(MisiHelper.dipToPx(context, 10), MisiHelper.dipToPx(context, 10), MisiHelper.dipToPx(context, 10), MisiHelper.dipToPx(context, 10));
            imageView.setLayoutParams(lp);
        }
    }
}
