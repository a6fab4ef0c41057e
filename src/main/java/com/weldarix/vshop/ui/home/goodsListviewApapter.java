/*
 * Binds each goods item to a list row: its title, its formatted price, its cover image, and a
 * wishlist badge whose background follows the item's in_wishlist flag. The add-to-cart button
 * hands the item to MisiHelper.addcart. The wishlist button opens the login screen when the cached
 * user_info object comes back null. Otherwise it posts the item on the default EventBus and then
 * flips the badge and the item's flag in place.
 */
package com.weldarix.vshop.ui.home;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.weldarix.vshop.R;
import com.weldarix.vshop.model.goodsModel;
import com.weldarix.vshop.ui.login.LoginAcitivty;
import com.weldarix.vshop.util.CacheHelper;
import com.weldarix.vshop.util.ImageLoadUtil;
import com.weldarix.vshop.util.MisiHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

public class goodsListviewApapter extends QuickAdapter<goodsModel> {
	private Context mcontext;
	public goodsListviewApapter(Context context, int layoutResId,
			List<goodsModel> data) {
		super(context, layoutResId, data);
		mcontext=context;
	}
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void convert(BaseAdapterHelper helper, final goodsModel item) {
		ImageView imageView=helper.getView(R.id.imageView_product);
		final TextView wishes=helper.getView(R.id.wishes);
		helper.setText(R.id.name, item.getTitle())
		      .setText(R.id.price, String.format(mcontext.getString(R.string.price),String.valueOf(item.getPrice())));
		ImageLoadUtil.loadImage(imageView,item.getCover_img(),R.drawable.product_default,R.drawable.product_default,mcontext);
		// Only the value 1 counts as wished, and any other value shows the plain badge. Both
		// branches set a background because the adapter reuses row views.
		if (item.getIn_wishlist() ==1) {
			wishes.setBackground(mcontext.getResources().getDrawable(R.drawable.wish_list_highlight));
		}else {
			wishes.setBackground(mcontext.getResources().getDrawable(R.drawable.wish_list));
		}
		helper.setOnClickListener(R.id.addcart, 
			      new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MisiHelper.addcart(mcontext, item);
					}
			      });
		helper.setOnClickListener(R.id.wishes, 
			      new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(CacheHelper.openObject("user_info",true)==null){
							mcontext.startActivity(new Intent(mcontext, LoginAcitivty.class));
						}
						else {
							// The item is posted before its flag is flipped, so subscribers see
							// the state at the moment of the tap, e.g. in_wishlist 0 when the user
							// is adding it.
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
	}

}
