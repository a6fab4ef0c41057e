/*
 * Binds each product to a list row: title, price, cover image, wish-list state, an add-to-cart
 * button and a wish toggle. The row at selectItem gets a larger layout. Rows are recycled, so
 * convert sets every visual property in both the selected and unselected branch. The wish toggle
 * posts the product on EventBus and flips its in_wishlist flag in the row.
 */
package com.weldarix.vshop.ui.video.videodetails;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.weldarix.vshop.R;
import com.weldarix.vshop.model.goodsModel;
import com.weldarix.vshop.model.productsModel;
import com.weldarix.vshop.ui.login.LoginAcitivty;
import com.weldarix.vshop.util.CacheHelper;
import com.weldarix.vshop.util.ImageLoadUtil;
import com.weldarix.vshop.util.MisiHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AdapterVideoDetailProducts extends QuickAdapter<productsModel> {
	/**
	 * Position of the highlighted row; -1 matches no position, so no row is highlighted. A change
	 * shows only when rows are bound again through convert.
	 */
	private int selectItem = -1;
	private Context mcontext;

	public int getSelectItem() {
		return selectItem;
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	public AdapterVideoDetailProducts(Context context, int layoutResId, List<productsModel> data) {
		super(context, layoutResId, data);
		this.mcontext = context;
	}

	@TargetApi(16)
	@Override
	protected void convert(BaseAdapterHelper helper, final productsModel item) {

		TextView tv = helper.getView(R.id.name);
		// If price formatting throws, only the price is cleared; the title was set first and
		// stays.
		try {
			helper.setText(R.id.name, item.getTitle());
			helper.setText(R.id.price, "¥" + MisiHelper.DotDouble(item.getPrice()));
		} catch (Exception e) {
			helper.setText(R.id.price, "");
		}
		final ImageView imageView = helper.getView(R.id.imageView_product);
		final TextView wishes = helper.getView(R.id.wishes);
		ImageLoadUtil.loadImage(imageView, item.getCover_img(), R.drawable.product_default, R.drawable.product_default,
				mcontext);

		final View left = helper.getView(R.id.left);
		final View right = helper.getView(R.id.right);
		// Both values are set explicitly so that a recycled row never keeps the previous product's
		// highlight.
		if(item.getIn_wishlist()==1){
			wishes.setBackground(mcontext.getResources().getDrawable(R.drawable.wish_list_highlight));
		}else{
			wishes.setBackground(mcontext.getResources().getDrawable(R.drawable.wish_list));
		}
		helper.setOnClickListener(R.id.addcart, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copies the product fields into a cart model tagged "goods" before handing it to
				// MisiHelper.addcart.
				goodsModel model = new goodsModel();
				model.setAmount_per_user(item.getAmount_per_user());
				model.setHashid(item.getHashid());
				model.setCover_img(item.getCover_img());
				model.setTitle(item.getTitle());
				model.setPrice(item.getPrice());
				model.setType("goods");
				MisiHelper.addcart(context, model);
			}
		});
		helper.setOnClickListener(R.id.wishes, new View.OnClickListener() {

			@TargetApi(16)
			@Override
			public void onClick(View v) {
				// 未登录时先跳转登录页
				if (CacheHelper.openObject("user_info", true) == null) {
					mcontext.startActivity(new Intent(mcontext, LoginAcitivty.class));
				} else {
					// Posted before the flag flips, so subscribers receive the item with its old
					// in_wishlist value; for example, an item at 1 is posted as 1 and then set to
					// 0.
					EventBus.getDefault().post(item);
					if (item.getIn_wishlist() == 1) {
						wishes.setBackground(mcontext.getResources().getDrawable(R.drawable.wish_list));
						item.setIn_wishlist(0);
					} else {
						wishes.setBackground(mcontext.getResources().getDrawable(R.drawable.wish_list_highlight));
						item.setIn_wishlist(1);
					}
				}
			}
		});
		// Selected row: 13sp text, pink2 background, side views shown and a 62dp image. Other
		// rows: 11sp, white, side views gone and 40dp. Both keep 10dp margins.
		if (helper.getPosition() == selectItem) {
			tv.setTextSize(13);
			helper.getView().setBackgroundColor(mcontext.getResources().getColor(R.color.pink2));
			left.setVisibility(View.VISIBLE);
			right.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.height = MisiHelper.dipToPx(mcontext, 62);
			layoutParams.width = MisiHelper.dipToPx(mcontext, 62);
			layoutParams.setMargins(MisiHelper.dipToPx(mcontext, 10), MisiHelper.dipToPx(mcontext, 10),
					MisiHelper.dipToPx(mcontext, 10), MisiHelper.dipToPx(mcontext, 10));
			imageView.setLayoutParams(layoutParams);
		} else {
			tv.setTextSize(11);
			helper.getView().setBackgroundColor(mcontext.getResources().getColor(R.color.white));
			left.setVisibility(View.GONE);
			right.setVisibility(View.GONE);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.height = MisiHelper.dipToPx(mcontext, 40);
			layoutParams.width = MisiHelper.dipToPx(mcontext, 40);
			layoutParams.setMargins(MisiHelper.dipToPx(mcontext, 10), MisiHelper.dipToPx(mcontext, 10),
					MisiHelper.dipToPx(mcontext, 10), MisiHelper.dipToPx(mcontext, 10));
			imageView.setLayoutParams(layoutParams);
		}
	}
}
