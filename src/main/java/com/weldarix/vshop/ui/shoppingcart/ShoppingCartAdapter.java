/*
 * Binds ShoppingCart rows to the cart list with name, price, image, check box and quantity picker.
 * When the picked quantity changes, it builds a new ShoppingCart record for the cached user with
 * the new count, stores it through ShoppingCartDaoHelper.addData and updates the row's item. It
 * then posts the string "change" and a ChangeData on EventBus. A click on the row's check box
 * posts the bound item itself.
 */
package com.weldarix.vshop.ui.shoppingcart;

import android.content.Context;
import android.view.View;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.weldarix.vshop.R;
import com.weldarix.vshop.dao.ShoppingCart;
import com.weldarix.vshop.dao.ShoppingCartDaoHelper;
import com.weldarix.vshop.model.userModel;
import com.weldarix.vshop.ui.widget.CustomHorizontlaNumPicker;
import com.weldarix.vshop.util.CacheHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ShoppingCartAdapter extends QuickAdapter<ShoppingCart> {
    private Context mcontext;

    public ShoppingCartAdapter(Context context, int layoutResId,
                               List<ShoppingCart> data) {
        super(context, layoutResId, data);
        this.mcontext = context;
    }

    @Override
    protected void convert(final BaseAdapterHelper helper, final ShoppingCart item) {
        final CustomHorizontlaNumPicker count_numpicker = helper.getView(R.id.num_count);
        // The old listener is removed first, so writing this row's count into a reused picker is
        // not handled as a user change by the row it was bound to before.
        count_numpicker.setOnNumberChangedListener(null);
        count_numpicker.setText(item.getCount());
        helper.setText(R.id.product_name, item.getTitle())
                .setText(R.id.price, mcontext.getString(R.string.price, String.valueOf(item.getPrice())))
                .setImageUrl(R.id.iamge_product, item.getCoverimg())
                .setChecked(R.id.checkbox, item.getIschecked());
        // Records the position this view was bound for. onChanged acts only while the helper still
        // reports that same position.
        count_numpicker.setTag(helper.getPosition());
        count_numpicker.setOnNumberChangedListener(new CustomHorizontlaNumPicker.OnNumberChangedListener() {
            @Override
            public void onChanged() {
                if (helper.getPosition() == (int) (count_numpicker.getTag())) {
                    // Title and price are written again before the record is saved.
                    helper.setText(R.id.product_name, item.getTitle())
                            .setText(R.id.price, mcontext.getString(R.string.price, String.valueOf(item.getPrice())));
                    // A fresh record is built rather than saving item itself. It always starts
                    // unchecked, and its user is the hashid of the cached "user_info" user.
                    ShoppingCart cart = new ShoppingCart();
                    cart.setId(item.getId());
                    cart.setHashid(item.getHashid());
                    userModel user = (userModel) CacheHelper.openObject("user_info", true);
                    cart.setUser(user.getDetial().getHashid());
                    cart.setPrice(item.getPrice());
                    cart.setCount(count_numpicker.getPickedNum());
                    cart.setCoverimg(item.getCoverimg());
                    cart.setIschecked(false);
                    cart.setType(item.getType());
                    cart.setAmount_per_user(item.getAmount_per_user());
                    // Carries the row position and the new count to EventBus subscribers.
                    ChangeData changedata = new ChangeData();
                    changedata.setPosition(helper.getPosition());
                    changedata.setCount(count_numpicker.getPickedNum());
                    cart.setTitle(item.getTitle());
                    ShoppingCartDaoHelper.getInstance().addData(cart);
                    // The bound item also takes the new count, so a redraw shows it.
                    item.setCount(count_numpicker.getPickedNum());
                    EventBus.getDefault().post("change");
                    EventBus.getDefault().post(changedata);
                }
            }


            @Override
            public void afterChanged(int number) {

            }
        });
        helper.setOnClickListener(R.id.checkbox, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Posts the bound ShoppingCart itself as the event, leaving subscribers to act on
                // the check.
                EventBus.getDefault().post(item);

            }
        });


    }

    /**
     * Event payload of a row position and its picked count.
     */
    static class ChangeData {
        int position;
        int count;

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }


    }


}
