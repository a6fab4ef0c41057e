/*
 * Binds order line items to list rows showing title, price, cover image and any existing comment
 * text. Each row's comment button opens EditCommentActivity with that row's item and the order id
 * held by the adapter.
 */
package com.weldarix.vshop.ui.comment;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.weldarix.vshop.R;
import com.weldarix.vshop.model.orderProModel;

import java.util.List;

public class CommentAdapter extends QuickAdapter<orderProModel>   implements View.OnClickListener{
    private Context mContext;
    private String order;
    public CommentAdapter(Context context, int layoutResId, List<orderProModel> data) {
        super(context, layoutResId, data);
        this.mContext = context;
    }
    /**
     * Starts with no rows; the caller fills the adapter later, and the order id stored here is
     * forwarded with every comment click.
     */
    public CommentAdapter(Context context, int layoutResId,String orderid) {
        super(context, layoutResId);
        this.mContext = context;
        order=orderid;
    }
    @Override
    protected void convert(BaseAdapterHelper helper,  final orderProModel item) {
    	// The listener captures this row's item, so a click sends the item bound at that moment;
    	// EditCommentActivity reads it back with getSerializableExtra.
    	helper.setOnClickListener(R.id.comment, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent comment=new Intent(context,EditCommentActivity.class);
				comment.putExtra("goods", item);
				comment.putExtra("orderid", order);
				context.startActivity(comment);
			}
		});
        helper.setText(R.id.title, item.getTitle()).setText(R.id.price, item.getPrice()).setImageUrl(R.id.imageView, item.getCover_img());
        // Rows are recycled, so both branches set visibility explicitly; otherwise a view hidden
        // for an earlier item would stay hidden. getComment must not return null here.
        if(item.getComment().isEmpty())
        	helper.getView(R.id.comment_text).setVisibility(View.GONE);
        else {
        	helper.getView(R.id.comment_text).setVisibility(View.VISIBLE);
        	helper.setText(R.id.comment_text, item.getComment());
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
		
        }
    }
}
