/*
 * Static helpers used across the app: dp-to-pixel conversion and screen size, plain and custom
 * toasts, price formatting, showing and hiding the soft keyboard, and the cached current user.
 * addcart uses that cached user to decide between opening login and writing a cart row through
 * ShoppingCartDaoHelper, and then posts AddShoppingCartEvent. getDeviceId falls back to a UUID
 * stored in the shared preference file.
 */
package com.weldarix.vshop.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldarix.vshop.MisiApp;
import com.weldarix.vshop.R;
import com.weldarix.vshop.dao.ShoppingCart;
import com.weldarix.vshop.dao.ShoppingCartDaoHelper;
import com.weldarix.vshop.model.AddShoppingCartEvent;
import com.weldarix.vshop.model.goodsModel;
import com.weldarix.vshop.model.userModel;
import com.weldarix.vshop.ui.login.LoginAcitivty;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.UUID;

public class MisiHelper {
    private static final String KEY_DEVICE_ID = "device_id";

    public static int dipToPx(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 11 dp at density 1.5 is 16.5, which becomes 17.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getWidth() {
        return MisiApp.getApplication().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight() {
        return MisiApp.getApplication().getResources().getDisplayMetrics().heightPixels;
    }

    public static void toast(String msg) {
        // A null message is shown as an empty toast instead of being passed through.
        Toast.makeText(MisiApp.getApplication(), msg == null ? "" : msg, Toast.LENGTH_SHORT).show();
    }

    public static void toast(int resId) {
        toast(MisiApp.getApplication().getString(resId));
    }

    public static void toast_custom(String msg, int iconRes) {
        Context context = MisiApp.getApplication();
        // Inflates the app's toast layout, then fills in the icon and text before showing it
        // centred.
        View view = getView(context, R.layout.core_toast);
        ((ImageView) view.findViewById(R.id.core_toast_icon)).setImageResource(iconRes);
        ((TextView) view.findViewById(R.id.core_toast_text)).setText(msg == null ? "" : msg);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    /** Two decimals, half up, '.' separator: 12.5 gives "12.50". */
    public static String DotDouble(double value) {
        // BigDecimal.valueOf goes through the double's shortest decimal text, so 2.675 rounds to
        // "2.68".
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static void hideSoftInputFromWindow(Context context) {
        // Only an Activity has a focused view to take the window token from; any other context
        // does nothing.
        if (context instanceof Activity) {
            View focus = ((Activity) context).getCurrentFocus();
            if (focus != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    public static void displaySoftFromWindow(final EditText editText) {
        editText.requestFocus();
        // Showing the keyboard is posted to run after the current work on the UI thread, following
        // the focus request.
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public static userModel getuser() {
        // The cached "user_info" object; addcart treats null as no logged-in user.
        return (userModel) CacheHelper.openObject("user_info", true);
    }

    /**
     * Adds one of the goods to the current user's local cart (a new row, or count+1 on its row).
     * With no user the login screen opens instead.
     */
    public static void addcart(Context context, goodsModel goods) {
        userModel user = getuser();
        if (user == null) {
            Intent intent = new Intent(context, LoginAcitivty.class);
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return;
        }
        // Existing rows are looked up by the goods hashid, and the first match is the one updated.
        List<ShoppingCart> carts = ShoppingCartDaoHelper.getInstance().getDataByHash(goods.getHashid());
        ShoppingCart cart;
        if (carts != null && !carts.isEmpty()) {
            cart = carts.get(0);
            cart.setCount(cart.getCount() + 1);
        } else {
            cart = new ShoppingCart();
            cart.setHashid(goods.getHashid());
            // A new row belongs to the logged-in user's detail hashid and starts with a count of
            // 1, unchecked.
            cart.setUser(user.getDetial().getHashid());
            cart.setPrice(goods.getPrice());
            cart.setCount(1);
            cart.setCoverimg(goods.getCover_img());
            cart.setIschecked(false);
            cart.setType(goods.getType());
            cart.setAmount_per_user(goods.getAmount_per_user());
            cart.setTitle(goods.getTitle());
        }
        // Both the updated row and the new row go through addData.
        ShoppingCartDaoHelper.getInstance().addData(cart);
        // Subscribers to this event learn that the cart changed.
        EventBus.getDefault().post(AddShoppingCartEvent.ADD_SHOPPING_CART_EVENT);
    }

    public static View getView(Context context, int layoutRes) {
        // Inflating with a null root means the layout's root layout params are not applied.
        return LayoutInflater.from(context).inflate(layoutRes, null);
    }

    /** ANDROID_ID, or else a UUID made once and kept in the shared prefs. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            // Without ANDROID_ID, a previously stored id is read first, so the fallback stays
            // stable across calls.
            id = CacheHelper.getString(KEY_DEVICE_ID, "", false);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                // The new UUID goes into the shared preference file, and commit writes it before
                // returning.
                SharedPreferencesHelper.getEditor(false).putString(KEY_DEVICE_ID, id).commit();
            }
        }
        return id;
    }
}
